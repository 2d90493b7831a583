/*
 * Keeps one instance holding a three-thread pool, a memory cache measured in KB and a weak map
 * from each ImageView to its latest request key. displayImage folds the current settings into that
 * key and answers from memory when it can. Otherwise load runs on the pool: it downloads or
 * locates the file, decodes with sampling and scaling, then rounds the corners. The result is
 * posted to the main thread, where deliver drops it if the view has since asked for another key.
 * http addresses need setImageSubDirInSDCard first; without a directory those loads end in the
 * catch and deliver null.
 */
package cn.sytalor.dc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载（共享的一个实例）：网络图片（http/https）先下载到缓存目录再读取，本地图片（路径或 file://）直接读取；
 * 读出的图片按最大宽高压缩、按需加圆角，放入内存缓存。
 * <p>
 * 加载完成后在主线程：setBitmapShow(true) 时显示到 ImageView（该 View 期间没有换成别的地址才显示），
 * 然后通知当前设置的监听器 bitmap(Bitmap, View)，加载失败时 bitmap 为 null。
 * 设置项和监听器都属于这个共享实例，后设置的覆盖先设置的。
 */
public class FDImageLoader {

	private static final String TAG = FDConstants.LOG_KEY;

	private static FDImageLoader instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most three loads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Limit in KB, an eighth of the heap ceiling: 8192 KB when maxMemory is 64 MB.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	/** 每个 ImageView 最近一次要显示的地址 */
	private final Map<ImageView, String> viewUris = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private File imageDir;
	private int upperLimitPix;
	/**
	 * Read when a result is delivered, not when it was requested; the same holds for listener.
	 */
	private boolean bitmapShow = true;
	private int round;
	private FDImageLoaderListener listener;

	private FDImageLoader(Context context) {
		this.context = context.getApplicationContext();
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Same KB unit as the limit; a 100x100 ARGB_8888 bitmap counts as 40000 / 1024 =
				// 39.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * synchronized so two first calls at once still share one instance; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized FDImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new FDImageLoader(context);
		}
		return instance;
	}

	/**
	 * 网络图片的缓存目录（相对路径），放在应用的外部私有目录下，没有外部目录时放在内部 files 目录下
	 */
	public void setImageSubDirInSDCard(String subDir) {
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		imageDir = new File(root, subDir);
	}

	/**
	 * 图片最大宽高（像素），超过时等比缩小；0 表示不限制
	 */
	public void setImageUpperLimitPix(int pix) {
		this.upperLimitPix = pix;
	}

	/**
	 * 加载完成后是否显示到 ImageView
	 */
	public void setBitmapShow(boolean show) {
		this.bitmapShow = show;
	}

	/**
	 * 圆角半径（像素），0 为直角
	 */
	public void setRound(int px) {
		this.round = px;
	}

	public void setFDImageLoaderListener(FDImageLoaderListener listener) {
		this.listener = listener;
	}

	/**
	 * 加载 uri（http 地址、本地路径或 file:// 路径）到 imageView
	 */
	public void displayImage(final String uri, final ImageView imageView) {
		// Settings are copied now, so changing them later does not affect loads already queued.
		final int limit = upperLimitPix;
		final int corner = round;
		final File dir = imageDir;
		// Limit and radius are part of the key, so one address loaded with radius 0 and with
		// radius 8 gives two cache entries.
		final String key = uri + "_" + limit + "_" + corner;

		// Recorded before any lookup, so an older, slower request for this view is ignored by
		// deliver.
		viewUris.put(imageView, key);

		Bitmap cached = memoryCache.get(key);
		// A recycled bitmap cannot be drawn, so it counts as a miss and is loaded again.
		if (cached != null && !cached.isRecycled()) {
			// A hit is delivered at once on the calling thread, without going through mainHandler.
			deliver(key, cached, imageView);
			return;
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(uri, dir, limit, corner);
				} catch (Exception e) {
					MyLog.error(TAG, "图片加载失败：" + uri + " " + e);
				}
				// Failures are not cached, so the next request for the key tries again.
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				// The view and the listener are touched on the main thread, hence the post.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(key, result, imageView);
					}
				});
			}
		});
	}

	private void deliver(String key, Bitmap bitmap, ImageView imageView) {
		// 这个 View 已经改为显示别的图片（列表复用），不再处理
		if (!key.equals(viewUris.get(imageView))) {
			return;
		}
		if (bitmapShow && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		// The listener also fires with null on failure and on cache hits, even when bitmapShow is
		// false.
		if (listener != null) {
			listener.bitmap(bitmap, imageView);
		}
	}

	private Bitmap load(String uri, File dir, int limit, int corner) throws Exception {
		File file;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			file = download(uri, dir);
		} else if (uri.startsWith("file://")) {
			file = new File(uri.substring("file://".length()));
		} else {
			file = new File(uri);
		}
		// download returns null on a non-200 reply; a missing local file also ends here with null.
		if (file == null || !file.exists()) {
			return null;
		}

		Bitmap bitmap = decode(file.getAbsolutePath(), limit);
		if (bitmap != null && corner > 0) {
			Bitmap rounded = toRoundCorner(bitmap, corner);
			// The square bitmap is recycled because only the rounded copy is kept and cached.
			bitmap.recycle();
			bitmap = rounded;
		}
		return bitmap;
	}

	/**
	 * 下载到缓存目录，已下载过的直接用
	 */
	private File download(String url, File dir) throws Exception {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name comes from the address's hash and length, so the same address maps to the same
		// file across runs.
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		// A zero-length file counts as absent and is downloaded again.
		if (file.exists() && file.length() > 0) {
			return file;
		}

		// The thread id keeps two workers fetching one address from writing the same temp file;
		// the finished file is renamed into place.
		File temp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(FDConstants.CONNECTION_TIMEOUT);
		conn.setReadTimeout(FDConstants.CONNECTION_TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.warn(TAG, "下载图片失败：" + url + " code=" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		temp.renameTo(file);
		return file;
	}

	/**
	 * 按最大宽高采样读取，仍超出时等比缩小到最大宽高以内
	 */
	private Bitmap decode(String path, int limit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}

		int sampleSize = 1;
		if (limit > 0) {
			// Doubles sampleSize while both halved sides stay at or above limit. Example: 1000x800
			// with limit 100 stops at 8, decoding about 125x100.
			while (width / (sampleSize * 2) >= limit && height / (sampleSize * 2) >= limit) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || limit <= 0) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Continuing the example: width 125 exceeds 100, scale = min(0.8, 1.0) = 0.8, giving
		// 100x80.
		if (w > limit || h > limit) {
			float scale = Math.min((float) limit / w, (float) limit / h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap may return the same object when no change is needed; recycling it
			// then would destroy the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	private Bitmap toRoundCorner(Bitmap bitmap, int roundPx) {
		// ARGB_8888 so the cut-away corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the image's pixels only where the black rounded rectangle was drawn;
		// everything outside stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
