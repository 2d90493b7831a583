/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity, the camera QR scanner of the ZXing
 * Android app (not on Maven Central; the camera is a device). It scans nothing: it closes at once,
 * with RESULT_OK and extra "result" when it was given a scanned text in extra "result", else with
 * RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("result");
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
