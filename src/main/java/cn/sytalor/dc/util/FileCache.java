/*
 * Keeps app files in four subfolders of one root. The root is the app's external files folder, or
 * the internal files folder when that returns null. getInstance builds the single object on first
 * use, which fixes the folder paths, but each folder is only created when a method passes it
 * through ensureDir. The Generate methods only build paths. putImage and putAvatar write JPEG at
 * quality 100 through writeJpeg, and saveObject and readObject store Java-serialized objects with
 * the key as the file name.
 */
package cn.sytalor.dc.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sytalor.dc.app.DoctorClientApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * 本地文件缓存：图片、语音、头像和序列化对象。
 * <p>
 * 根目录为应用的外部私有目录（getExternalFilesDir），不可用时为应用内部 files 目录，下面分
 * images / voices / avatars / objects 四个子目录。
 */
public class FileCache {

	private static final String TAG = "FileCache";

	private static FileCache instance;

	private final File imageDir;
	private final File voiceDir;
	private final File avatarDir;
	private final File objectDir;

	private FileCache(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		imageDir = new File(root, "images");
		voiceDir = new File(root, "voices");
		avatarDir = new File(root, "avatars");
		objectDir = new File(root, "objects");
	}

	/**
	 * synchronized keeps two threads from each building an instance on first use.
	 */
	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache(DoctorClientApplication.getInstance());
		}
		return instance;
	}

	private static File ensureDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Millisecond time plus the first 8 hex digits of a random UUID, e.g. "<millis>_3f9a0c12.jpg",
	 * so names made in the same millisecond still differ.
	 */
	private static String uniqueName(String suffix) {
		return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + suffix;
	}

	public File getImageDir() {
		return ensureDir(imageDir);
	}

	/**
	 * 图片缓存目录下的文件，与 GenerateImageFile(name) 的路径相同
	 */
	public File getImageFile(String name) {
		return new File(getImageDir(), name);
	}

	/**
	 * 在图片目录中生成一个文件路径（不创建文件），name 为 null 时取唯一的 .jpg 文件名
	 */
	public File GenerateImageFile(String name) {
		return new File(getImageDir(), name != null ? name : uniqueName(".jpg"));
	}

	/**
	 * 在语音目录中生成一个文件路径（不创建文件），name 为 null 时取唯一的 .amr 文件名
	 */
	public File GenerateVoiceFile(String name) {
		return new File(ensureDir(voiceDir), name != null ? name : uniqueName(".amr"));
	}

	/**
	 * 把图片以 JPEG 写入图片目录
	 */
	public File putImage(String name, Bitmap bitmap) {
		return writeJpeg(new File(getImageDir(), name), bitmap);
	}

	/**
	 * 把头像以 JPEG 写入头像目录
	 */
	public File putAvatar(String name, Bitmap bitmap) {
		return writeJpeg(new File(ensureDir(avatarDir), name), bitmap);
	}

	private File writeJpeg(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		// ok ends true only when compress succeeds and flush and close throw nothing; any other
		// outcome deletes the partly written file.
		boolean ok = false;
		try {
			out = new FileOutputStream(file);
			ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			ok = false;
			MyLog.error(TAG, "写入图片失败：" + file + " " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		// The File is returned even after delete, so callers should check exists() before use.
		if (!ok) {
			file.delete();
		}
		return file;
	}

	/**
	 * 以 key 为文件名保存序列化对象
	 */
	public void saveObject(Serializable object, String key) {
		ObjectOutputStream out = null;
		try {
			// The key is the file name, and a file already saved under that key is overwritten.
			out = new ObjectOutputStream(new FileOutputStream(new File(ensureDir(objectDir), key)));
			out.writeObject(object);
			out.flush();
		} catch (IOException e) {
			MyLog.error(TAG, "保存对象失败：" + key + " " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取 key 对应的对象，不存在或读取失败时为 null
	 */
	public Object readObject(String key) {
		// The folder is not created here: if it is missing, the file is missing too and null is
		// returned.
		File file = new File(objectDir, key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			MyLog.error(TAG, "读取对象失败：" + key + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
