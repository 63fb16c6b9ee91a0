// Stand-in for AChartEngine (org.achartengine), which no package registry serves: titles, axis
// ranges, labels, grid, colours, margins, legend and pan settings of one line chart.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    public String xTitle = "", yTitle = "", chartTitle = "";
    public int[] margins = {20, 30, 10, 20};
    public float axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12;
    public int labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    public int gridColor = Color.argb(75, 200, 200, 200), backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT;
    public int xLabels = 5, yLabels = 5, legendHeight;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public boolean showGrid, panEnabled = true, applyBackgroundColor, showLegend = true;
    public double[] panLimits;
    public double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
    public final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();

    public XYMultipleSeriesRenderer() {
    }

    /** The charts use scale 0 only; further scales are accepted and drawn on the same axis. */
    public XYMultipleSeriesRenderer(int scaleNumber) {
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /**
     * The scale is ignored here; the library keeps a y label colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    /** How many numeric x labels; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    /** This chart has no zoom gestures, so there is nothing to switch. */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    /** Lowest x, highest x, lowest y, highest y that panning may show. */
    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setLegendHeight(int height) {
        legendHeight = height;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    /** Points cannot be selected on this chart, so the touch buffer is not used. */
    public void setSelectableBuffer(int buffer) {
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }
}
