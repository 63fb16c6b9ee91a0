// Stand-in for AChartEngine (org.achartengine), which no package registry serves: how one series
// is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public PointStyle pointStyle;
    public float pointStrokeWidth = 1;
    public int color = Color.BLUE;
    public float lineWidth = 1;

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
