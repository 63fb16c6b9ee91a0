// Stand-in for AChartEngine (org.achartengine), which no package registry serves: a view that
// draws the dataset as a line chart with the renderer's settings, and pans along x on a drag.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer r;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private float lastX;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.r = renderer;
    }

    /** Redraws with the current data and axis range; callable from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * The x range comes only from the renderer's xAxisMin and xAxisMax, which default to 0, and
     * span treats an empty range as 1 wide; AChartEngine fits unset axis limits to the series
     * data.
     */
    private float x(double value) {
        return plot.left + (float) ((value - r.xAxisMin) / span(r.xAxisMin, r.xAxisMax)) * plot.width();
    }

    private float y(double value) {
        return plot.bottom - (float) ((value - r.yAxisMin) / span(r.yAxisMin, r.yAxisMax)) * plot.height();
    }

    private static double span(double min, double max) {
        return max > min ? max - min : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = r.margins;
        float legend = r.showLegend ? r.legendHeight : 0;
        plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2] - legend);
        canvas.drawColor(r.marginsColor);
        paint.setStyle(Paint.Style.FILL);
        if (r.applyBackgroundColor) {
            paint.setColor(r.backgroundColor);
            canvas.drawRect(plot, paint);
        }
        DecimalFormat format = new DecimalFormat("0.#");
        paint.setTextSize(r.labelsTextSize);
        paint.setStrokeWidth(1);
        // y labels and horizontal grid lines
        for (int i = 0; r.yLabels > 1 && i < r.yLabels; i++) {
            // Labels sit at evenly divided values from min to max, for example 5 labels over 0..10
            // at 0, 2.5, 5, 7.5 and 10; AChartEngine rounds label values to nice steps instead.
            double value = r.yAxisMin + i * (r.yAxisMax - r.yAxisMin) / (r.yLabels - 1);
            line(canvas, plot.left, y(value), plot.right, y(value));
            paint.setColor(r.yLabelsColor);
            paint.setTextAlign(r.yLabelsAlign);
            canvas.drawText(format.format(value), plot.left - 4, y(value) + r.labelsTextSize / 3, paint);
        }
        // x labels: the text labels in range, then any numeric ones
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : r.xTextLabels.subMap(r.xAxisMin, true, r.xAxisMax, true).entrySet()) {
            xLabel(canvas, label.getKey(), label.getValue());
        }
        for (int i = 0; r.xLabels > 1 && i < r.xLabels; i++) {
            double value = r.xAxisMin + i * (r.xAxisMax - r.xAxisMin) / (r.xLabels - 1);
            xLabel(canvas, value, format.format(value));
        }
        // axes and titles
        paint.setColor(r.labelsColor);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setTextSize(r.chartTitleTextSize);
        canvas.drawText(r.chartTitle, getWidth() / 2f, r.chartTitleTextSize, paint);
        paint.setTextSize(r.axisTitleTextSize);
        canvas.drawText(r.xTitle, plot.centerX(), plot.bottom + r.labelsTextSize + r.axisTitleTextSize + 4, paint);
        canvas.save();
        canvas.rotate(-90, r.axisTitleTextSize, plot.centerY());
        canvas.drawText(r.yTitle, r.axisTitleTextSize, plot.centerY(), paint);
        canvas.restore();
        // the series, clipped to the plot area, and their legend
        float legendX = plot.left;
        for (int s = 0; s < dataset.getSeries().size() && s < r.seriesRenderers.size(); s++) {
            XYSeries series = dataset.getSeries().get(s);
            XYSeriesRenderer sr = r.seriesRenderers.get(s);
            drawSeries(canvas, series, sr);
            if (r.showLegend) {
                float base = getHeight() - legend / 2;
                paint.setColor(sr.color);
                paint.setStrokeWidth(sr.lineWidth);
                canvas.drawLine(legendX, base, legendX + 30, base, paint);
                paint.setTextSize(r.legendTextSize);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(series.getTitle(), legendX + 36, base + r.legendTextSize / 3, paint);
                legendX += 48 + paint.measureText(series.getTitle());
            }
        }
    }

    private void line(Canvas canvas, float x0, float y0, float x1, float y1) {
        if (r.showGrid) {
            paint.setColor(r.gridColor);
            canvas.drawLine(x0, y0, x1, y1, paint);
        }
    }

    private void xLabel(Canvas canvas, double value, String text) {
        line(canvas, x(value), plot.top, x(value), plot.bottom);
        paint.setColor(r.xLabelsColor);
        canvas.drawText(text, x(value), plot.bottom + r.labelsTextSize + 2, paint);
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer sr) {
        canvas.save();
        canvas.clipRect(plot);
        paint.setColor(sr.color);
        paint.setStrokeWidth(sr.lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        for (int i = 0; i < series.getItemCount(); i++) {
            if (i == 0) {
                path.moveTo(x(series.getX(i)), y(series.getY(i)));
            } else {
                path.lineTo(x(series.getX(i)), y(series.getY(i)));
            }
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; sr.pointStyle != null && i < series.getItemCount(); i++) {
            canvas.drawCircle(x(series.getX(i)), y(series.getY(i)), sr.pointStrokeWidth / 2, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!r.panEnabled) {
            return false;
        }
        // Only horizontal drags pan here, and only entries 0 and 1 of panLimits are used;
        // AChartEngine also pans along y, bounded by entries 2 and 3.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && plot.width() > 0) {
            double shift = (lastX - event.getX()) * span(r.xAxisMin, r.xAxisMax) / plot.width();
            double[] limits = r.panLimits;
            if (limits != null) {
                shift = Math.max(shift, limits[0] - r.xAxisMin);
                shift = Math.min(shift, limits[1] - r.xAxisMax);
            }
            // a range wider than the limits cannot move at all
            if (limits == null || r.xAxisMax - r.xAxisMin <= limits[1] - limits[0]) {
                r.xAxisMin += shift;
                r.xAxisMax += shift;
                invalidate();
            }
        }
        lastX = event.getX();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
