/*
 * Stand-in for org.achartengine.GraphicalView from achartengine 1.2.0 (not on Maven Central).
 * A plain line chart drawn on a Canvas: background, axes, grid, numeric y labels, the x text
 * labels, axis titles, one line (and point marks) per series, and a legend. A horizontal drag pans
 * the visible x range inside the pan limits, as the library does; a tap is a click, so
 * setOnClickListener works. No zoom.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mPlot = new Rect();
	private final int mTouchSlop;

	/** the x and y ranges on screen; panning moves them */
	private double mMinX, mMaxX, mMinY, mMaxY;

	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initRange();
	}

	/** Axis bounds from the renderer; an unset one comes from the data. */
	private void initRange() {
		double dMinX = Double.MAX_VALUE, dMaxX = -Double.MAX_VALUE;
		double dMinY = Double.MAX_VALUE, dMaxY = -Double.MAX_VALUE;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				dMinX = Math.min(dMinX, s.getX(k));
				dMaxX = Math.max(dMaxX, s.getX(k));
				dMinY = Math.min(dMinY, s.getY(k));
				dMaxY = Math.max(dMaxY, s.getY(k));
			}
		}
		if (dMinX > dMaxX) {
			dMinX = 0;
			dMaxX = 1;
			dMinY = 0;
			dMaxY = 1;
		}
		mMinX = Double.isNaN(mRenderer.getXAxisMin()) ? dMinX : mRenderer.getXAxisMin();
		mMaxX = Double.isNaN(mRenderer.getXAxisMax()) ? dMaxX : mRenderer.getXAxisMax();
		mMinY = Double.isNaN(mRenderer.getYAxisMin()) ? dMinY : mRenderer.getYAxisMin();
		mMaxY = Double.isNaN(mRenderer.getYAxisMax()) ? dMaxY : mRenderer.getYAxisMax();
	}

	private double spanX() {
		return mMaxX > mMinX ? mMaxX - mMinX : 1;
	}

	private double spanY() {
		return mMaxY > mMinY ? mMaxY - mMinY : 1;
	}

	private float toScreenX(double x) {
		return (float) (mPlot.left + (x - mMinX) * mPlot.width() / spanX());
	}

	private float toScreenY(double y) {
		return (float) (mPlot.bottom - (y - mMinY) * mPlot.height() / spanY());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int[] m = mRenderer.getMargins();
		float legendHeight = hasLegend() ? mRenderer.getLegendTextSize() * 2 : 0;
		mPlot.set(m[1], m[0], w - m[3], (int) (h - m[2] - legendHeight));
		if (mPlot.width() <= 0 || mPlot.height() <= 0) {
			return;
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(1);
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getBackgroundColor());
		}
		if (mRenderer.getMarginsColor() != 0) {
			mPaint.setColor(mRenderer.getMarginsColor());
			canvas.drawRect(0, 0, w, mPlot.top, mPaint);
			canvas.drawRect(0, mPlot.bottom, w, h, mPaint);
			canvas.drawRect(0, mPlot.top, mPlot.left, mPlot.bottom, mPaint);
			canvas.drawRect(mPlot.right, mPlot.top, w, mPlot.bottom, mPaint);
		}

		drawYLabels(canvas);
		drawXLabels(canvas);

		// axes
		mPaint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, mPaint);
		canvas.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, mPaint);

		drawTitles(canvas, w, h, legendHeight);
		drawSeries(canvas);
		if (hasLegend()) {
			drawLegend(canvas, h, legendHeight);
		}
	}

	private void drawYLabels(Canvas canvas) {
		float size = mRenderer.getLabelsTextSize();
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (double y : labels(mMinY, mMaxY, mRenderer.getYLabels())) {
			float sy = toScreenY(y);
			if (mRenderer.isShowGrid()) {
				// Grid lines are drawn in the axes colour with the alpha cut down by the mask, and
				// the renderer's grid colour is not read. achartengine draws the grid in that grid
				// colour.
				mPaint.setColor(mRenderer.getAxesColor() & 0x60ffffff);
				canvas.drawLine(mPlot.left, sy, mPlot.right, sy, mPaint);
			}
			mPaint.setColor(mRenderer.getLabelsColor());
			canvas.drawText(format(y), mPlot.left - size / 3, sy + size / 3, mPaint);
		}
	}

	private void drawXLabels(Canvas canvas) {
		float size = mRenderer.getLabelsTextSize();
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float textY = mPlot.bottom + size * 4 / 3;
		// numeric labels (none when setXLabels(0))
		for (double x : labels(mMinX, mMaxX, mRenderer.getXLabels())) {
			drawXLabel(canvas, toScreenX(x), textY, format(x));
		}
		for (Double x : mRenderer.getXTextLabelLocations()) {
			if (x >= mMinX && x <= mMaxX) {
				drawXLabel(canvas, toScreenX(x), textY, mRenderer.getXTextLabel(x));
			}
		}
	}

	private void drawXLabel(Canvas canvas, float sx, float textY, String text) {
		if (mRenderer.isShowGrid()) {
			mPaint.setColor(mRenderer.getAxesColor() & 0x60ffffff);
			canvas.drawLine(sx, mPlot.top, sx, mPlot.bottom, mPaint);
		}
		mPaint.setColor(mRenderer.getLabelsColor());
		canvas.drawText(text, sx, textY, mPaint);
	}

	private void drawTitles(Canvas canvas, int w, int h, float legendHeight) {
		mPaint.setColor(mRenderer.getLabelsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		String chartTitle = mRenderer.getChartTitle();
		if (chartTitle != null && chartTitle.length() > 0) {
			mPaint.setTextSize(mRenderer.getChartTitleTextSize());
			canvas.drawText(chartTitle, w / 2f, mRenderer.getChartTitleTextSize(), mPaint);
		}
		float size = mRenderer.getAxisTitleTextSize();
		mPaint.setTextSize(size);
		String xTitle = mRenderer.getXTitle();
		if (xTitle != null && xTitle.length() > 0) {
			canvas.drawText(xTitle, mPlot.centerX(), h - legendHeight - size / 3, mPaint);
		}
		String yTitle = mRenderer.getYTitle();
		if (yTitle != null && yTitle.length() > 0) {
			// above the y axis, so it does not cover the labels
			mPaint.setTextAlign(Paint.Align.LEFT);
			// achartengine draws the y title turned to run along the y axis; this stub writes it
			// level, above the plot's top left corner.
			canvas.drawText(yTitle, size / 3, mPlot.top - size / 2, mPaint);
		}
	}

	private void drawSeries(Canvas canvas) {
		canvas.save();
		float pointSize = mRenderer.getPointSize();
		canvas.clipRect(mPlot.left - pointSize, mPlot.top - pointSize, mPlot.right + pointSize,
				mPlot.bottom + pointSize);
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			XYSeriesRenderer r = mRenderer.getSeriesRendererAt(i);
			mPaint.setColor(r.getColor());
			mPaint.setStrokeWidth(r.getLineWidth());
			mPaint.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			for (int k = 0; k < series.getItemCount(); k++) {
				float sx = toScreenX(series.getX(k));
				float sy = toScreenY(series.getY(k));
				if (k == 0) {
					path.moveTo(sx, sy);
				} else {
					path.lineTo(sx, sy);
				}
			}
			canvas.drawPath(path, mPaint);
			// Only the circle style gets point marks here. achartengine also draws its other point
			// styles (square, triangle, diamond, X, point), and this stub draws nothing for them.
			if (r.getPointStyle() == PointStyle.CIRCLE) {
				mPaint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int k = 0; k < series.getItemCount(); k++) {
					canvas.drawCircle(toScreenX(series.getX(k)), toScreenY(series.getY(k)),
							pointSize, mPaint);
				}
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
		canvas.restore();
	}

	/**
	 * The legend is shown whenever any series has a non-empty title, and the renderer's
	 * show-legend setting is not read. In achartengine, that setting decides whether the legend
	 * appears.
	 */
	private boolean hasLegend() {
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			String title = mDataset.getSeriesAt(i).getTitle();
			if (title != null && title.length() > 0) {
				return true;
			}
		}
		return false;
	}

	private void drawLegend(Canvas canvas, int h, float legendHeight) {
		float size = mRenderer.getLegendTextSize();
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.LEFT);
		float x = mPlot.left;
		float y = h - legendHeight / 2;
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			String title = mDataset.getSeriesAt(i).getTitle();
			mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			mPaint.setStrokeWidth(Math.max(2, mRenderer.getSeriesRendererAt(i).getLineWidth()));
			canvas.drawLine(x, y, x + size * 1.5f, y, mPaint);
			x += size * 2;
			mPaint.setColor(mRenderer.getLabelsColor());
			canvas.drawText(title == null ? "" : title, x, y + size / 3, mPaint);
			x += mPaint.measureText(title == null ? "" : title) + size * 1.5f;
		}
	}

	/**
	 * About count+1 round values between min and max: the step is 1, 2 or 5 times a power of
	 * ten, the nearest such step not below (max - min) / count.
	 */
	private static List<Double> labels(double min, double max, int count) {
		List<Double> result = new ArrayList<Double>();
		if (count <= 0 || !(max > min)) {
			return result;
		}
		double raw = (max - min) / count;
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / mag;
		double step = (f <= 1.0000001 ? 1 : f <= 2.0000001 ? 2 : f <= 5.0000001 ? 5 : 10) * mag;
		double start = Math.ceil(min / step - 1e-9) * step;
		for (double v = start; v <= max + step * 1e-6; v += step) {
			result.add(Math.round(v / step) * step);
		}
		return result;
	}

	private static String format(double v) {
		if (Math.abs(v - Math.rint(v)) < 1e-9) {
			return String.valueOf((long) Math.rint(v));
		}
		String s = String.format(java.util.Locale.US, "%.3f", v);
		while (s.endsWith("0")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean panX = mRenderer.isPanXEnabled();
		boolean panY = mRenderer.isPanYEnabled();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (panX || panY)
					&& (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging && mPlot.width() > 0 && mPlot.height() > 0) {
				if (panX) {
					double dx = (event.getX() - mLastX) * spanX() / mPlot.width();
					double[] range = pan(mMinX - dx, mMaxX - dx, 0);
					mMinX = range[0];
					mMaxX = range[1];
				}
				if (panY) {
					double dy = (event.getY() - mLastY) * spanY() / mPlot.height();
					double[] range = pan(mMinY + dy, mMaxY + dy, 2);
					mMinY = range[0];
					mMaxY = range[1];
				}
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				performClick();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** Keeps the moved range, same width, inside the pan limits (index 0: x, 2: y). */
	private double[] pan(double min, double max, int index) {
		double[] limits = mRenderer.getPanLimits();
		if (limits != null && limits.length >= index + 2) {
			if (min < limits[index]) {
				max += limits[index] - min;
				min = limits[index];
			}
			if (max > limits[index + 1]) {
				min -= max - limits[index + 1];
				max = limits[index + 1];
				if (min < limits[index]) {
					min = limits[index];
				}
			}
		}
		return new double[] { min, max };
	}
}
