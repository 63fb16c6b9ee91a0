// Stand-in for AChartEngine (org.achartengine), which no package registry serves: a titled series of
// (x, y) points bound to one y scale.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();
    private double minY = Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    /**
     * The stub drops scaleNumber, whereas AChartEngine keeps it to bind the series to that y
     * scale.
     */
    public XYSeries(String title, int scaleNumber) {
        this.title = title;
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    public void clear() {
        points.clear();
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }
}
