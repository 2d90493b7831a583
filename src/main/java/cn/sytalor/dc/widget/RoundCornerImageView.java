/*
 * Clips the image to a rounded rectangle covering the whole view. The clip path is rebuilt on
 * every draw, so size changes are picked up automatically.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角的ImageView（头像）：绘制时裁成圆角矩形，圆角半径8dp。
 */
public class RoundCornerImageView extends ImageView {

	private static final float RADIUS_DP = 8f;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Converts 8dp to pixels on every draw. At density 3.0 the radius is 24px.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// The save/restore pair confines the clip to the image drawing; without restore, the clip
		// would stay on the canvas for whatever draws next.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
