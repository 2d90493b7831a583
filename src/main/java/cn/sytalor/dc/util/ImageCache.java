/*
 * A two-level bitmap cache keyed by cache name plus URL. Memory is an LruCache counted in KB, and
 * disk holds PNG files under the external cache folder or the internal one. getCache tries memory,
 * then disk, copying disk hits into memory; put writes both levels.
 */
package cn.sytalor.dc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载图片的两级缓存（内存 + 磁盘），按缓存名分开存放（"headImage" 头像、"generalImage" 普通图片）。
 * <p>
 * 磁盘目录为应用的外部缓存目录（getExternalCacheDir），不可用时为内部 cache 目录，下面每个缓存名一个子目录，
 * 文件名由图片地址算出。
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private static ImageCache instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final File root;

	private ImageCache(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		root = dir;
		// One eighth of the heap limit in KB, the unit sizeOf uses; e.g. a 64 MB limit gives 8192
		// KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times rows, in KB to match the limit.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			// Only the application context is used, so the singleton keeps no Activity.
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 取缓存的图片：先查内存，再查磁盘（读到后放进内存）；都没有时为 null
	 */
	public Bitmap getCache(String cacheName, String url) {
		if (url == null) {
			return null;
		}
		String key = cacheName + "/" + url;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		File file = getFile(cacheName, url);
		if (!file.exists()) {
			return null;
		}
		// An undecodable file gives null, which is returned without caching.
		bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * 存入下载的图片：放进内存，并以 PNG 写入该缓存名的磁盘目录
	 */
	public void put(String cacheName, String url, Bitmap bitmap) {
		memoryCache.put(cacheName + "/" + url, bitmap);
		File file = getFile(cacheName, url);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			MyLog.error(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MyLog.error(TAG, e);
				}
			}
		}
	}

	private File getFile(String cacheName, String url) {
		// The name is the URL's hash in hex plus its length, so one URL always maps to the same
		// file.
		return new File(new File(root, cacheName), Integer.toHexString(url.hashCode()) + "_" + url.length());
	}
}
