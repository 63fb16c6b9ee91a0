/*
 * Builds a single-series line chart with a clock-time x axis inside the fragment's layout, and
 * exposes its renderer, series, container and chart view through static fields. onCreateView
 * inflates the layout, creates a fresh two-scale renderer and dataset, and finds the container. It
 * then calls init_chart, which styles the renderer, writes time labels on the x axis, adds one
 * empty series with its renderer and attaches the chart view. Each new view overwrites the static
 * references, so they always name the most recently built chart.
 */
package com.galtania.childfragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galtania.metermate.MainActivity;
import com.galtania.metermate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MeasureChildDewFragment extends Fragment {
    /**
     * Root of the inflated layout; init_chart takes its context to build the chart view.
     */
    private View v;

    private XYSeriesRenderer rdew;
    /**
     * Replaced in onCreateView, so a recreated view starts empty rather than keeping the series an
     * earlier init_chart added.
     */
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    /**
     * Static, so all instances share these four references and the last view built wins.
     */
    public static XYMultipleSeriesRenderer mRenderer;
    public static XYSeries seriesdew;
    public static RelativeLayout dew_chart;
    public static GraphicalView mChartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.measure_child_dew_fragment, null);
        // Two scales are allocated, but only scale 0 is styled and used by the series.
        mRenderer = new XYMultipleSeriesRenderer(2);
        mDataset = new XYMultipleSeriesDataset();
        dew_chart = (RelativeLayout) v.findViewById(R.id.dew_chart);

        // Must follow the three assignments above, since init_chart configures the renderer and
        // adds to the dataset and container.
        init_chart();
        return v;
    }

    private void init_chart() {

        mRenderer.setXTitle(getResources().getString(R.string.time));
        mRenderer.setYTitle(getResources().getString(R.string.dew));
        mRenderer.setChartTitle(getResources().getString(R.string.dewpointcurve));
        mRenderer.setMargins(new int[]{30,40,20,30});
        mRenderer.setAxisTitleTextSize(20);
        mRenderer.setLabelsColor(getResources().getColor(R.color.green));
        mRenderer.setXLabelsColor(getResources().getColor(R.color.green));
        mRenderer.setYLabelsColor(0,getResources().getColor(R.color.green));
        mRenderer.setChartTitleTextSize(30);
        mRenderer.setLabelsTextSize(20);
        // Zero numeric labels leaves only the text labels added in the loop below.
        mRenderer.setXLabels(0);
        mRenderer.setYLabels(4);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setGridColor(Color.WHITE);
        mRenderer.setShowGrid(true);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setPanEnabled(true);
        mRenderer.setPanLimits(new double[] { 0, 0, 0, 0 });
        SimpleDateFormat formatter=new SimpleDateFormat("HH:mm:ss");
        // Example: if the clock reads 08:00:58, x positions 0 to 11 get 08:00:58 through 08:01:09;
        // the labels are fixed once built.
        long temp = System.currentTimeMillis();
        // label the 12 x positions with consecutive seconds starting now
        for (int i=0; i<12; i++) {
            Date curDate = new Date(temp);
            String str = formatter.format(curDate);
            mRenderer.addXTextLabel(i, str);
            temp = temp + 1000;
        }
        mRenderer.setApplyBackgroundColor(false);
        mRenderer.setBackgroundColor(Color.argb(20, 255, 255, 255));
        mRenderer.setMarginsColor(Color.argb(20, 255, 255, 255));
        // The legend shows the series title read from R.string.dew.
        mRenderer.setShowLegend(true);
        mRenderer.setLegendHeight(50);
        mRenderer.setLegendTextSize(20);
        mRenderer.setSelectableBuffer(10);
        mRenderer.setXAxisMin(0);
        // The text labels sit at x 0 to 11 whatever this maximum is.
        mRenderer.setXAxisMax(MainActivity.xCount);
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(8);

        // Scale 0 ties the series to the y labels coloured above.
        seriesdew = new XYSeries(getResources().getString(R.string.dew),0);

        mDataset.addSeries(seriesdew);
        rdew = new XYSeriesRenderer();
        rdew.setPointStyle(PointStyle.CIRCLE);

        rdew.setColor(getResources().getColor(R.color.green));
        rdew.setPointStrokeWidth(15);
        rdew.setLineWidth(5);
        // Series and renderers pair by index, so this renderer styles seriesdew, the dataset's
        // only series.
        mRenderer.addSeriesRenderer(rdew);
        // Built only after the dataset and renderer are filled, and it draws from those same
        // objects.
        mChartView = ChartFactory.getLineChartView(v.getContext(), mDataset, mRenderer);
        dew_chart.addView(mChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mChartView.repaint();


    }
}
