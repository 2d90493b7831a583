/*
 * Shows one image on screen, either downloaded from the URL in the "url" extra or decoded from the
 * local file in the "path" extra. If neither extra is set, the activity finishes. A download shows
 * a cancelable spinner, and the download callback sends a message to the Handler. The Handler
 * closes the spinner and adds a failure toast when no bitmap arrived.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseGuestureActivity;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.DragImageView;
import cn.sytalor.dc.xmpp.ImageDownloader;
import cn.sytalor.dc.xmpp.OnImageDownload;

import roboguice.inject.InjectView;

public class ImageViewerActivity  extends BaseGuestureActivity{
	@InjectView(R.id.image)
	DragImageView iv;
	
	String url;
	
	String path;
	
	
	ImageDownloader imageDownloader;
	
	 ProgressDialog dialog;
	
	 /**
	  * Message 1 means success and message 2 means failure; both dismiss the dialog created in
	  * onCreate.
	  */
	 private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				 switch (msg.what) {
				case 1:
					dialog.dismiss();
					break;
				case 2:
					ToolUtil.showShortToast(getApplicationContext(), R.string.toast_image_download_failed);
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		
		setTitle(R.string.image_view_title);
		
		url = getIntent().getExtras().getString("url");
		path = getIntent().getExtras().getString("path");
		// The URL takes priority, so when both extras are set, path is ignored.
		if(!TextUtils.isEmpty(url)){
			
			//显示下载进度条
			dialog = new ProgressDialog(this);  
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条  
			dialog.setIndeterminate(false);//设置进度条是否为不明确  
			dialog.setCancelable(true);//设置进度条是否可以按退回键取消  
			dialog.setMessage(getString(R.string.toast_image_downloading));  
			dialog.show();
			
			if(imageDownloader == null){
				imageDownloader = new ImageDownloader();
			}
			
			iv.setTag(url);
			
			// The file is stored in the shared image cache directory. The callback reports only
			// when it is given a view; with a null view no message is sent and the spinner stays
			// until cancelled with back.
			imageDownloader.imageDownload(url, iv, FileCache.getInstance().getImageDir().getAbsolutePath(), this, new OnImageDownload() {
				
				@Override
				public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
					if(mimageView != null && bitmap != null){
						mimageView.setImageBitmap(bitmap);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}else if(mimageView != null && bitmap == null){
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				
			});
			
		}else if(!TextUtils.isEmpty(path)){
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The local file is decoded scaled against the screen width and height in pixels.
			iv.setImageBitmap(BitmapCompress.getSmallBitmap(path, dm.widthPixels, dm.heightPixels));
		}else{
			finish();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.image_viewer_layout);
	}
}
