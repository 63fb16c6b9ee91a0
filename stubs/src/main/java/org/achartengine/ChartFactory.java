// Stand-in for AChartEngine (org.achartengine), which no package registry serves: builds the line
// chart view.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        // as the library does, a chart needs one series renderer for each series
        if (dataset.getSeries().size() != renderer.seriesRenderers.size()) {
            throw new IllegalArgumentException("Dataset and renderer should have the same number of series");
        }
        return new GraphicalView(context, dataset, renderer);
    }
}
