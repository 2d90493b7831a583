/*
 * Collects crash files from the external crash folder, when storage is available, and from the
 * app's files directory, then uploads each one to the file server URL from
 * DoctorClientApplication. One listener handles every upload result: a response code of 1 deletes
 * the file, and anything else keeps it for a later call.
 */
package cn.sytalor.dc.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.sytalor.dc.util.FileUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.UploadUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 崩溃日志服务：把 MyErrorHandler 写下的崩溃文件（*.txt，外部存储的崩溃目录或内部 files 目录中）
 * 上传到文件服务器（/fms/filesUpload），上传成功的文件删除。
 */
public class MyService extends Service {

	private static final String TAG = "MyService";

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}

	/**
	 * 上传所有崩溃日志文件，上传在后台线程中进行
	 */
	public void sendErrorFile2Server(Context context) {
		List<File> errorFiles = new ArrayList<File>();
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(MyErrorHandler.ERROR_FILE_EXTENSION);
			}
		};
		if (FileUtil.isSDCardAvailable()) {
			// listFiles may return null for a missing or unreadable folder; addFiles skips that
			// case.
			addFiles(errorFiles, FileUtil.getDownloadErrorFileFolder(context).listFiles(filter));
		}
		// 外部存储不可用时 MyErrorHandler 写在应用内部 files 目录
		addFiles(errorFiles, context.getFilesDir().listFiles(filter));

		// Nothing to send, so no uploader is created.
		if (errorFiles.isEmpty()) {
			return;
		}
		String url = DoctorClientApplication.getInstance().getFilesUplodUrl();
		UploadUtil uploadUtil = new UploadUtil();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadDone(String fileKey, int responseCode, String message) {
				if (responseCode == 1) {
					MyLog.info(TAG, "崩溃日志已上传：" + fileKey);
					new File(fileKey).delete();
				} else {
					MyLog.warn(TAG, "崩溃日志上传失败：" + fileKey + " " + message);
				}
			}

			@Override
			public void onUploadProcess(String fileKey, int uploadSize) {
			}

			@Override
			public void initUpload(String fileKey, int fileSize) {
			}
		});
		for (File file : errorFiles) {
			// The absolute path is the file key, which lets onUploadDone find and delete the same
			// file.
			uploadUtil.uploadFile(file, file.getAbsolutePath(), url, null);
		}
	}

	private static void addFiles(List<File> list, File[] files) {
		if (files != null) {
			for (File file : files) {
				list.add(file);
			}
		}
	}
}
