/*
 * Each call uploads one file as a multipart/form-data POST on its own new thread. uploadFile
 * checks that the file exists, then toUploadFile streams the form fields, the file part and the
 * closing boundary. It reports through the single listener field: initUpload once the headers are
 * written, onUploadProcess with the running total after each chunk, and onUploadDone with a result
 * code at the end. The field is read on the upload thread, so set it before calling uploadFile.
 */
package cn.sytalor.dc.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：把一个文件以 multipart/form-data POST 到文件服务器（/fms/imagesUpload、/fms/filesUpload）。
 * <p>
 * 每次上传在一个新线程中进行，监听器的回调都在这个后台线程里（调用者自己转到 Handler）。
 * fileKey 只用来标识这次上传，原样回传给监听器；文件放在表单字段 "file" 中，其他参数为普通字段。
 * onUploadDone 的 responseCode：1 成功（message 为服务器返回的正文），2 文件不存在，3 服务器或网络错误。
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";

	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	/**
	 * Timeouts are in milliseconds: 10 s to connect, 30 s per read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private OnUploadProcessListener onUploadProcessListener;

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件
	 *
	 * @param filePath 本地文件路径
	 * @param fileKey 本次上传的标识，回传给监听器
	 * @param requestURL 上传地址
	 * @param param 随文件一起提交的表单字段，可为 null
	 */
	public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> param) {
		uploadFile(new File(filePath), fileKey, requestURL, param);
	}

	/**
	 * 上传文件，参数同 {@link #uploadFile(String, String, String, Map)}
	 */
	public void uploadFile(final File file, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		// Several uploads can run at once and share the listener, and fileKey tells their
		// callbacks apart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!file.exists()) {
					sendMessage(fileKey, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
					return;
				}
				MyLog.info(TAG, "请求的URL=" + requestURL + " 文件=" + file.getName() + " fileKey=" + fileKey);
				toUploadFile(file, fileKey, requestURL, param);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param) {
		// A random UUID as the boundary is unlikely to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(requestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Chunked mode with the default chunk size streams the body rather than buffering the
			// whole file to learn its length.
			conn.setChunkedStreamingMode(0);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// 普通表单字段
			if (param != null) {
				StringBuilder params = new StringBuilder();
				for (Map.Entry<String, String> entry : param.entrySet()) {
					// Each field part is a boundary line, Content-Disposition naming the key, a
					// text/plain header, a blank line, then the value and CRLF.
					params.append(PREFIX).append(boundary).append(LINE_END);
					params.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END);
					params.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
					params.append(LINE_END);
					params.append(entry.getValue());
					params.append(LINE_END);
				}
				dos.write(params.toString().getBytes(CHARSET));
			}

			// 文件字段
			StringBuilder head = new StringBuilder();
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName())
					.append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END);
			head.append(LINE_END);
			dos.write(head.toString().getBytes(CHARSET));

			// The size goes to initUpload before any file bytes are sent.
			int fileSize = (int) file.length();
			if (onUploadProcessListener != null) {
				onUploadProcessListener.initUpload(fileKey, fileSize);
			}

			InputStream is = new FileInputStream(file);
			int curLen = 0;
			try {
				byte[] bytes = new byte[4096];
				int len;
				// Progress follows each read, e.g. a 10000-byte file usually reports 4096, 8192
				// and 10000.
				while ((len = is.read(bytes)) != -1) {
					curLen += len;
					dos.write(bytes, 0, len);
					if (onUploadProcessListener != null) {
						onUploadProcessListener.onUploadProcess(fileKey, curLen);
					}
				}
			} finally {
				is.close();
			}
			dos.write(LINE_END.getBytes(CHARSET));
			// A CRLF ends the file data, then "--boundary--" marks the last part as
			// multipart/form-data requires.
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// Waits for the reply after the body is closed. Only 200 is success; other statuses
			// give code 3 with the status in the message.
			int res = conn.getResponseCode();
			MyLog.info(TAG, "response code:" + res);
			if (res == HttpURLConnection.HTTP_OK) {
				String result = readAll(conn.getInputStream());
				MyLog.info(TAG, "result : " + result);
				sendMessage(fileKey, UPLOAD_SUCCESS_CODE, result);
			} else {
				sendMessage(fileKey, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
			}
		} catch (Exception e) {
			// Any exception, including one thrown by a listener callback, is reported here as code
			// 3.
			MyLog.error(TAG, "上传失败：" + e);
			sendMessage(fileKey, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream input) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			input.close();
		}
		// Decodes the reply as UTF-8, whatever charset the response declares.
		return out.toString(CHARSET);
	}

	private void sendMessage(String fileKey, int responseCode, String responseMessage) {
		if (onUploadProcessListener != null) {
			// Without a listener the result is dropped.
			onUploadProcessListener.onUploadDone(fileKey, responseCode, responseMessage);
		}
	}

	/**
	 * 上传过程监听，回调都不在 UI 线程中
	 */
	public interface OnUploadProcessListener {

		/**
		 * 上传完成
		 *
		 * @param fileKey 上传时给的标识
		 * @param responseCode 1 成功，其他失败
		 * @param message 成功时为服务器返回的正文，失败时为原因
		 */
		void onUploadDone(String fileKey, int responseCode, String message);

		/**
		 * 上传中
		 *
		 * @param uploadSize 已上传的字节数
		 */
		void onUploadProcess(String fileKey, int uploadSize);

		/**
		 * 开始上传
		 *
		 * @param fileSize 文件字节数
		 */
		void initUpload(String fileKey, int fileSize);
	}
}
