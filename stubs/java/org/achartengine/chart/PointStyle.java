// Stand-in for AChartEngine's PointStyle (not on Maven Central): the styles the app names.
package org.achartengine.chart;

public enum PointStyle {
	DIAMOND, CIRCLE, SQUARE
}
