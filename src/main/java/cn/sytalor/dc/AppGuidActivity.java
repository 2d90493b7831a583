/*
 * Shows a swipeable series of full-screen guide images, and the last page leads to the login
 * screen. onCreate builds one View for each entry of pics into pageViews, then hands them to
 * GuidePageAdapter. The ViewPager then adds and removes those same prebuilt views as pages come
 * into and leave view. Pages are never rebuilt, so the list filled in onCreate is the only source
 * of pages.
 */
package cn.sytalor.dc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.activity.login.LoginActivity;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class AppGuidActivity extends RoboActivity {

	/**
	 * Array order is page order, and the last drawable gets the layout with the enter button. With
	 * three entries, pages 0 and 1 are plain images and page 2 carries the button.
	 */
	private static final int[] pics = { R.drawable.guid_1, R.drawable.guid_2,
			R.drawable.guid_3 };
	private ArrayList<View> pageViews;
	@InjectView(R.id.guide_pages)
	ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guid);
		pageViews = new ArrayList<View>();
		for (int i = 0; i < pics.length; ++i) {
			// Only the final index takes the inflated layout, so exactly one page has the enter
			// button.
			if (i == pics.length - 1) {
				View lastPage = getLayoutInflater().inflate(
						R.layout.app_guid_last_view, null);
				ImageView imageView = (ImageView) lastPage
						.findViewById(R.id.image_view);
				TextView enterBtn = (TextView) lastPage
						.findViewById(R.id.enter_main_btn);
				imageView.setBackgroundResource(pics[i]);
				enterBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// 直接去登录页面
						Intent i = new Intent(AppGuidActivity.this,
								LoginActivity.class);
						startActivity(i);
						// finish takes the guide off the back stack, so pressing Back on the login
						// screen does not come back here.
						finish();
					}
				});
				pageViews.add(lastPage);
			} else {
				// The other pages are bare ImageViews built in code, with the drawable set as the
				// background so it fills the page.
				ImageView page = new ImageView(this);
				page.setLayoutParams(new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
				page.setBackgroundResource(pics[i]);
				pageViews.add(page);
			}
		}
		viewPager.setAdapter(new GuidePageAdapter());
	}

	/**
	 * Serves pageViews by position. instantiateItem returns the View itself as the page key, which
	 * is why isViewFromObject compares by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
