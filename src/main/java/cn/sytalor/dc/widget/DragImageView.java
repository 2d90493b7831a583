/*
 * An ImageView drawn through its own Matrix: the image is first fitted into the view, then a pinch
 * zooms it between that fit scale and four times it, and one finger pans it. fitImage resets the
 * matrix whenever the drawable or the view size changes. Each pinch or drag edits the matrix, then
 * fixTranslation centres it again or clamps it before setImageMatrix applies it.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、可双指缩放的图片控件。
 * 图片放入后按控件大小等比缩放居中；双指在原始适配大小到其 MAX_ZOOM 倍之间缩放，
 * 单指拖动放大后的图片，图片比控件小时保持居中，比控件大时不露出空白边。
 */
public class DragImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	/** 图片刚好放进控件时的缩放比例，也是最小比例 */
	private float fitScale = 1f;
	private float lastX;
	private float lastY;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getCurrentScale();
				float target = scale * detector.getScaleFactor();
				// The target is clamped to fitScale through 4 × fitScale, and only the ratio is
				// applied around the pinch focus: fit 0.5, current 1.8 and a pinch factor of 1.25
				// want 2.25, which is clamped to 2.0, a factor of about 1.11.
				target = Math.max(fitScale, Math.min(target, fitScale * MAX_ZOOM));
				float factor = target / scale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView 的构造方法可能在 matrix 创建之前就调用到这里（android:src）
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change fits the image again and drops any zoom and pan.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The scale detector sees every event first; the drag code below skips moves while a pinch
		// is in progress.
		scaleDetector.onTouchEvent(event);
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起的手指之外剩下的一根手指接着拖动
			int remain = index == 0 ? 1 : 0;
			lastX = event.getX(remain);
			lastY = event.getY(remain);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float x = event.getX();
				float y = event.getY();
				matrix.postTranslate(x - lastX, y - lastY);
				fixTranslation();
				setImageMatrix(matrix);
				lastX = x;
				lastY = y;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 按控件大小等比缩放图片并居中 */
	private void fitImage() {
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (d == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// The smaller of the two ratios, so the whole image fits: an 800×400 image in a 400×400
		// view gets 0.5 and is centred with 100 pixels above and below.
		fitScale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((viewWidth - dw * fitScale) / 2f, (viewHeight - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading only the x scale is enough, because the matrix only ever gets uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/** 图片比控件窄（矮）时居中，比控件宽（高）时不留空白边 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the image bounds into view coordinates so they can be compared with the view's
		// edges.
		matrix.mapRect(rect);
		float dx = fixDelta(rect.left, rect.right, getWidth());
		float dy = fixDelta(rect.top, rect.bottom, getHeight());
		matrix.postTranslate(dx, dy);
	}

	private float fixDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			// An image no larger than the view is centred: 300 wide with its left edge at 20 in a
			// 400 view moves by 50 - 20 = 30.
			return (viewSize - size) / 2f - start;
		}
		if (start > 0) {
			// A larger image is pulled back so that no gap shows: a left edge at 10 moves by -10,
			// and a right edge at 350 in a 400 view moves by 50.
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
