/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity, the camera QR scanner of the ZXing
 * Android app (not on Maven Central; the camera is a device). The camera's picture is the bitmap in
 * the static field frame (set by whoever plays the camera, e.g. a test); the activity decodes it at
 * once with ZXing core's QRCodeReader and closes with RESULT_OK and the decoded text in extra
 * "result" (the extra AddFriendActivity reads), or with RESULT_CANCELED when no frame is given or it
 * holds no QR code.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	/** 摄像头当前拍到的画面 */
	public static Bitmap frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(frame);
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
					hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
