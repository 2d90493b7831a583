/*
 * Full-screen photo pager. The two static starters put a start index and a list of image addresses
 * into the Intent, and onCreate reads them back and feeds a ViewPager. Its adapter creates one
 * ImageView per page and loads it through PhotoUtils.showImage. The title shows "current/total"
 * and follows the page-change listener. mUrls is read by the adapter and the title, so it is set
 * before the adapter is attached.
 */
package cn.sytalor.dc.photo.brower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.photo.PhotoUtils;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 描述：大图浏览。左右滑动切换图片，标题显示“当前/总数”。
 * 图片地址是 http 地址或 file:// 本地地址（PhotoUtils.getUrlFromFile），由 PhotoUtils 加载。
 */
public class BrowserPhotoActivity extends BaseActivity {

	private static final String KEY_INDEX = "index";
	private static final String KEY_URLS = "urls";

	@InjectView(R.id.browser_photo_pager)
	private PhotoViewPager vPager;

	/**
	 * Both starters always put this list in the Intent, so getCount and refreshTitle can read its
	 * size.
	 */
	private ArrayList<String> mUrls;

	/**
	 * 浏览多张图片，从第 index 张开始
	 */
	public static void browserMultiPhotos(Activity activity, int index, ArrayList<String> urls) {
		Intent intent = new Intent(activity, BrowserPhotoActivity.class);
		intent.putExtra(KEY_INDEX, index);
		intent.putStringArrayListExtra(KEY_URLS, urls);
		activity.startActivity(intent);
	}

	/**
	 * 浏览一张图片
	 */
	public static void browserSimplePhoto(Context context, String url) {
		// Single-item list with index 0, so the pager shows one page titled "1/1".
		ArrayList<String> urls = new ArrayList<String>(1);
		urls.add(url);
		Intent intent = new Intent(context, BrowserPhotoActivity.class);
		intent.putExtra(KEY_INDEX, 0);
		intent.putStringArrayListExtra(KEY_URLS, urls);
		context.startActivity(intent);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_browser_photo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrls = getIntent().getStringArrayListExtra(KEY_URLS);
		int index = getIntent().getIntExtra(KEY_INDEX, 0);

		vPager.setAdapter(new PhotoPagerAdapter());
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshTitle(position);
			}
		});
		// Jumps to the start page without animation.
		vPager.setCurrentItem(index, false);
		// The title for the starting page is set here directly rather than left to the page-change
		// listener.
		refreshTitle(index);
	}

	private void refreshTitle(int position) {
		// For example, position 2 of 5 addresses shows "3/5".
		setTitle((position + 1) + "/" + mUrls.size());
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView per page; destroyItem removes it from the container when the pager
			// drops the page.
			ImageView imageView = new ImageView(BrowserPhotoActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PhotoUtils.showImage(imageView, mUrls.get(position));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
