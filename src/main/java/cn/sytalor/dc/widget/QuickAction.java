/*
 * Builds a popup menu by appending title rows, separated by divider images, into the tracks
 * container of popup_horizontal. show() measures the finished content, positions the PopupWindow
 * next to an anchor, points an arrow at the anchor's centre and picks an enter animation. Each
 * row's click handler reports its insertion index and action id, then dismisses the window. Items
 * must be added before show(), because the window's placement comes from measuring the content at
 * show time.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按弹出的快捷操作菜单：一排（或一列）文字按钮，带指向锚点视图的箭头。
 * 有空间时显示在锚点上方，否则显示在下方。点击一项后回调监听器并关闭菜单。
 */
public class QuickAction {

	/** 横排：orientation 为 0；其他值为竖排。 */
	private static final int HORIZONTAL = 0;

	/** setAnimStyle 的取值：1 从左展开，2 从右展开，3 从中间展开，4 反射；其他值按箭头位置自动选择。 */
	private static final int ANIM_GROW_FROM_LEFT = 1;
	private static final int ANIM_GROW_FROM_RIGHT = 2;
	private static final int ANIM_GROW_FROM_CENTER = 3;
	private static final int ANIM_REFLECT = 4;
	/**
	 * The default value 5 matches none of the explicit cases, so setAnimationStyle takes its
	 * default branch and chooses by arrow position.
	 */
	private static final int ANIM_AUTO = 5;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View rootView;
	private LinearLayout tracks;
	private ImageView arrowUp;
	private ImageView arrowDown;
	/**
	 * Only its size is read, to give each new item its index.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener onActionItemClickListener;
	private int animStyle = ANIM_AUTO;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Inflated without a parent, which leaves the root with no layout params until they are
		// set below.
		rootView = inflater.inflate(R.layout.popup_horizontal, null);
		tracks = (LinearLayout) rootView.findViewById(R.id.tracks);
		tracks.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Sized to wrap its content. The real pixel size used for positioning comes from measuring
		// rootView in show().
		window = new PopupWindow(context);
		window.setContentView(rootView);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 透明背景：点击菜单外部或按返回键即关闭
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// pos counts actions, not child views. With three items, tracks holds five children (three
		// rows, two dividers), yet the third item still reports pos 2.
		final int pos = actionItems.size();
		actionItems.add(action);

		// 两项之间加分隔线
		if (pos > 0) {
			ImageView division = new ImageView(context);
			division.setImageResource(R.drawable.quick_action_division);
			division.setScaleType(ImageView.ScaleType.FIT_XY);
			tracks.addView(division, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Inflated against tracks so it gets LinearLayout params, but not attached yet. It is
		// added below, after its divider.
		View container = inflater.inflate(R.layout.action_item_horizontal, tracks, false);
		TextView title = (TextView) container.findViewById(R.id.tv_title);
		title.setText(action.getTitle());

		// Captured as finals so each click reports the values fixed when the item was added.
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onActionItemClickListener != null) {
					onActionItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				// Dismissed after the callback, so the listener runs while the menu is still
				// showing.
				dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		tracks.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		onActionItemClickListener = listener;
	}

	/**
	 * 在 anchor 上方（空间不足时下方）弹出菜单，箭头指向 anchor 的水平中点。
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Anchor bounds in screen coordinates, so they can be compared with the visible frame and
		// the screen width.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// UNSPECIFIED lets the content report its natural width and height, which drive all of the
		// positioning below.
		rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = rootView.getMeasuredWidth();
		int rootHeight = rootView.getMeasuredHeight();

		Rect frame = new Rect();
		// The visible display frame is used so that the space above is measured from frame.top
		// rather than from the physical top of the screen.
		anchor.getWindowVisibleDisplayFrame(frame);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		// 水平方向：菜单以锚点中点居中，超出屏幕时贴边
		int xPos = anchorRect.centerX() - rootWidth / 2;
		// Example: screen 1080, menu 400, anchor centre 1000 gives xPos 800, which is pulled back
		// to 680. An anchor centre of 100 gives -100, which is clamped to 0.
		if (xPos + rootWidth > screenWidth) {
			xPos = screenWidth - rootWidth;
		}
		if (xPos < 0) {
			xPos = 0;
		}

		int spaceAbove = anchorRect.top - frame.top;
		// Placed above only if the whole menu height fits. Example: anchor top 300, frame.top 75,
		// menu 250 gives 225 < 250, so the menu opens below the anchor at its bottom edge.
		boolean onTop = spaceAbove >= rootHeight;
		int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		// Arrow offset from the menu's left edge, so it still targets the anchor centre after
		// clamping. In the example above, 1000 - 680 = 320.
		int arrowPos = anchorRect.centerX() - xPos;
		// A menu above the anchor shows the down-pointing arrow, and a menu below shows the
		// up-pointing one.
		showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos);
		// arrowPos + xPos is the anchor centre in screen terms again, which the automatic
		// animation compares against screen quarters.
		setAnimationStyle(screenWidth, arrowPos + xPos, onTop);

		// With NO_GRAVITY, xPos and yPos are offsets from the screen's top-left corner.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void dismiss() {
		window.dismiss();
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		int style;
		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			style = onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			break;
		case ANIM_GROW_FROM_RIGHT:
			style = onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
			break;
		case ANIM_GROW_FROM_CENTER:
			style = onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
			break;
		case ANIM_REFLECT:
			style = onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect;
			break;
		default:
			// 自动：箭头在屏幕左四分之一从左展开，右四分之一从右展开，其余从中间
			if (requestedX <= screenWidth / 4) {
				style = onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			} else if (requestedX >= screenWidth * 3 / 4) {
				style = onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
			} else {
				style = onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
			}
			break;
		}
		window.setAnimationStyle(style);
	}

	private void showArrow(int whichArrow, int requestedX) {
		// whichArrow is a view id. Comparing it with R.id.arrow_up selects which cached arrow view
		// to show.
		View showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
		View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : arrowUp;

		showArrow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int arrowWidth = showArrow.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		// Centres the arrow on requestedX. An arrow 40 wide at 320 gets leftMargin 300. The cast
		// requires the arrow's parent to supply margin-capable params.
		param.leftMargin = requestedX - arrowWidth / 2;
		showArrow.setLayoutParams(param);

		// INVISIBLE rather than GONE keeps the hidden arrow's space, so the content size measured
		// in show() stays the same whichever arrow is visible.
		hideArrow.setVisibility(View.INVISIBLE);
	}
}
