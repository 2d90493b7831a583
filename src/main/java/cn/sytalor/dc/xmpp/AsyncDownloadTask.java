/*
 * Background task that downloads the media referenced by a chat message's body into a cache file,
 * then hands the message back to a listener on the UI thread. The constructor reads the message's
 * "type" property to choose the URL and the target file. doInBackground skips the network when
 * that file already exists, and onPostExecute notifies the listener however the download ended.
 * The execute parameters are ignored.
 */
package cn.sytalor.dc.xmpp;

import android.os.AsyncTask;
import android.util.Log;

import cn.sytalor.dc.util.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.packet.Message;

public class AsyncDownloadTask extends AsyncTask<String, Void, Message> {
	public static final String TAG = "AsyncDownloadTask";

	private Message msg;
	private String url;
	private OnDownloadFinishListener onDownloadFinishListener;
	private File file;

	/**
	 * 文件下载类，type 属性 1 为语音文件，2 为图片文件
	 * 
	 * @param message
	 *            消息对象
	 */
	public AsyncDownloadTask(Message message) {
		msg = message;
		int type = 0 ;
		// A missing property leaves type at 0, so url and file stay null and doInBackground does
		// nothing; a non-numeric value throws NumberFormatException here.
		if(msg.getProperty("type")!=null){
			type = Integer.parseInt((msg.getProperty("type")).toString());
		}
		
		if (type == 1) {
			url = msg.getBody();
			// For voice, the URL is the text before the first semicolon, or the whole body if
			// there is none; for example "a/b.amr;3" becomes "a/b.amr".
			if (url.indexOf(";") != -1) {
				url = url.substring(0, url.indexOf(";"));
			}
			file = FileCache.getInstance().GenerateVoiceFile(getFileName());
		} else if (type == 2) {
			// For images, the URL is the second semicolon-separated field, so "t;a/b.jpg" gives
			// "a/b.jpg"; a body with no semicolon throws ArrayIndexOutOfBoundsException.
			url = msg.getBody().split(";")[1];
			file = FileCache.getInstance().GenerateImageFile(getFileName());
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Message doInBackground(String... params) {
		if (url != null) {
			try {
				// The cache doubles as a completion check: any existing file with this name skips
				// the download.
				if (file.exists()) {
					return msg;
				}
				URL u = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) u .openConnection();
				Log.d(TAG, "文件大小：" + connection.getContentLength());
				InputStream input = connection.getInputStream();
				
				OutputStream output;
				try {
					// If the output file cannot be opened, the stream and connection are closed
					// before rethrowing to the outer catch.
					output = new FileOutputStream(file);
				} catch (Exception e) {
					input.close();
					connection.disconnect();
					throw e;
				}

				try {
					byte[] buffer = new byte[4096];
					int n = input.read(buffer);
					while (n != -1) {
						output.write(buffer, 0, n);
						n = input.read(buffer);
						// Logs every read that does not fill the buffer, including the final -1.
						if(n != buffer.length ){
							Log.d(TAG, "读取文件快大小：" + String.valueOf(n) );
						}
					}
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
					// A copy failure removes the partial file, so a later run does not find it and
					// treat it as cached.
					file.delete();
				} finally {
					try {
						output.close();
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The same message is returned whether the download succeeded, failed or was skipped, so
		// the listener cannot tell the outcome from this value.
		return msg;
	}

	@Override
	protected void onPostExecute(Message voice) {
		Log.d("文件下载结束", String.valueOf(url));
		if(onDownloadFinishListener != null ){
			onDownloadFinishListener.onFinish(this, voice);
		}
		super.onPostExecute(voice);
	}

	/**
	 * 获取文件名称
	 * 
	 * @return
	 */
	private String getFileName() {
		// Takes the text after the last slash; a URL without a slash yields the whole URL.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public OnDownloadFinishListener getOnDownloadFinishListener() {
		return onDownloadFinishListener;
	}

	public void setOnDownloadFinishListener(OnDownloadFinishListener onDownloadFinishListener) {
		this.onDownloadFinishListener = onDownloadFinishListener;
	}

	public interface OnDownloadFinishListener {
		void onFinish(AsyncDownloadTask task, Message voice);
	}

	public File getFile() {
		return file;
	}

}
