/*
 * Pull-to-refresh and pull-to-load-more list. At the top of the list, dragging grows a header
 * view; at the last row, dragging grows the footer's bottom margin, each by the finger distance
 * divided by 1.8. Releasing past a threshold puts the bar in its handling state and calls the
 * MyListViewListener; otherwise, and later on stopRefresh, a Scroller animates the view back while
 * computeScroll applies each frame. The list registers itself as its own scroll listener to keep
 * totalItemCount current, and forwards events to any listener given through setOnScrollListener.
 * Rows come from a MyArrayListAdapter set by setMyAdapter, and checkStatusBar compares its count
 * with a total to decide whether the load-more footer is shown.
 */
package cn.sytalor.dc.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Subclasses supply onItemClicked and may override createHeaderView or isAddBlankFootViewAtTheEnd;
 * all three constructors go through initWithContext.
 */
public abstract class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag distance is divided by this before it resizes the header or footer: a 90 px finger move
	 * changes the height by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;
	/**
	 * Values of scrollBack, telling computeScroll which view the running Scroller animation
	 * drives.
	 */
	private static final int SCROLLBACK_NONE = 0;
	private final static int SCROLLBACK_HEADER = -1;
	private final static int SCROLLBACK_FOOTER = 1;
	/**
	 * Footer bottom margin, in pixels, that must be exceeded on release to start loading more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Length in milliseconds of each scroll-back animation.
	 */
	private final static int SCROLL_DURATION = 400;
	private MyListViewHeader headerView;
	private RelativeLayout headerViewContent;
	private MyListViewFooter footerView;

	/**
	 * Tracks whether footerView is attached, so repeated add or remove calls act only once.
	 */
	private boolean existFooterView;

	/**
	 * Raw Y of the previous touch event; -1 marks no gesture in progress and is set again on every
	 * action other than down or move.
	 */
	private float lastY = -1;
	private Scroller scroller;
	/**
	 * Listener supplied by callers; the list stays registered as the real listener and forwards to
	 * this one.
	 */
	private OnScrollListener scrollListener;

	private MyListViewListener listViewListener;

	private boolean enablePullRefresh = true;
	private boolean isPullRefreshing = false;

	private boolean enablePullLoad = true;
	private boolean isPullLoading;

	/**
	 * Item count from the last onScroll, which counts header and footer views; compared with the
	 * last visible position to tell when the last row is showing.
	 */
	private int totalItemCount;

	/**
	 * Height of the header's content area, measured once after the first layout; pulling the
	 * header taller than this arms a refresh. It stays 0 until that layout happens.
	 */
	private int headerViewHeight;

	/**
	 * Holds SCROLLBACK_HEADER, SCROLLBACK_FOOTER or SCROLLBACK_NONE for the animation started
	 * last.
	 */
	private int scrollBack;

	protected Activity activity;

	/**
	 * Empty 60 dp spacer that subclasses can place after the last item once everything is loaded.
	 */
	private View blankFootView;

	public MyListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// When the context is not an Activity, activity stays null. The header and blank foot view
		// are built from the view's own context.
		if (context instanceof Activity) {
			activity = (Activity) context;
		} else {
			Toast.makeText(context,
					"[Error] The context is not instance of activity.",
					Toast.LENGTH_LONG).show();
		}

		scroller = new Scroller(context, new DecelerateInterpolator());

		// Registers with the parent class directly, because the override below only stores the
		// caller's listener; this keeps onScroll and totalItemCount fed.
		super.setOnScrollListener(this);

		headerView = createHeaderView();
		headerViewContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_status_bar_content);
		// The header is added before any adapter is set, so it takes position 0 of the list.
		addHeaderView(headerView);

		// Created here but attached only through addFooterView, normally from checkStatusBar.
		footerView = new MyListViewFooter(context);

		// Measures the header content once it has been laid out, then unregisters, so the refresh
		// threshold is fixed after the first layout.
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						headerViewHeight = headerViewContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});

		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the load-more footer are not passed on; positions given to onItemClicked
				// count the header as row 0.
				if (view != footerView) {
					MyListView.this.onItemClicked(parent, view, position);
				}
			}
		});

		initBlankFootView();
	}

	/**
	 * Hook for a different header; it runs during construction, before subclass fields are
	 * initialized.
	 */
	protected MyListViewHeader createHeaderView() {
		return new MyListViewHeader(getContext());
	}

	/**
	 * Syncs the footer with how many items exist. With an adapter count of 20 and a totalSize of
	 * 45, the load-more footer is attached; at 45 or more, it is removed and, if enabled, the
	 * blank spacer goes in its place. A pending scroll-back first ends refresh and load-more.
	 * setMyAdapter must have been called, since adapter is dereferenced.
	 */
	public void checkStatusBar(int totalSize) {
		if (scrollBack != SCROLLBACK_NONE) {
			stopRefresh();
			stopLoadMore();
		}

		if (adapter.getCount() >= totalSize) {
			removeFooterView();
			if (isAddBlankFootViewAtTheEnd()) {
				addBlankFootView();
			}
		} else {
			if (isAddBlankFootViewAtTheEnd()) {
				removeBlankFootView();
			}
			addFooterView();
		}
	}

	public boolean existFooterView() {
		return existFooterView;
	}

	public void addFooterView() {
		if (!existFooterView) {
			addFooterView(footerView);
			existFooterView = true;
		}
	}

	public void removeFooterView() {
		if (existFooterView) {
			removeFooterView(footerView);
			existFooterView = false;
		}
	}

	public void removeHeaderView() {
		removeHeaderView(headerView);
	}

	/**
	 * Subclasses return true to get the blank spacer after the last item when all data is loaded.
	 */
	protected boolean isAddBlankFootViewAtTheEnd() {
		return false;
	}

	private void initBlankFootView() {
		int height = ToolUtil.dip2px(getContext(), 60);
		blankFootView = new View(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				height);
		blankFootView.setLayoutParams(params);
	}

	protected void addBlankFootView() {
		addFooterView(blankFootView);
	}

	protected void removeBlankFootView() {
		removeFooterView(blankFootView);
	}

	/**
	 * Ends a refresh and animates the header back; with no refresh running it does nothing.
	 */
	public void stopRefresh() {
		if (isPullRefreshing == true) {
			isPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * Ends a load-more and returns the footer hint to normal; the margin was already animated back
	 * on release.
	 */
	public void stopLoadMore() {
		if (isPullLoading == true) {
			isPullLoading = false;
			footerView.setState(MyListViewStatusBar.STATE_NORMAL);
		}
	}

	/**
	 * 如果滚动监听器是OnXScrollListener，则调用其onXScrolling方法。
	 */
	private void invokeOnScrolling() {
		if (scrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) scrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * Resizes the header by delta pixels and, unless a refresh is running, switches the hint
	 * between ready and normal around headerViewHeight; setSelection(0) keeps the top row pinned
	 * while dragging.
	 */
	private void updateHeaderHeight(float delta) {
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());
		if (enablePullRefresh && !isPullRefreshing) {
			if (headerView.getVisiableHeight() > headerViewHeight) {
				headerView.setState(MyListViewStatusBar.STATE_READY);
			} else {
				headerView.setState(MyListViewStatusBar.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/**
	 * Animates the header to 0 normally, or to headerViewHeight while refreshing and pulled
	 * taller. With a headerViewHeight of 100 and a height of 160, it scrolls from 160 to 100
	 * during a refresh, or from 160 to 0 otherwise. A refreshing header at or below 100 is left as
	 * is.
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		if (height != 0 && (!isPullRefreshing || height > headerViewHeight)) {
			int finalHeight = 0;
			if (isPullRefreshing && height > headerViewHeight) {
				finalHeight = headerViewHeight;
			}
			scrollBack = SCROLLBACK_HEADER;
			scroller.startScroll(0, height, 0, finalHeight - height,
					SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Adds delta to the footer's bottom margin and arms load-more once it passes 50 px. Negative
	 * results are ignored by setBottomMargin, so the margin keeps its last value. Selecting the
	 * last row keeps it in view.
	 */
	private void updateFooterHeight(float delta) {
		int height = footerView.getBottomMargin() + (int) delta;
		if (enablePullLoad && !isPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				footerView.setState(MyListViewStatusBar.STATE_READY);
			} else {
				footerView.setState(MyListViewStatusBar.STATE_NORMAL);
			}
		}
		footerView.setBottomMargin(height);

		setSelection(totalItemCount - 1);
	}

	/**
	 * Animates a positive bottom margin back to 0; a zero margin needs no animation.
	 */
	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches inside the header are left unhandled by the list.
		if ((headerView != null && ToolUtil.isTouchInView(headerView, ev))) {
			return false;
		}
		// Seeds lastY when an event arrives after a reset without ACTION_DOWN, so the first delta
		// is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top, when moving down or while the header is open, the drag resizes the
			// header. At the last row with the footer attached, when moving up or while the margin
			// is open, it resizes the footer margin.
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
			} else if (existFooterView
					&& getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture. A header pulled past headerViewHeight
		// starts a refresh, a footer margin past 50 px starts a load, and either view then
		// animates back.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh
						&& headerView.getVisiableHeight() > headerViewHeight) {
					isPullRefreshing = true;
					headerView.setState(MyListViewStatusBar.STATE_HANDLING);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (existFooterView && enablePullLoad
						&& footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					isPullLoading = true;
					footerView.setState(MyListViewStatusBar.STATE_HANDLING);
					if (listViewListener != null) {
						listViewListener.onLoadMore();
					}
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Applies each Scroller frame to the view named by scrollBack and keeps redrawing until
		// the animation finishes; scrollBack is cleared only when a header animation reaches 0.
		if (scroller.computeScrollOffset()) {
			if (isScrollHeader()) {
				int offset = scroller.getCurrY();
				headerView.setVisiableHeight(offset);
				if (offset == 0) {
					resetScrollBack();
				}
			} else if (isScrollFooter()) {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored before forwarding, so touch handling can tell when the last row is visible.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setListener(MyListViewListener listener) {
		listViewListener = listener;
	}

	protected abstract void onItemClicked(AdapterView<?> parent, View view,
			int position);

	public int getAdapterCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	public void setList(ArrayList<WeakHashMap<String, Object>> allList) {
		if (adapter != null) {
			adapter.setList(allList);
		}
	}

	/**
	 * Shared by setList, clearData and checkStatusBar; null until setMyAdapter, and
	 * getAdapterCount reports 0 meanwhile.
	 */
	protected MyArrayListAdapter<WeakHashMap<String, Object>> adapter;

	/**
	 * Sets the adapter on the list and hands the adapter a reference back to this list.
	 */
	public void setMyAdapter(
			MyArrayListAdapter<WeakHashMap<String, Object>> adapter) {
		this.adapter = adapter;
		setAdapter(adapter);

		this.adapter.setListView(this);
	}

	/**
	 * Empties the adapter's list in place and refreshes the rows; does nothing without an adapter
	 * or list.
	 */
	public void clearData() {
		if (adapter != null && adapter.getList() != null) {
			adapter.getList().clear();
			adapter.notifyDataSetChanged();
		}
	}

	public boolean isScrollHeader() {
		return scrollBack == SCROLLBACK_HEADER;
	}

	public boolean isScrollFooter() {
		return scrollBack == SCROLLBACK_FOOTER;
	}

	public void resetScrollBack() {
		scrollBack = SCROLLBACK_NONE;
	}

	public void scroll2Top() {
		setSelectionAfterHeaderView();
		setSelection(0);
	}

	/**
	 * Scroll listener that is also told, through invokeOnScrolling, whenever the header is dragged
	 * or a scroll-back frame is applied.
	 */
	public interface OnXScrollListener extends OnScrollListener {

		public void onXScrolling(View view);
	}
}
