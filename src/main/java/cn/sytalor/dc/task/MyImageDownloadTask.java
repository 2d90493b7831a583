/*
 * Works in two phases. doInBackground fetches and decodes the picture off the main thread and
 * caches it. onPostExecute then runs on the main thread and checks the view's tag before showing
 * the picture.
 */
package cn.sytalor.dc.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.util.ImageCache;
import cn.sytalor.dc.util.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片，放进名为 cacheName 的 ImageCache（"headImage" / "generalImage"），
 * 再显示到 ImageView 上（仅当该 View 的 tag 仍是这个地址）；下载失败时显示 defaultResid。
 */
public class MyImageDownloadTask extends MyAsyncTask<Object, Object, Bitmap> {

	private static final String TAG = "MyImageDownloadTask";

	private ImageView imageView;
	private String picUrl;
	private int defaultResid;
	private Context context;
	private String cacheName;

	public MyImageDownloadTask(ImageView imageView, String picUrl,
			int defaultResid, Context context, String cacheName) {
		this.imageView = imageView;
		this.picUrl = picUrl;
		this.defaultResid = defaultResid;
		this.context = context;
		this.cacheName = cacheName;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		// With no address there is nothing to fetch; onPostExecute then shows the default image
		// without a tag check.
		if (picUrl == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(picUrl).openConnection();
			// Ten seconds to connect and twenty to read; past either, the call fails into the
			// catch.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data that is not an image, so only real bitmaps reach
			// the cache.
			if (bitmap != null) {
				ImageCache.getInstance(context).put(cacheName, picUrl, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			MyLog.error(TAG, "download " + picUrl + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (imageView == null) {
			return;
		}
		if (result != null) {
			// The tag under the R.string.app_health_records key holds the address the view
			// currently wants. If the view was reused for another address, this result is dropped.
			String tag = (String) imageView.getTag(R.string.app_health_records);
			// picUrl cannot be null here, because a bitmap is only returned when it was set.
			if (picUrl.equals(tag)) {
				imageView.setImageBitmap(result);
			}
		} else if (defaultResid != 0) {
			String tag = (String) imageView.getTag(R.string.app_health_records);
			if (picUrl == null || picUrl.equals(tag)) {
				imageView.setImageResource(defaultResid);
			}
		}
	}
}
