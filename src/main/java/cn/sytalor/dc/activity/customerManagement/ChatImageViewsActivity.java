/*
 * Starts the camera when the "type" extra is "0" and the gallery picker for any other value, as
 * soon as the screen opens. It then shows a downscaled preview of the image. Tapping the title
 * bar's send text returns the image's file path and the request code of the source used as "id".
 * Any result that is not OK closes the screen.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.widget.DragImageView;

public class ChatImageViewsActivity extends BaseActivity{
	String imagePath;
	OneTextTitleBar titleBar;
	DragImageView iv;
	String type;
	/**
	 * File name made from the current time in milliseconds plus ".jpg", used for the camera shot.
	 */
	String temp;
	/**
	 * These request codes are also returned to the caller as the "id" extra.
	 */
	int cameraCode = 1;
	int galleryCode = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		setTitle("图片预览");
		initViews();
	}

	private void initViews() {
		iv=(DragImageView) findViewById(R.id.image);
		// titleBar is the instance built in createTitleBar.
		titleBar.setText("发送");
		type=getIntent().getStringExtra("type");
		if (type.equals("0")) {
			temp = System.currentTimeMillis() + ".jpg";
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		    // The camera writes the full-size photo into the cache file named by temp, which
		    // onActivityResult reads back.
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileCache.getInstance().GenerateImageFile(temp)));
			startActivityForResult(intent, cameraCode);
		}
		else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, galleryCode);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.view_right_layout_text:
			// Both branches return the same extras except "id"; imagePath is null if no image has
			// loaded yet.
			if (type.equals("0")) {
				Intent intent= getIntent();
				intent.putExtra("imagePath", imagePath);
				intent.putExtra("id", cameraCode);
				setResult(RESULT_OK, intent);
				finish();
			}
			else {
				Intent intent= getIntent();
				intent.putExtra("imagePath", imagePath);
				intent.putExtra("id", galleryCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled capture or pick closes the preview instead of showing an empty screen.
		if (resultCode==RESULT_OK) {
			if (cameraCode==requestCode) {
				DisplayMetrics dm = getResources().getDisplayMetrics();  
	            // Decodes a copy scaled to the screen size for display only; the returned path
	            // still points to the full file.
	            Bitmap smallBmp = BitmapCompress.getSmallBitmap(FileCache.getInstance().getImageFile(temp).getAbsolutePath(), dm.widthPixels, dm.heightPixels);
	            imagePath=FileCache.getInstance().getImageFile(temp).getAbsolutePath();
				iv.setImageBitmap(smallBmp);
			}
			else if (galleryCode==requestCode) {
				Uri uri = intent.getData();
				ContentResolver cr = this.getContentResolver();
				String[] proj = { MediaStore.Images.Media.DATA }; 
				// Resolves the gallery URI to a file path through the media DATA column; if the
				// query gives no cursor, nothing is shown and imagePath stays null.
				Cursor cursor = cr.query(uri, proj, null, null, null); 
			    if (cursor != null) {
			    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
			    	cursor.moveToFirst(); 
			    	String selectFilename = cursor.getString(column_index); 
			    	cursor.close();
			    	DisplayMetrics dm = getResources().getDisplayMetrics();  
		            Bitmap smallBmp = BitmapCompress.getSmallBitmap(selectFilename, dm.widthPixels, dm.heightPixels);
		            imagePath=selectFilename;
					iv.setImageBitmap(smallBmp);
			    }
			}
		}
		else {
			finish();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.image_viewer_layout);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar=new OneTextTitleBar();
		return titleBar;
	}

}
