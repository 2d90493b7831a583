/*
 * Checks that the quick QR dialog and the My Code screen both encode the same account text. The
 * expected text joins a fixed prefix with the account, the name and the mobile number stored at
 * login. decode turns each image's pixels into a ZXing binary bitmap and reads it as UTF-8.
 * findImage locates the dialog's image by walking its view tree.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest extends PersonalCenterTestBase {

	private static String decode(ImageView image) throws Exception {
		// The image must hold a BitmapDrawable; any other drawable type fails the cast and so
		// fails the test.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The stride equals the width, so the pixels fill the array row after row with no gaps.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// HybridBinarizer reduces the luminance to black and white before QRCodeReader decodes it.
		// decode throws if no code is found, which fails the test.
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		// The character set hint makes the reader treat the payload as UTF-8, so the Chinese name
		// is compared correctly.
		return new QRCodeReader().decode(binary,
				Collections.singletonMap(com.google.zxing.DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
	}

	@Test
	public void qrDialogAndMyCodeDecodeToTheDoctorsAccountText() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		// The mobile number is read from preferences, so the expected text follows whatever value
		// the login stored.
		String expected = "sytalor:u:doc1001/n:张明/p:" + SharedPreferenceUtil.getString("MOBILE", "");

		main.findViewById(R.id.qr_code).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(expected, decode(findImage(dialog.getWindow().getDecorView())));

		main.findViewById(R.id.personal_invite_friends).performClick();
		MyCodeActivity code = Robolectric.buildActivity(MyCodeActivity.class, waitForNextActivity(main)).setup().get();
		assertEquals(expected, decode((ImageView) code.findViewById(R.id.image_code_id)));
	}

	/** The dialog's only ImageView (it is created in code, without an id). */
	private static ImageView findImage(android.view.View view) {
		// Searches depth first and returns the first ImageView met in child order, or null when
		// the subtree has none.
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView found = findImage(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
