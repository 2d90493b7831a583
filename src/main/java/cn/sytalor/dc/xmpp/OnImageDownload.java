/*
 * Callback receiving a downloaded bitmap, its stored path and target ImageView.
 */
package cn.sytalor.dc.xmpp;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
    void onDownloadSucc(Bitmap bitmap, String storePath, ImageView imageView);
}
