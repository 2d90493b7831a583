/*
 * Serves an image in three tiers: a url-keyed map of soft references, then a file in the given
 * directory named from the url, then an HTTP download into that file. A memory hit calls back at
 * once on the caller's thread. Otherwise a new thread fills the file if needed, decodes it scaled
 * to the screen, caches the result and posts the callback to the UI thread.
 */
package cn.sytalor.dc.xmpp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载网络图片到本地目录并解码显示。
 * 
 * 同一实例内按 url 缓存解码后的图片；已下载过的文件不再下载。回调在界面线程执行，
 * 只有当 ImageView 的 tag 仍是该 url 时才把 ImageView 传给回调（否则传 null）。
 */
public class ImageDownloader {

	public static final String TAG = "ImageDownloader";

	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared reference
	 * counts as a miss and the file is decoded again. Worker threads share the map, so every
	 * access locks it.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * @param url 图片地址
	 * @param imageView 显示图片的控件，其 tag 应为 url
	 * @param path 保存图片的目录
	 * @param activity 用于回到界面线程、取屏幕尺寸
	 * @param download 完成回调：图片（下载或解码失败时为 null）、本地文件路径、控件
	 */
	public void imageDownload(final String url, final ImageView imageView, String path, final Activity activity,
			final OnImageDownload download) {
		final File file = new File(path, getFileName(url));

		Bitmap cached = null;
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(url);
			if (reference != null) {
				cached = reference.get();
			}
		}
		if (cached != null) {
			// The cached path calls back synchronously on the calling thread, not through
			// runOnUiThread.
			download.onDownloadSucc(cached, file.getAbsolutePath(), getViewForUrl(url, imageView));
			return;
		}

		final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		new Thread() {
			@Override
			public void run() {
				// Locks on the interned absolute path, so two threads asking for the same file
				// download it only once; the second finds a non-empty file and skips the fetch. A
				// zero-length file counts as absent and is fetched again.
				synchronized (file.getAbsolutePath().intern()) {
					if (!file.exists() || file.length() == 0) {
						downloadFile(url, file);
					}
				}
				Bitmap bitmap = null;
				if (file.exists() && file.length() > 0) {
					// Decoding is bounded by the screen's pixel size, not by the target view's
					// size.
					bitmap = BitmapCompress.getSmallBitmap(file.getAbsolutePath(), dm.widthPixels, dm.heightPixels);
				}
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				final Bitmap result = bitmap;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						download.onDownloadSucc(result, file.getAbsolutePath(), getViewForUrl(url, imageView));
					}
				});
			}
		}.start();
	}

	private static ImageView getViewForUrl(String url, ImageView imageView) {
		// Compares the tag with the url, so a recycled view that now shows another url receives
		// null instead of a stale image.
		return imageView != null && url.equals(imageView.getTag()) ? imageView : null;
	}

	/** 本地文件名：url 的散列加上 url 的最后一段，不同地址的同名图片不会互相覆盖 */
	private static String getFileName(String url) {
		// Example: a url ending in /photo.jpg yields the hex of url.hashCode(), an underscore,
		// then photo.jpg. Everything after the last slash is kept, including any query string.
		return Integer.toHexString(url.hashCode()) + "_" + url.substring(url.lastIndexOf("/") + 1);
	}

	private static void downloadFile(String url, File file) {
		InputStream input = null;
		OutputStream output = null;
		try {
			// Creates the target directory on first use.
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			input = connection.getInputStream();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.flush();
		} catch (Exception e) {
			MyLog.error(TAG, "下载图片失败：" + url + " " + e.getMessage());
			// A failed transfer removes the partial file, so the length check later cannot mistake
			// it for a complete image.
			file.delete();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
