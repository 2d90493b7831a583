/*
 * Shows a 3x3 grid of points and records, in order, the points a finger passes over. onTouchEvent
 * turns touch positions into points through hitCell and detectAndAddHit, which append to mPattern
 * and mark mDrawLookup. onDraw then draws connecting lines, the points and direction arrows from
 * those two structures. A new pattern starts on each ACTION_DOWN. On ACTION_UP a copy of the
 * pattern goes to the listener, while the drawing stays on screen until the next touch,
 * clearPattern or a cancel. setDisplayMode only changes colors, and the next reset sets it back to
 * Correct.
 */
package cn.sytalor.dc.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码九宫格。手指划过的点连成图案，抬起时通过 OnPatternListener.onPatternDetected 交出。
 * 属性（R.styleable.LockPatternView）：aspect（"square" 默认、"lock_width"、"lock_height"），
 * line（连线颜色），btnNormal/btnTouched（点的内圈，未选/已选），circleNormal/circleGreen/circleRed
 * （点的外圈：未选/已选正确/已选错误），arrowGreenUp/arrowRedUp（指向下一点的箭头，图片朝上）。
 * 未给出的图片用画笔画出的圆代替。
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点，row/column 为 0..2 */
	public static class Cell {
		private final int row;
		private final int column;

		/**
		 * One shared instance per position is built once in the static block, so Cell.of returns
		 * the same object for the same row and column. That makes == comparisons work; equals is
		 * not overridden.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Arguments outside 0..2 throw ArrayIndexOutOfBoundsException from the array lookup.
		 */
		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** Correct：按正确颜色显示已选的点；Wrong：按错误（红色）显示 */
	public enum DisplayMode {
		Correct, Wrong
	}

	/**
	 * onPatternStart fires on every ACTION_DOWN and onPatternCleared on ACTION_CANCEL.
	 * onPatternDetected fires on ACTION_UP only when at least one point was selected. All run on
	 * the thread that delivers touch events to the view.
	 */
	public interface OnPatternListener {
		/** 开始画新图案 */
		void onPatternStart();

		/** 图案被清除（取消了触摸） */
		void onPatternCleared();

		/** 手指抬起，图案画完 */
		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * These are the values of mAspect, chosen from the aspect attribute in the constructor and
	 * applied in onMeasure.
	 */
	private static final int ASPECT_SQUARE = 0;
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;
	private static final int WRONG_COLOR = 0xffff3333;

	private int mAspect;
	private int mLineColor;
	private Drawable mBtnNormal;
	private Drawable mBtnTouched;
	private Drawable mCircleNormal;
	private Drawable mCircleGreen;
	private Drawable mCircleRed;
	private Drawable mArrowGreenUp;
	private Drawable mArrowRedUp;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	/**
	 * mPattern keeps the selection order, and mDrawLookup[row][column] says whether a point is
	 * already in it. addCell and resetPattern are the only places that change them, so the two
	 * agree. Capacity is 9 because each point can be selected once.
	 */
	private final List<Cell> mPattern = new ArrayList<Cell>(9);
	private final boolean[][] mDrawLookup = new boolean[3][3];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mPatternInProgress = false;
	/**
	 * Last finger position, used by onDraw to extend the line past the last selected point while
	 * mPatternInProgress is true.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private OnPatternListener mOnPatternListener;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		// Any value other than the two named ones, including a missing attribute (null), falls
		// back to square.
		String aspect = a.getString(R.styleable.LockPatternView_aspect);
		if ("lock_width".equals(aspect)) {
			mAspect = ASPECT_LOCK_WIDTH;
		} else if ("lock_height".equals(aspect)) {
			mAspect = ASPECT_LOCK_HEIGHT;
		} else {
			mAspect = ASPECT_SQUARE;
		}
		mLineColor = a.getColor(R.styleable.LockPatternView_line, 0xff37b1e8);
		// Each drawable is null when its attribute is missing; onMeasure, drawCell and onDraw
		// check for null and fall back to a zero minimum or painted circles.
		mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
		mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
		mCircleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
		mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
		mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
		mArrowGreenUp = a.getDrawable(R.styleable.LockPatternView_arrowGreenUp);
		mArrowRedUp = a.getDrawable(R.styleable.LockPatternView_arrowRedUp);
		a.recycle();
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/** 改变已选点的显示方式（正确/错误），图案不变 */
	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	/** 清除已画的图案，回到初始状态 */
	public void clearPattern() {
		resetPattern();
		invalidate();
	}

	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mDrawLookup[i][j] = false;
			}
		}
		// Reset also returns the display mode to Correct, so a red (Wrong) pattern disappears as
		// soon as the user touches again.
		mDisplayMode = DisplayMode.Correct;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The minimum side is three outer-circle widths when a circleNormal drawable is given,
		// e.g. a 96 px image gives 288 px. Otherwise only the view's suggested minimum counts.
		int minSide = mCircleNormal != null ? mCircleNormal.getIntrinsicWidth() * 3 : 0;
		int width = resolveMeasured(widthMeasureSpec, Math.max(minSide, getSuggestedMinimumWidth()));
		int height = resolveMeasured(heightMeasureSpec, Math.max(minSide, getSuggestedMinimumHeight()));
		// Example with 1080 x 1500 available: square gives 1080 x 1080, and lock_width keeps width
		// 1080 and caps height at 1080. lock_height keeps height 1500 and caps width at 1080.
		switch (mAspect) {
		case ASPECT_SQUARE:
			width = height = Math.min(width, height);
			break;
		case ASPECT_LOCK_WIDTH:
			height = Math.min(width, height);
			break;
		case ASPECT_LOCK_HEIGHT:
			width = Math.min(width, height);
			break;
		}
		setMeasuredDimension(width, height);
	}

	private int resolveMeasured(int measureSpec, int desired) {
		int specSize = MeasureSpec.getSize(measureSpec);
		// Only UNSPECIFIED uses the desired size; EXACTLY and AT_MOST both take the full spec
		// size. With wrap_content the view therefore takes all the space offered before the aspect
		// rule trims it.
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
			return desired;
		}
		return specSize;
	}

	private float cellWidth() {
		// Each cell is a third of the padded content area. This and the center helpers read the
		// current view size, so they give meaningful values only after layout.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// Center of a column: with no padding and width 900, cellWidth is 300 and the centers are
		// 150, 450 and 750.
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	/** 点的外圈半径 */
	private float radius() {
		// With 300 x 300 cells the radius is 114, leaving a 72 px gap between neighboring circles
		// (300 - 2 x 114).
		return Math.min(cellWidth(), cellHeight()) * 0.38f;
	}

	/** 手指所在的点；落在两点之间返回 null */
	private Cell hitCell(float x, float y) {
		// The touch target equals the drawn outer circle; distances are compared squared to avoid
		// a square root.
		float hitRadius = radius();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= hitRadius * hitRadius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	/** 选中手指下的点；越过的中间点（如从第一列直接划到第三列）一并选中 */
	private boolean detectAndAddHit(float x, float y) {
		Cell cell = hitCell(x, y);
		// Positions outside every circle and points already selected are ignored, so each point
		// appears at most once.
		if (cell == null || mDrawLookup[cell.row][cell.column]) {
			return false;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// A middle point exists only when both the row and column steps are even (0 or ±2).
			// (0,0)→(0,2) adds (0,1) and (0,0)→(2,2) adds (1,1), while (0,0)→(1,2) has an odd row
			// step and adds nothing. The middle is added before the target so the order follows
			// the finger's path.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!mDrawLookup[middle.row][middle.column]) {
					addCell(middle);
				}
			}
		}
		addCell(cell);
		return true;
	}

	private void addCell(Cell cell) {
		mDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false, so it does not consume the touch and keeps its current
		// pattern.
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh down discards the previous pattern before calling onPatternStart, and the
			// down position itself may already select a point.
			resetPattern();
			mPatternInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
			detectAndAddHit(x, y);
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPatternInProgress) {
				// Historical samples are checked first, in order, so a fast swipe that passes over
				// a point between two move events still selects it.
				for (int i = 0; i < event.getHistorySize(); i++) {
					detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				detectAndAddHit(x, y);
				mInProgressX = x;
				mInProgressY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPatternInProgress) {
				mPatternInProgress = false;
				invalidate();
				// Only a non-empty pattern is reported, and the listener gets a new ArrayList, so
				// later resets of mPattern leave its list unchanged. The pattern is not cleared
				// here, which lets the listener call setDisplayMode(Wrong) or clearPattern.
				if (!mPattern.isEmpty() && mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Unlike ACTION_UP, cancel drops the pattern entirely and reports onPatternCleared
			// instead of a pattern.
			mPatternInProgress = false;
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = mDisplayMode == DisplayMode.Wrong;
		float radius = radius();

		// 连线：已选的点依次相连，正在画时再连到手指处
		if (!mPattern.isEmpty()) {
			// mPath is reused across frames, so it is rewound before being rebuilt from the
			// selected centers.
			mPath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				float cx = centerX(cell.column);
				float cy = centerY(cell.row);
				if (i == 0) {
					mPath.moveTo(cx, cy);
				} else {
					mPath.lineTo(cx, cy);
				}
			}
			if (mPatternInProgress) {
				mPath.lineTo(mInProgressX, mInProgressY);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			// Line width scales with the point size, e.g. radius 114 gives a 19 px stroke.
			mPaint.setStrokeWidth(radius / 6);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setColor(wrong ? WRONG_COLOR : mLineColor);
			canvas.drawPath(mPath, mPaint);
		}

		// Points are drawn after the lines so they cover the line ends at each center.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				drawCell(canvas, row, column, mDrawLookup[row][column], wrong, radius);
			}
		}

		// 箭头：每个已选点指向下一个点
		Drawable arrow = wrong ? mArrowRedUp : mArrowGreenUp;
		// Arrows are skipped when the drawable for the current mode is missing. The last point
		// gets no arrow because the loop stops at size - 1.
		if (arrow != null) {
			for (int i = 0; i < mPattern.size() - 1; i++) {
				Cell from = mPattern.get(i);
				Cell to = mPattern.get(i + 1);
				float cx = centerX(from.column);
				float cy = centerY(from.row);
				// atan2 gives the screen angle from this point to the next, measured from the x
				// axis, and 90 degrees is added because the image points up. A next point to the
				// right gives 0 + 90, turning the arrow right; one directly below gives 90 + 90 =
				// 180, pointing down.
				double degrees = Math.toDegrees(Math.atan2(centerY(to.row) - cy, centerX(to.column) - cx)) + 90;
				// save/restore keeps each rotation local to one arrow.
				canvas.save();
				canvas.rotate((float) degrees, cx, cy);
				arrow.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
				arrow.draw(canvas);
				canvas.restore();
			}
		}
	}

	private void drawCell(Canvas canvas, int row, int column, boolean selected, boolean wrong, float radius) {
		float cx = centerX(column);
		float cy = centerY(row);
		int left = (int) (cx - radius);
		int top = (int) (cy - radius);
		int right = (int) (cx + radius);
		int bottom = (int) (cy + radius);

		// The outer ring is circleNormal for unselected points, and circleRed or circleGreen for
		// selected ones depending on the display mode.
		Drawable circle = !selected ? mCircleNormal : (wrong ? mCircleRed : mCircleGreen);
		if (circle != null) {
			circle.setBounds(left, top, right, bottom);
			circle.draw(canvas);
		} else {
			// The painted fallback is a thin ring, radius/15 wide, in light gray, the wrong color
			// or the line color. Style and width are set here each time because the path drawing
			// and the inner dot share mPaint.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(radius / 15);
			mPaint.setColor(!selected ? Color.LTGRAY : (wrong ? WRONG_COLOR : mLineColor));
			canvas.drawCircle(cx, cy, radius, mPaint);
		}

		Drawable btn = selected ? mBtnTouched : mBtnNormal;
		if (btn != null) {
			btn.setBounds(left, top, right, bottom);
			btn.draw(canvas);
		} else if (selected) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(wrong ? WRONG_COLOR : mLineColor);
			canvas.drawCircle(cx, cy, radius / 3, mPaint);
		}
	}
}
