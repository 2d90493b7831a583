/*
 * Runs the same cache-then-download flow for general images. It reads the "generalImage" namespace
 * of ImageCache in the background and shows a hit only if the view's tag still matches the URL. On
 * a miss it first shows a placeholder, then starts MyImageDownloadTask with the same arguments.
 */
package cn.sytalor.dc.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.util.ImageCache;

public class ShowImageTask extends MyAsyncTask<Object, Object, Bitmap>
{
    
    private Context context;
    
    private ImageView imageView;
    
    private String picUrl;
    
    private int defaultResid;
    
    public ShowImageTask(ImageView imageView, String picUrl, int defaultResid,
            Context context)
    {
        this.imageView = imageView;
        this.picUrl = picUrl;
        this.defaultResid = defaultResid;
        this.context = context;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
    
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Bitmap doInBackground(Object... params)
    {
        ImageCache imageCache = ImageCache.getInstance(context);
        Bitmap bitmapFromFile = imageCache.getCache("generalImage", picUrl);
        
        return bitmapFromFile;
    }
    
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Bitmap result)
    {
        String tag = null;
        // The tag check keeps this URL's bitmap out of a view that has since been assigned another
        // URL; a mismatch simply drops the bitmap.
        if (result != null && imageView != null)
        {
            tag = (String) imageView.getTag(R.string.app_health_records);
            if (picUrl != null && picUrl.equals(tag))
            {
                imageView.setImageBitmap(result);
            }
        }
        else
        {
            if (imageView != null)
            {
                // A defaultResid of 0 means no placeholder was given, so the view is cleared to
                // the transparent color instead of keeping an old image.
                if (defaultResid == 0)
                {
                    imageView.setImageResource(R.color.transparent);
                }
                else
                {
                    imageView.setImageResource(defaultResid);
                }
            }
            // Starts even when imageView is null, leaving that case to the download task.
            MyImageDownloadTask myHeadImageDownloadTask = new MyImageDownloadTask(
                    imageView, picUrl, defaultResid, context, "generalImage");
            myHeadImageDownloadTask.execute();
        }
    }
    
}
