/*
 * Reports whether external storage is mounted, and finds the crash-log folder, creating it if
 * needed. That folder is under the app's external files folder, or under the internal files folder
 * when that is null.
 */
package cn.sytalor.dc.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具：外部存储状态、崩溃日志目录
 */
public class FileUtil {

	/** 崩溃日志子目录名 */
	private static final String ERROR_FILE_FOLDER = "error";

	/**
	 * 外部存储（SD卡）是否已挂载可写
	 */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 崩溃日志目录：应用外部私有目录下的 error，没有外部目录时为内部 files/error；不存在时创建
	 */
	public static File getDownloadErrorFileFolder(Context context) {
		File folder = context.getExternalFilesDir(ERROR_FILE_FOLDER);
		if (folder == null) {
			folder = new File(context.getFilesDir(), ERROR_FILE_FOLDER);
		}
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
}
