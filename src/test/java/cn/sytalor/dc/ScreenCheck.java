package cn.sytalor.dc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a person meets on a window of a phone: each control or text that the app's code uses is
 * checked for a size of 0 px, for lying off the window or cut by its parent, for being covered by
 * another view at its middle, for a button with neither word nor picture, and for text in the colour
 * behind it. Views inside a list or a scrolling view may lie below the fold.
 */
public final class ScreenCheck {

	private ScreenCheck() {
	}

	/** The faults of the window whose root view is given, one line each. */
	public static List<String> faults(View root) {
		frame(root);
		List<String> faults = new ArrayList<String>();
		visit(root, root, faults);
		return faults;
	}

	private static void visit(View root, View view, List<String> faults) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (used(view)) {
			String fault = fault(root, view);
			if (fault != null) {
				faults.add(fault + ": " + describe(view));
			}
		}
		if (view instanceof ViewGroup && !(view instanceof AbsListView && view.getHeight() == 0)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				visit(root, group.getChildAt(i), faults);
			}
		}
	}

	/** A view that code looks up, a person presses, or that shows a word. */
	private static boolean used(View view) {
		if (view.isClickable()) {
			return true;
		}
		if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
			return true;
		}
		return view instanceof TextView && ((TextView) view).getText().length() > 0;
	}

	private static String fault(View root, View view) {
		if ((empty(view) && (!view.isClickable() || view instanceof AbsListView)) || view instanceof WebView) {
			return null;
		}
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return "0 px (" + view.getWidth() + "x" + view.getHeight() + ")";
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View scroller = scroller(view);
		Rect bounds = new Rect(0, 0, root.getWidth(), root.getHeight());
		if (scroller == null) {
			if (at[0] < bounds.left || at[1] < bounds.top || at[0] + view.getWidth() > bounds.right
					|| at[1] + view.getHeight() > bounds.bottom) {
				return "off the window at " + at[0] + "," + at[1];
			}
		} else if (!horizontal(scroller) && (at[0] < bounds.left || at[0] + view.getWidth() > bounds.right)) {
			return "off the window's sides at " + at[0] + "," + at[1];
		}
		Rect shown = new Rect();
		if (!view.getGlobalVisibleRect(shown)) {
			return scroller == null ? "cut away by its parent" : null;
		}
		if (scroller == null && (shown.width() < view.getWidth() || shown.height() < view.getHeight())) {
			return "cut by its parent to " + shown.width() + "x" + shown.height();
		}
		int[] origin = new int[2];
		root.getLocationOnScreen(origin);
		int x = shown.centerX() - origin[0];
		int y = shown.centerY() - origin[1];
		View top = topAt(root, x, y);
		if (top != null && !related(top, view)) {
			return "covered by " + describe(top);
		}
		if (view.isClickable() && !shows(view)) {
			return "a control with neither word nor picture";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			int behind = background(view);
			int text = ((TextView) view).getCurrentTextColor();
			if (behind != 0 && close(text, behind)) {
				return "text in the colour behind it";
			}
		}
		return null;
	}

	/** A text without words or a picture without an image: nothing to show yet. */
	private static boolean empty(View view) {
		if (view instanceof TextView) {
			CharSequence hint = ((TextView) view).getHint();
			return ((TextView) view).getText().length() == 0 && (hint == null || hint.length() == 0);
		}
		if (view instanceof AbsListView) {
			return ((AbsListView) view).getCount() == 0;
		}
		if (view instanceof ViewGroup && view.getBackground() == null) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		}
		return view instanceof ImageView && ((ImageView) view).getDrawable() == null
				&& view.getBackground() == null;
	}

	/** The scrolling view around the view, a sideways one first. */
	private static View scroller(View view) {
		View found = null;
		for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ScrollView || p instanceof AbsListView || horizontal((View) p)) {
				if (horizontal((View) p)) {
					return (View) p;
				}
				if (found == null) {
					found = (View) p;
				}
			}
		}
		return found;
	}

	private static boolean horizontal(View scroller) {
		return scroller instanceof HorizontalScrollView || scroller instanceof ViewPager
				|| scroller instanceof Gallery;
	}

	/** The view drawn topmost at the point of the root (a group counts if it draws a background). */
	private static View topAt(View view, int x, int y) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			int[] at = new int[2];
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() != View.VISIBLE) {
					continue;
				}
				Rect r = new Rect();
				if (!child.getGlobalVisibleRect(r)) {
					continue;
				}
				View root = view.getRootView();
				root.getLocationOnScreen(at);
				r.offset(-at[0], -at[1]);
				if (r.contains(x, y)) {
					View top = topAt(child, x, y);
					if (top != null) {
						return top;
					}
				}
			}
			return view.getBackground() != null || view.isClickable() ? view : null;
		}
		boolean plain = view.getClass() == View.class && view.getBackground() == null;
		return plain ? null : view;
	}

	private static boolean related(View a, View b) {
		for (View v = a; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == b) {
				return true;
			}
		}
		for (View v = b; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == a) {
				return true;
			}
		}
		return false;
	}

	/** Whether the control shows a word or a picture, itself or through a child. */
	private static boolean shows(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view.getBackground() != null && !(view.getBackground() instanceof ColorDrawable)) {
			return true;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) {
				return true;
			}
			if (view instanceof CompoundButton
					&& ((CompoundButton) view).getButtonDrawable() != null) {
				return true;
			}
			for (Drawable d : text.getCompoundDrawables()) {
				if (d != null) {
					return true;
				}
			}
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i))) {
					return true;
				}
			}
			return group instanceof AbsListView;
		}
		return !(view instanceof TextView) && !(view instanceof ImageView) && view.getBackground() != null;
	}

	private static int background(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			Drawable d = v.getBackground();
			if (d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) == 255) {
				return ((ColorDrawable) d).getColor();
			}
			if (d != null && !(d instanceof ColorDrawable)) {
				return 0;
			}
		}
		return Color.WHITE;
	}

	private static boolean close(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 60;
	}

	public static String describe(View view) {
		String name = view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			try {
				name += " " + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				name += " #" + Integer.toHexString(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			name += " \"" + (text.length() > 20 ? text.substring(0, 20) : text) + "\"";
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return name + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]";
	}

	/**
	 * Touches the view at its middle, through its window as a finger would, brought on screen first
	 * as a person scrolls to it; false if nothing takes the touch or another view lies on top there.
	 */
	public static boolean touch(View view) {
		if (!view.isShown()) {
			return false;
		}
		View root = view.getRootView();
		frame(root);
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		frame(root);
		Rect shown = new Rect();
		if (!view.getGlobalVisibleRect(shown)) {
			return false;
		}
		int[] origin = new int[2];
		root.getLocationOnScreen(origin);
		float x = shown.exactCenterX() - origin[0];
		float y = shown.exactCenterY() - origin[1];
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		View top = topAt(root, (int) x, (int) y);
		boolean taken = root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		return taken && (top == null || related(top, view));
	}

	/**
	 * Lays the window out and draws it, as the device's next frame would: a scroll under way (a
	 * pager turning to its page) moves on to where its time has brought it.
	 */
	private static void frame(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888)));
	}
}
