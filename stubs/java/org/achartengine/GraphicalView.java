// Stand-in for AChartEngine's GraphicalView (not on Maven Central): draws each series as a
// polyline in its renderer's colour over the X/Y axis ranges set on the renderer, filling the
// view. No axes, labels, legend, grid, points, pan or zoom.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double xMin = mRenderer.getXAxisMin();
		double xMax = mRenderer.getXAxisMax();
		double yMin = mRenderer.getYAxisMin();
		double yMax = mRenderer.getYAxisMax();
		if (!(xMax > xMin) || !(yMax > yMin)) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			if (series.getItemCount() == 0) {
				continue;
			}
			Path path = new Path();
			for (int k = 0; k < series.getItemCount(); k++) {
				float px = (float) ((series.getX(k) - xMin) / (xMax - xMin) * width);
				float py = (float) (height - (series.getY(k) - yMin) / (yMax - yMin) * height);
				if (k == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawPath(path, mPaint);
		}
	}
}
