/*
 * Configures the Universal Image Loader singleton once and keeps three shared display option sets
 * that the show methods pass to ImageLoader.displayImage. init must run first: before it, the
 * option fields are null and ImageLoader itself is not initialized. showImage and showImageRound
 * cache in memory and on disk, while showImageSmall caches only in memory. The default-image
 * variant of showImage builds a fresh option set per call from the normal one.
 */
package cn.sytalor.dc.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.sytalor.dc.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片显示工具，基于 Universal-Image-Loader：网络图片（http）和本地图片（file://）都走 ImageLoader，
 * 带内存缓存和磁盘缓存（群头像的合成从这两个缓存里取成员头像）。
 */
public class PhotoUtils {

	/** 头像圆角（dp） */
	private static final int ROUND_CORNER_DP = 6;

	/**
	 * Built in init and shared by every later call.
	 */
	private static DisplayImageOptions sNormalOptions;
	private static DisplayImageOptions sRoundOptions;
	private static DisplayImageOptions sSmallOptions;

	/**
	 * 初始化 ImageLoader，在 Application.onCreate 中调用一次
	 */
	public static void init(Context context) {
		Context appContext = context.getApplicationContext();
		// The disk cache lives in the app's own cache directory and has no size limit.
		File cacheDir = StorageUtils.getIndividualCacheDirectory(appContext);
		// One eighth of the maximum heap, e.g. a 256 MB limit gives a 32 MB LRU memory cache.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

		// Uses three loading threads and keeps only one decoded size per image in memory, so
		// showing the same address at another size replaces the cached bitmap.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(memoryCacheSize))
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);

		// Corner radius converted from dp to px with rounding: 6 dp at density 3 gives 18.5,
		// truncated to 18; at density 1.5 it gives 9.
		int roundPx = (int) (ROUND_CORNER_DP * appContext.getResources().getDisplayMetrics().density + 0.5f);

		// Normal images follow EXIF rotation and are decoded with a power-of-two sample size, so a
		// large photo is shrunk by 2, 4, 8 and so on to fit the view.
		sNormalOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Avatars show user_default while loading, for an empty address and on failure.
		sRoundOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default)
				.showImageForEmptyUri(R.drawable.user_default)
				.showImageOnFail(R.drawable.user_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(roundPx))
				.build();

		// 本地缩略图：不写磁盘缓存，RGB_565 省内存
		sSmallOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 显示图片（网络 url 或 file:// 路径）
	 */
	public static void showImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, sNormalOptions);
	}

	/**
	 * 显示图片，加载中、地址为空和加载失败时显示 defaultResId
	 */
	public static void showImage(ImageView imageView, String url, int defaultResId) {
		// cloneFrom copies the normal settings, and only the three placeholder images change.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(sNormalOptions)
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 显示圆角头像，url 为空或加载失败时显示默认头像
	 */
	public static void showImageRound(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, sRoundOptions);
	}

	/**
	 * 显示本地小图（图片选择列表中的缩略图，uri 为 file://...）
	 */
	public static void showImageSmall(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, imageView, sSmallOptions);
	}

	/**
	 * 本地文件转为 ImageLoader 可用的地址（file://绝对路径）
	 */
	public static String getUrlFromFile(File file) {
		return ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
	}

	/**
	 * 回收图片
	 */
	public static void releaseBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are ignored, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 列表滚动（fling）时暂停加载图片，停下后继续；listener 为列表原有的滚动监听，可为 null
	 */
	public static void wrapPauseOnScroll(AbsListView listView, AbsListView.OnScrollListener listener) {
		// false, true: loading continues during normal touch scrolling and pauses only during a
		// fling. This replaces the list's scroll listener, so an existing one must be passed in to
		// keep receiving events.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, listener));
	}
}
