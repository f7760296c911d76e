// Stand-in for AChartEngine's XYSeriesRenderer (not on Maven Central): the colour is used to
// draw the series' line; point style and fill are only stored.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int mColor = Color.BLUE;
	private PointStyle mPointStyle;
	private boolean mFillPoints;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}
}
