/*
 * Chooses an audio format and a video resolution in the media settings screen and checks the
 * strings written to the HoriConstants.PREFS_NAME preferences. It then builds a second settings
 * screen and checks that its spinners start on the stored values.
 */
package cn.sytalor.dc.activity.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import cn.sytalor.dc.R;

import com.ralmenix.iit.activity.setting.SettingMediaActivity;
import com.ralmenix.iit.common.HoriConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingMediaActivityTest {

	@Test
	public void audioFormatAndResolutionAreStoredAndShownAgain() {
		SettingMediaActivity settings = Robolectric.buildActivity(SettingMediaActivity.class).setup().get();
		((Spinner) settings.findViewById(R.id.audio_spinner)).setSelection(1);
		((Spinner) settings.findViewById(R.id.video_resolution_spinner)).setSelection(2);
		// Idling the main looper runs the work queued by the two selections before the preferences
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences stored = RuntimeEnvironment.getApplication()
				.getSharedPreferences(HoriConstants.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals("G.711u", stored.getString("audioFormat", null));
		assertEquals("普通", stored.getString("resolution", null));
		// videoFormat is expected in the preferences although the test selects nothing in a
		// video-format spinner.
		assertEquals("H.264", stored.getString("videoFormat", null));

		// A screen built anew has to read its initial selections back from the preferences.
		SettingMediaActivity again = Robolectric.buildActivity(SettingMediaActivity.class).setup().get();
		assertEquals("G.711u", ((Spinner) again.findViewById(R.id.audio_spinner)).getSelectedItem());
		assertEquals("普通", ((Spinner) again.findViewById(R.id.video_resolution_spinner)).getSelectedItem());
	}
}
