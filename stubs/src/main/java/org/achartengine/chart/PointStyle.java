// Stand-in for AChartEngine (org.achartengine), which no package registry serves: the point styles
// that the app's charts use.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
