/*
 * Stand-in for org.achartengine.chart.PointStyle from achartengine 1.2.0 (not on Maven Central).
 * Only the style the app's charts use.
 */
package org.achartengine.chart;

public enum PointStyle {
	/** a circle around each data point, filled or outlined */
	CIRCLE
}
