// Stand-in for AChartEngine's XYMultipleSeriesDataset (not on Maven Central): a list of
// series, matched to series renderers by index.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public int getSeriesCount() {
		return mSeries.size();
	}

	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
