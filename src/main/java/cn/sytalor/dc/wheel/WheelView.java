/*
 * Draws a vertical list of adapter strings with the current item on the middle row, and moves it
 * by touch. Finger moves and Scroller animation frames both go into doScroll, which turns the
 * pixel offset built up so far into whole item steps through setCurrentItem and keeps the
 * remainder in scrollingOffset. A release either flings, with animationStep feeding scroller
 * deltas to doScroll and then calling justify, or justifies directly. justify animates the
 * leftover offset to a row boundary, and finishScrolling ends the pass. isScrollingPerformed pairs
 * each scroll-start callback with exactly one finish callback.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向显示 WheelAdapter 的若干项，中间一行是当前项。
 * 手指上下拖动或甩动滚动，松手后对齐到最近的一项。cyclic 时首尾相接循环滚动。
 * 当前项改变时通知 OnWheelChangedListener；一次滚动开始和对齐结束时通知 OnWheelScrollListener。
 * 字号 TEXT_SIZE（像素）可以直接赋值，在下一次测量和绘制时生效。
 */
public class WheelView extends View {

	/** 可见的行数（奇数，中间一行是当前项） */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画的时长（毫秒） */
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * ARGB colours: the middle value is nearly opaque black, the other rows are black faded row by
	 * row in onDraw, and the two divider lines are grey.
	 */
	private static final int VALUE_TEXT_COLOR = 0xF0000000;
	private static final int ITEMS_TEXT_COLOR = 0xFF000000;
	private static final int LINE_COLOR = 0xFFC0C0C0;

	/** 文字大小，像素 */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	/**
	 * Index into the adapter; setCurrentItem keeps it between 0 and count minus 1.
	 */
	private int currentItem;
	private boolean isCyclic;

	/** 当前项相对中间一行的偏移（像素），正值表示内容向下移动 */
	private int scrollingOffset;
	/**
	 * True from the first startScrolling until finishScrolling, so listeners get one start and one
	 * finish per gesture however many moves it has.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Tells animationStep that a finished scroller run was a fling, so justify must follow instead
	 * of ending the scroll.
	 */
	private boolean isFlinging;

