/*
 * Offers three independent ways to shrink images: read a file at reduced resolution, re-encode as
 * JPEG until it fits a size limit, or redraw at an exact size.
 */
package cn.sytalor.dc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：按尺寸采样读取、按质量压缩、缩放
 */
public class BitmapCompress {

	/** compressImage 压缩到的大小上限（KB） */
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 按目标宽高计算采样率读取图片，读出的图片不小于 reqWidth x reqHeight 的采样一级
	 *
	 * @return 文件不存在或不是图片时为 null
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: a 4000x3000 file with req 800x480 gives widthRatio 5 and heightRatio
		// round(6.25) = 6; the smaller, 5, is used so neither side falls below the target.
		// Unreadable bounds (-1) or a non-positive target leave the rate at 1.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// A ratio can round to 0: 1000x200 against 800x800 gives heightRatio round(0.25) = 0, and
		// this clamps it to 1.
		return inSampleSize < 1 ? 1 : inSampleSize;
	}

	/**
	 * 质量压缩：JPEG 质量从100起每次降10，直到不超过100KB（最低10），返回压缩后重新解码的新图片
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Integer division lets up to 103,423 bytes count as 100 KB. Quality stops at 10 even if
		// the output is still larger.
		while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Decoded from JPEG, so any transparency is lost; the input bitmap is not recycled here.
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 缩放到指定宽高，总是返回一张新图片（原图不变，调用者可以单独回收返回值）
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap newbmp = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(newbmp);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The source fills the whole target rectangle, so a different aspect ratio stretches the
		// image.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		return newbmp;
	}
}
