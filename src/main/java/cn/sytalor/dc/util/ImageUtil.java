/*
 * Renders text as a QR code bitmap of the given size with ZXing's QRCodeWriter, using UTF-8.
 */
package cn.sytalor.dc.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：生成二维码（ZXing core）。
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * 把文字编码成二维码图片（UTF-8，黑色码点、白色底），宽高为width×height像素。
	 * 生成失败时返回null。
	 */
	public static Bitmap createQRImage(String text, int width, int height) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			// A WriterException is logged and the method returns null.
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			MyLog.error(TAG, "createQRImage: " + e.getMessage());
			return null;
		}
		// Row-major pixels at index y * width + x, e.g. width 200 puts (3, 2) at 403; set modules
		// become opaque black, the rest opaque white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Stride is width because each row fills width entries of pixels.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
