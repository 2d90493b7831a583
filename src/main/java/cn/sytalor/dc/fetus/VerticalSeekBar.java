/*
 * Makes SeekBar work vertically by swapping width and height on every hand-off to the parent and
 * rotating the canvas when drawing. Touch handling does not go through the parent's; it sets
 * progress directly from the vertical coordinate.
 */
package cn.sytalor.dc.fetus;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的 SeekBar（音量条）：底部为 0，顶部为最大值。
 * 把 SeekBar 转 90 度画出来，宽高对调交给父类测量和排布，触摸按纵坐标换算进度。
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent sees the height as its track length.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The parent measured with swapped specs; swapping the result back gives the view's real
		// orientation.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn, shifting by the height brings the bar back into the view,
		// with progress growing upward.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// 父类按横向宽度摆放滑块，这里按对调后的尺寸重新摆放
		if (getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setProgress(progressAt(event.getY()));
			break;
		case MotionEvent.ACTION_MOVE:
			setProgress(progressAt(event.getY()));
			break;
		case MotionEvent.ACTION_UP:
			setProgress(progressAt(event.getY()));
			setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		default:
			break;
		}
		// Consumes every event while enabled, so move and up events keep arriving.
		return true;
	}

	/** 纵坐标对应的进度：越往上越大 */
	private int progressAt(float y) {
		// Example: max 100 and height 200 give 100 - 25 = 75 for y 50; y 250 below the bar gives
		// -25 and y -20 above it gives 110, clamped to 0 and 100.
		int progress = getMax() - (int) (getMax() * y / getHeight());
		return Math.max(0, Math.min(progress, getMax()));
	}
}
