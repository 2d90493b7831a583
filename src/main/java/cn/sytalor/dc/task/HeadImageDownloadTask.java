/*
 * Loads a head image for an ImageView from the "headImage" namespace of ImageCache off the main
 * thread. Back on the main thread, it shows the image if the view still expects this URL, or hands
 * off to MyImageDownloadTask when the cache had nothing or there is no view.
 */
package cn.sytalor.dc.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.util.ImageCache;

public class HeadImageDownloadTask extends
		MyAsyncTask<Object, Object, Bitmap> {

	private Context context;
	private ImageView imageView;
	private String picUrl;
	private int defaultResid;

	public HeadImageDownloadTask(ImageView imageView, String picUrl,
			int defaultResid, Context context) {
		this.imageView = imageView;
		this.picUrl = picUrl;
		this.defaultResid = defaultResid;
		this.context = context;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(Object... params) {

		ImageCache imageCache = ImageCache.getInstance(context);
		Bitmap bitmapFromFile = imageCache.getCache("headImage", picUrl);

		return bitmapFromFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		String tag = null;
		// A cached bitmap is shown only while the view's tag under R.string.app_health_records
		// still equals picUrl, because the view may since have been given another URL. On a
		// mismatch the bitmap is dropped and no download starts.
		if (result != null && imageView != null) {
			tag = (String) imageView.getTag(R.string.app_health_records);
			if (picUrl != null && picUrl.equals(tag)) {
				imageView.setImageBitmap(result);
			}
		} else {
			MyImageDownloadTask myImageDownloadTask = new MyImageDownloadTask(
					imageView, picUrl, defaultResid, context, "headImage");
			myImageDownloadTask.execute();
		}
	}


}
