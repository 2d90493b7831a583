/*
 * Runs the same download flow as the message-based task, but from a stored log record. The
 * record's type selects voice handling (1 or 7) or image handling (2), and its message string
 * supplies the URL and is also the value handed back. Bytes go to a ".tmp" sibling that is renamed
 * to the cache name only after a complete copy. Because an existing cache file skips the download,
 * only finished downloads count as cached. The listener receives the original string together with
 * the record.
 */
package cn.sytalor.dc.xmpp;

import android.os.AsyncTask;
import android.util.Log;

import cn.sytalor.dc.platform.bean.Logs;
import cn.sytalor.dc.util.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncDownloadTaskString extends AsyncTask<String, Void, String> {
	public static final String TAG = "AsyncDownloadTask";

	private String msg;
	private String url;
	private OnDownloadFinishListenerString onDownloadFinishListener;
	private File file;
	private Logs logs;
	/**
	 * 文件下载类，type 为 1 或 7 时是语音文件，2 时是图片文件
	 * 
	 * @param logs2
	 *            消息记录
	 */
	public AsyncDownloadTaskString(Logs logs2) {
		msg = logs2.getMessage();
		// getType must parse as an integer; a type other than 1, 7 or 2 leaves url null, and the
		// task becomes a no-op.
		int type = Integer.parseInt(logs2.getType());
		logs= logs2;
		// Types 1 and 7 are handled identically: the URL is the text before the first semicolon,
		// or the whole message.
		if (type == 1) {
			url = msg;
			if (url.indexOf(";") != -1) {
				url = url.substring(0, url.indexOf(";"));
			}
			file = FileCache.getInstance().GenerateVoiceFile(getFileName());
		}else if (type == 7) {
			url = msg;
			if (url.indexOf(";") != -1) {
				url = url.substring(0, url.indexOf(";"));
			}
			file = FileCache.getInstance().GenerateVoiceFile(getFileName());
		} else if (type == 2) {
			// As with the image case, the URL is the second semicolon field; a message without a
			// semicolon throws here.
			url = msg.split(";")[1];
			file = FileCache.getInstance().GenerateImageFile(getFileName());
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		if (url != null) {
			HttpURLConnection connection = null;
			try {
				if (file.exists()) {
					return msg;
				}
				URL u = new URL(url);
				connection = (HttpURLConnection) u .openConnection();
				Log.d(TAG, "文件大小：" + connection.getContentLength());
				InputStream input = connection.getInputStream();
				
				// The target name only ever receives a fully copied file, because the rename below
				// happens only after a successful copy.
				File temp = new File(file.getPath() + ".tmp");
				boolean complete = false;
				OutputStream output;
				try {
					output = new FileOutputStream(temp);
				} catch (Exception e) {
					input.close();
					throw e;
				}

				try {
					byte[] buffer = new byte[4096];
					int n = input.read(buffer);
					while (n != -1) {
						output.write(buffer, 0, n);
						n = input.read(buffer);
						if(n != buffer.length ){
							Log.d(TAG, "读取文件快大小：" + String.valueOf(n) );
						}
					}
					output.flush();
					complete = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						output.close();
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Short-circuiting means the rename is attempted only after a complete copy, and
				// the temp file is removed when either the copy or the rename fails.
				if (!complete || !temp.renameTo(file)) {
					temp.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection is null when the method returned early from the cache check or
				// when opening the URL threw; otherwise it is released on both success and
				// failure.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// Returns the original message string, not a path; getFile gives the target location.
		return msg;
	}

	@Override
	protected void onPostExecute(String voice) {
		Log.d("文件下载结束", String.valueOf(url));
		if(onDownloadFinishListener != null ){
			// The log record is passed along so the listener can match the result to its record.
			onDownloadFinishListener.onFinish(this, voice,logs);
		}
		super.onPostExecute(voice);
	}

	/**
	 * 获取文件名称
	 * 
	 * @return
	 */
	private String getFileName() {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public OnDownloadFinishListenerString getOnDownloadFinishListener() {
		return onDownloadFinishListener;
	}

	public void setOnDownloadFinishListener(OnDownloadFinishListenerString onDownloadFinishListener) {
		this.onDownloadFinishListener = onDownloadFinishListener;
	}

	public interface OnDownloadFinishListenerString {
		void onFinish(AsyncDownloadTaskString task, String voice,Logs logs2);
	}

	public File getFile() {
		return file;
	}

}
