/*
 * Requests a screenshot from a separate service and saves bitmaps into the shared media store.
 * takeScreenshot binds the service by explicit component name, sends it a message with what 1 and
 * a reply Messenger, and hands the Bitmap in the reply's obj to the caller's callback before
 * unbinding. mScreenshotConnection, guarded by mScreenshotLock, marks the one request in flight; a
 * 10-second timeout unbinds it if no reply arrives, and late replies are then dropped. saveBitmap
 * is independent: it registers a PNG entry in MediaStore, streams the bitmap into it and records
 * its size.
 */
package com.ralmenix.iit.base;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShot {

	public static final String TAG = "ScreenShotUtils";
	
	private Context mContext;
	/**
	 * Created in the constructor, so it uses the constructing thread's Looper; that thread must
	 * have one, and both the timeout and the reply handling run there.
	 */
	private Handler mHandler;

	

	public ScreenShot(Context ctx) {
		mContext = ctx;
		mHandler = new Handler();
	}
	
	
	public interface ScreenShotCallback {
		public void onScreenshotCompleted(Bitmap screenBitmap);
	}

	final Object mScreenshotLock = new Object();
	/**
	 * Non-null while a request is pending; reset to null on reply or timeout so the next
	 * takeScreenshot can proceed.
	 */
	ServiceConnection mScreenshotConnection = null;

	/**
	 * Timeout path: unbinds a still-pending connection without calling the callback, so the caller
	 * hears nothing when the service does not answer in time.
	 */
	final Runnable mScreenshotTimeout = new Runnable() {
		public void run() {
			synchronized (mScreenshotLock) {
				if (mScreenshotConnection != null) {
					mContext.unbindService(mScreenshotConnection);
					mScreenshotConnection = null;
				}
			}
		}
	};
	
	/**
	 * Returns at once, dropping the new callback, if a request is already pending.
	 */
	public void takeScreenshot(final ScreenShotCallback callback) {
	    synchronized (mScreenshotLock) {
            if (mScreenshotConnection != null) {
                return;
            }
            ComponentName cn = new ComponentName("com.ralmenix.iit.screenshot",
                    "com.ralmenix.iit.screenshot.TakeScreenshotService");
            Intent intent = new Intent();
            intent.setComponent(cn);
            ServiceConnection conn = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    synchronized (mScreenshotLock) {
                        // Skips a connection that has already been cleared or replaced, for
                        // example when the timeout fired before the service connected.
                        if (mScreenshotConnection != this) {
                            return;
                        }
                        Messenger messenger = new Messenger(service);
                        final Message msg = Message.obtain(null, 1);
                        final ServiceConnection o = this;
                        final Handler h = new Handler(mHandler.getLooper()) {
                            public void handleMessage(Message msg) {
                                synchronized (mScreenshotLock) {
                                    // Same identity check on the reply: a reply arriving after the
                                    // timeout finds the field null and is ignored.
                                    if (mScreenshotConnection == o) {
                                        mContext.unbindService(mScreenshotConnection);
                                        mScreenshotConnection = null;
                                        // Cancels the pending timeout so it cannot later unbind a
                                        // newer request's connection.
                                        mHandler.removeCallbacks(mScreenshotTimeout);

                                        // The reply's obj must be a Bitmap; the cast fails
                                        // otherwise.
                                        Bitmap bitmap = (Bitmap) msg.obj;
                                        callback.onScreenshotCompleted(bitmap);
                                        Log.d(TAG, "抓拍完成");
                                    }
                                }
                            }
                        };
                        msg.replyTo = new Messenger(h);
                        try {
                            // If sending fails, nothing else happens here and the pending timeout
                            // later unbinds the connection.
                            messenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // If binding fails, the field stays null and no timeout is posted, so the call does
            // nothing and the callback never runs.
            if (mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                mScreenshotConnection = conn;
                mHandler.postDelayed(mScreenshotTimeout, 10000);
            }
        }
	}
	
	private static final String SCREENSHOT_FILE_NAME_TEMPLATE = "img_%s.png";
	private static final String SCREENSHOTS_DIR_NAME = "hori/img";
	/**
	 * Joined as external-storage root, then hori/img, then img_ plus a yyyy-MM-dd-HH-mm-ss
	 * timestamp and .png.
	 */
	private static final String SCREENSHOT_FILE_PATH_TEMPLATE = "%s/%s/%s";

	
	public void saveBitmap(Bitmap image) {
		// One timestamp feeds the file name and all three MediaStore date columns, so they agree.
		long mImageTime = System.currentTimeMillis();
		String imageDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
				.format(new Date(mImageTime));
		String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE,
				imageDate);
		String imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE,
				imageDir, SCREENSHOTS_DIR_NAME, imageFileName);
		
		
		ContentValues values = new ContentValues();
		
		ContentResolver resolver = mContext.getContentResolver();
		values.put(Images.Media.DATA, imageFilePath);
		values.put(Images.Media.TITLE, imageFileName);
		values.put(Images.Media.DISPLAY_NAME, imageFileName);
		values.put(Images.Media.DATE_TAKEN, mImageTime);
		values.put(Images.Media.DATE_ADDED, mImageTime);
		values.put(Images.Media.DATE_MODIFIED, mImageTime);
		values.put(Images.Media.MIME_TYPE, "image/png");
		// Inserting first yields the content Uri to write into; a null Uri ends the save with only
		// a log entry.
		Uri uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			Log.e(TAG, "insert into media store returned no uri");
			return;
		}
		
		final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/png");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		
		Intent chooserIntent = Intent.createChooser(sharingIntent, null)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		
		OutputStream out = null;
		try {
			// 通过ContentResolver把图片数据写入媒体库
			out = resolver.openOutputStream(uri);
            // PNG is lossless, so quality 100 has no effect; a false return is turned into an
            // exception to share the cleanup path below.
            if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
			Log.d(TAG, "保存抓拍图片成功");
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes the just-inserted row so a failed write leaves no empty entry behind.
			resolver.delete(uri, null, null);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Cleared so the update changes only SIZE, read from the file at the DATA path;
		// File.length gives 0 if nothing exists there.
		values.clear();
		values.put(Images.ImageColumns.SIZE, new File(imageFilePath).length());
		resolver.update(uri, values, null, null);

	}
	

}
