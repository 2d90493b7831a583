/*
 * Shared base for the pull header and footer. It inflates a status layout holding an arrow, a hint
 * text and a progress bar, and switches among normal, ready and handling states. Subclasses pick
 * the hint texts, the arrow image and the container height, all read during construction. setState
 * turns the arrow half a turn between normal and ready, and swaps it for the spinner while
 * handling.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sytalor.dc.R;

public abstract class MyListViewStatusBar extends LinearLayout {

	/**
	 * Normal shows the arrow with the pull hint; ready shows the arrow flipped with the release
	 * hint; handling shows the spinner with the loading text.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_HANDLING = 2;

	private final static int DURATION_ROTATE_ANIMATION = 200;

	/**
	 * Inflated status layout; subclasses resize it through its layout params.
	 */
	protected LinearLayout mContainer;
	protected ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;

	private Animation normal2ReadyAnimation, ready2NormalAnimation;

	private int mState = STATE_NORMAL;

	public MyListViewStatusBar(Context context) {
		super(context);
		initView(context);
	}

	public MyListViewStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The second LayoutParams argument, from getLayoutParamsWidth, is the container height. The
	 * arrow, hint and progress bar are looked up after the container and any middle view are
	 * added, so the lookups search both.
	 */
	private void initView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getLayoutParamsWidth());
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_status_bar, null);
		setOrientation(LinearLayout.VERTICAL);
		addView(mContainer, lp);
		View v = getMiddleView(context);
		if (v != null) {
			addView(v);
		}
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_status_bar_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_status_bar_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_status_bar_progressbar);

		mHintTextView.setText(getNormalStatusHintResid());
		mArrowImageView.setImageResource(getArrowImageResid());

		// fillAfter keeps the arrow rotated after the 200 ms animation, so it stays flipped in the
		// ready state until the reverse rotation runs.
		normal2ReadyAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		normal2ReadyAnimation.setDuration(DURATION_ROTATE_ANIMATION);
		normal2ReadyAnimation.setFillAfter(true);

		ready2NormalAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ready2NormalAnimation.setDuration(DURATION_ROTATE_ANIMATION);
		ready2NormalAnimation.setFillAfter(true);
	}

	/**
	 * Optional extra view placed below the container; null adds nothing. Called during
	 * construction.
	 */
	protected View getMiddleView(Context context) {
		return null;
	}

	/**
	 * Repeating the current state does nothing. Going from handling to normal clears the
	 * animation, so the arrow shows unrotated; going from ready to normal plays the reverse
	 * rotation.
	 */
	public void setState(int state) {
		if (state == mState)
			return;

		if (state == STATE_HANDLING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(ready2NormalAnimation);
			}
			if (mState == STATE_HANDLING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(getNormalStatusHintResid());
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(normal2ReadyAnimation);
				mHintTextView.setText(getReadyStatusHintResid());
			}
			break;
		case STATE_HANDLING:
			mHintTextView.setText(R.string.xlistview_hint_loading);
			break;
		}

		mState = state;
	}

	/**
	 * These hooks run from the constructor, before subclass fields are initialized, so overrides
	 * should return values that need no instance state.
	 */
	protected abstract int getNormalStatusHintResid();

	protected abstract int getReadyStatusHintResid();

	protected abstract int getArrowImageResid();

	protected abstract int getLayoutParamsWidth();
}
