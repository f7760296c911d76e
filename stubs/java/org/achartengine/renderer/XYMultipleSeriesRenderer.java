// Stand-in for AChartEngine's XYMultipleSeriesRenderer (not on Maven Central). The series
// renderers and the X/Y axis ranges are used by GraphicalView to draw; every other setter the
// app calls only stores its value.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private double mXAxisMin;
	private double mXAxisMax;
	private double mYAxisMin;
	private double mYAxisMax;

	public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	public final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
	public String chartTitle;
	public String xTitle;
	public String yTitle;
	public int axesColor;
	public int labelsColor;
	public int[] margins;
	public boolean showGrid;
	public boolean panXEnabled;
	public boolean panYEnabled;
	public int xLabels;
	public int yLabels;
	public boolean showCustomTextGrid;
	public float pointSize;
	public float labelsTextSize;
	public float xLabelsAngle;
	public double[] panLimits;
	public int marginsColor;
	public int backgroundColor;
	public boolean applyBackgroundColor;
	public boolean zoomXEnabled;
	public boolean zoomYEnabled;
	public Paint.Align xLabelsAlign;
	public Paint.Align yLabelsAlign;
	public float legendTextSize;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setShowCustomTextGrid(boolean show) {
		showCustomTextGrid = show;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public void setPanLimits(double[] limits) {
		panLimits = limits;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomXEnabled = enabledX;
		zoomYEnabled = enabledY;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}
}