	private Scroller scroller;
	/**
	 * Scroller position already applied. animationStep passes only the difference to doScroll, and
	 * every new animation resets this to 0 because each one starts at y 0.
	 */
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Runs one animation frame on the view's message queue and posts itself again while the
	 * scroller is still moving.
	 */
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more) {
				post(this);
			} else if (isFlinging) {
				isFlinging = false;
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Default text size is 18 dp rounded to pixels, so density 3 gives 54.
		TEXT_SIZE = (int) (18 * density + 0.5f);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		// The line is at least one pixel wide, and one dp wide on dense screens.
		linePaint.setStrokeWidth(Math.max(1, density));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only the partial offset is reset; currentItem is kept and is not checked against the new
		// adapter's count.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 设置当前项。越界时：循环滚轮取模，否则忽略。
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// wrap maps any index into range: with 12 items, -1 becomes 11 and 12 becomes 0.
			index = wrap(index, count);
		}
		// Listeners run synchronously and only on a real change, and the offset is zeroed here;
		// doScroll then overwrites it with its remainder.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// Java's remainder keeps the sign of the dividend, so -13 % 12 is -1, and adding 12 gives
		// 11.
		index %= count;
		return index < 0 ? index + count : index;
	}

	/** 每行高度：字号的两倍 */
	private int getItemHeight() {
		// Kept at least 1 so that the divisions in doScroll and onDraw never divide by zero, even
		// when TEXT_SIZE is 0.
		return Math.max(1, TEXT_SIZE * 2);
	}

	private void updateTextSize() {
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The paint sizes must match TEXT_SIZE before the text widths below are measured.
		updateTextSize();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			float maxText = 0;
			int count = getItemsCount();
			for (int i = 0; i < count; i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					maxText = Math.max(maxText, valuePaint.measureText(text));
				}
			}
			// The width is the widest item in the bold value paint plus one TEXT_SIZE of margin on
			// each side of the centred text; this scans every adapter item.
			width = (int) Math.ceil(maxText) + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Room for exactly five rows: TEXT_SIZE 40 gives a row height of 80 and a content
			// height of 400.
			height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsPaint.getTextSize() != TEXT_SIZE) {
			// TEXT_SIZE 在测量之后才被赋值：按新字号重新测量
			updateTextSize();
			requestLayout();
		}
		int itemHeight = getItemHeight();
		int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		int count = getItemsCount();
		if (count > 0) {
			Paint.FontMetrics fm = valuePaint.getFontMetrics();
			// Baseline offset that puts the middle between ascent (negative) and descent on the
			// row centre, so the text is centred vertically.
			float textCenter = -(fm.ascent + fm.descent) / 2;
			// Draws two rows more on each side than fit, so rows that slide in under a nonzero
			// offset are drawn too; a height of 400 with 80-pixel rows gives 4, so rows -4 to 4
			// are drawn.
			int half = (getHeight() / itemHeight) / 2 + 2;
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = wrap(index, count);
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				// A positive scrollingOffset moves every row down, which brings the item above the
				// current one toward the middle.
				float rowCenter = centerY + i * itemHeight + scrollingOffset;
				float distance = Math.abs(rowCenter - centerY);
				Paint paint;
				if (distance < itemHeight / 2f) {
					paint = valuePaint;
				} else {
					// 离中间越远越淡
					paint = itemsPaint;
					// The fade reaches zero at three row heights (5/2 + 0.5). One row away gives 1
					// - 80/240 ≈ 0.67, which is alpha 170, and it never drops below 0.15, which is
					// alpha 38. The alpha is set on the shared paint before each use.
					float fade = 1f - distance / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f));
					paint.setAlpha((int) (255 * Math.max(0.15f, Math.min(1f, fade))));
				}
				canvas.drawText(text, centerX, rowCenter + textCenter, paint);
			}
			canvas.restore();
		}

		// 中间一行的上下两条线
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when the wheel is disabled or empty.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a fling or justify stops it where it is; isScrollingPerformed stays
			// set, so the next finish still reports once.
			stopAnimation();
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag that starts on the
				// wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				// Moves the anchor by the whole pixels used rather than to the raw Y, so the
				// fractional part carries into the next move.
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second, capped at the platform maximum; its sign follows
			// the finger, which is also the direction doScroll moves the content.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			releaseVelocityTracker();
			if (Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				fling(velocity);
			} else {
				justify();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			releaseVelocityTracker();
			justify();
			break;
		default:
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 内容移动 delta 像素：越过整行时换当前项（通知监听器），余下的留作偏移。
	 * 不循环时停在首尾项，最多再拉出一行的距离。
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero: with 80-pixel rows, an offset of 170 gives 2
		// steps and -170 gives -2.
		int steps = scrollingOffset / itemHeight;
		// Moving the content down brings earlier items to the middle, hence the subtraction:
		// current item 5 with 2 steps gives item 3, with 170 - 160 = 10 left over.
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			// At an end, steps are cut to what reaches that item, and the rest of the drag stays
			// as an overshoot offset.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - (count - 1);
			pos = count - 1;
		}
		int rest = scrollingOffset - steps * itemHeight;
		if (!isCyclic) {
			// Overshoot past the first or last item is held to one row: current item 1 with offset
			// 300 gives item 0 and 220 left, clamped to 80.
			if (pos == 0 && rest > itemHeight) {
				rest = itemHeight;
			}
			if (pos == count - 1 && rest < -itemHeight) {
				rest = -itemHeight;
			}
		}
		if (pos != currentItem) {
			// setCurrentItem zeroes scrollingOffset, so the remainder must be stored after this
			// call.
			setCurrentItem(pos);
		}
		scrollingOffset = rest;
		invalidate();
	}

	private void fling(int velocity) {
		int itemHeight = getItemHeight();
		// Cyclic wheels get bounds of half the int range, so the fling has no practical edge.
		int minY = Integer.MIN_VALUE / 2;
		int maxY = Integer.MAX_VALUE / 2;
		if (!isCyclic) {
			// 最多甩到首项或末项
			maxY = currentItem * itemHeight - scrollingOffset;
			minY = -(getItemsCount() - 1 - currentItem) * itemHeight - scrollingOffset;
		}
		lastScrollY = 0;
		isFlinging = true;
		scroller.fling(0, 0, 0, velocity, 0, 0, minY, maxY);
		// Removing the callback first keeps only one animation chain posted.
		removeCallbacks(animationStep);
		post(animationStep);
	}

	/**
	 * 对齐到最近的一项：偏移超过半行且那边还有项时滚到那一项，否则回到当前项。
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		int target = 0;
		// Snaps to the neighbour once more than half a row is showing and a neighbour exists on
		// that side. Offset 50 with 80-pixel rows targets 80 (distance 30), and doScroll then
		// moves to the previous item with offset 0. Offset 30 targets 0 (distance -30).
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			target = -itemHeight;
		}
		int distance = target - scrollingOffset;
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		// Clearing the flag makes animationStep end this animation with finishScrolling instead of
		// another justify.
		isFlinging = false;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		removeCallbacks(animationStep);
		post(animationStep);
	}

	private void stopAnimation() {
		removeCallbacks(animationStep);
		scroller.forceFinished(true);
		isFlinging = false;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
