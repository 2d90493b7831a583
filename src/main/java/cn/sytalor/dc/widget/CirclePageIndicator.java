/*
 * Draws one circle per ViewPager page along a horizontal or vertical line, plus a filled circle
 * for the current page placed from the pager's scroll callbacks. setViewPager makes this view the
 * pager's page-change listener. The three page callbacks update currentPage, snapPage, pageOffset
 * and scrollState, redraw, and pass each event on to the listener set through
 * setOnPageChangeListener. onDraw and onMeasure work on a long axis along the dots and a short
 * axis across them, chosen by orientation. Both need a pager with an adapter before they can size
 * or draw the dots.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.sytalor.dc.R;

/**
 * 圆点页码指示器：每页一个圆点，当前页的圆点实心填充。
 * 属性见 R.styleable.CirclePageIndicator（centered, fillColor, pageColor, radius, snap,
 * strokeColor, strokeWidth, android:orientation, android:background），
 * 默认值取 default_circle_indicator_* 资源。绑定 ViewPager 后替它接收翻页事件并转给
 * setOnPageChangeListener 设置的监听器。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private float radius;
	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Page the pager reports scrolling from; together with pageOffset it places the filled dot
	 * between pages when snap is off.
	 */
	private int currentPage;
	/**
	 * Last page settled by onPageSelected, used for the filled dot when snap is on.
	 */
	private int snapPage;
	private float pageOffset;
	private int scrollState;
	private int orientation;
	private boolean centered;
	private boolean snap;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		final Resources res = getResources();
		final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
		final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
		final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
		final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
		final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

		// Values come from the XML attributes, then from the vpiCirclePageIndicatorStyle theme
		// attribute, then from the resource defaults above.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
				R.attr.vpiCirclePageIndicatorStyle, 0);
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
		orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
		paintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);
		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		final int count = viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}

		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		if (orientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// 相邻圆点圆心相距 3 个半径
		final float threeRadius = radius * 3;
		final float shortOffset = shortPaddingBefore + radius;
		float longOffset = longPaddingBefore + radius;
		if (centered) {
			// Centring shifts the row by half the free space minus half of count × 3r: three dots
			// of radius 4 in 100 pixels without padding start at 4 + 50 - 18 = 36, with centres at
			// 36, 48 and 60.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
		}

		float pageFillRadius = radius;
		if (paintStroke.getStrokeWidth() > 0) {
			// The fill shrinks by half the stroke width so that it sits inside the outline: radius
			// 4 with stroke 1 fills 3.5.
			pageFillRadius -= paintStroke.getStrokeWidth() / 2.0f;
		}

		// 所有页的圆点
		for (int i = 0; i < count; i++) {
			float drawLong = longOffset + (i * threeRadius);
			float dX = orientation == LinearLayout.HORIZONTAL ? drawLong : shortOffset;
			float dY = orientation == LinearLayout.HORIZONTAL ? shortOffset : drawLong;
			// A fully transparent page colour skips the fill draw.
			if (paintPageFill.getAlpha() > 0) {
				canvas.drawCircle(dX, dY, pageFillRadius, paintPageFill);
			}
			// The outline is drawn only when the stroke has a width.
			if (pageFillRadius != radius) {
				canvas.drawCircle(dX, dY, radius, paintStroke);
			}
		}

		// 当前页：snap 时停在整页上，否则随滑动平移
		int page = Math.min(snap ? snapPage : currentPage, count - 1);
		float cx = page * threeRadius;
		if (!snap) {
			// With pageOffset 0.5, the filled dot sits halfway between the two page dots.
			cx += pageOffset * threeRadius;
		}
		float dX = orientation == LinearLayout.HORIZONTAL ? longOffset + cx : shortOffset;
		float dY = orientation == LinearLayout.HORIZONTAL ? shortOffset : longOffset + cx;
		canvas.drawCircle(dX, dY, radius, paintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// Only one pager is watched at a time; the old pager loses its listener.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		// This replaces any listener the pager had, so other code gets page events only through
		// setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		snapPage = currentPage;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs a pager from setViewPager first.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// With snap off, onPageScrolled moves currentPage during a scroll, so this update only
		// happens when the selection arrives while idle.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			snapPage = position;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (orientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
		}
	}

	/** 沿排列方向的尺寸：能放下所有圆点。 */
	private int measureLong(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// With an exact size, or with no pager adapter, the spec size is used as it is.
		if (specMode == MeasureSpec.EXACTLY || viewPager == null || viewPager.getAdapter() == null) {
			return specSize;
		}
		final int count = viewPager.getAdapter().getCount();
		int padding = orientation == LinearLayout.HORIZONTAL ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		// Dots are 2r wide with gaps of r, so centres are 3r apart as in onDraw: three dots of
		// radius 4 need 24 + 8 + 1 = 33 pixels plus padding.
		int result = (int) (padding + (count * 2 * radius) + (count - 1) * radius + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	/** 垂直于排列方向的尺寸：一个圆点的直径。 */
	private int measureShort(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int padding = orientation == LinearLayout.HORIZONTAL ? getPaddingTop() + getPaddingBottom()
				: getPaddingLeft() + getPaddingRight();
		// One dot diameter, plus the padding and 1 pixel.
		int result = (int) (2 * radius + padding + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
}
