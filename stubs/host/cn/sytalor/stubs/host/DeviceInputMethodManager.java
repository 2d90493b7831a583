/*
 * The device's input method manager: Robolectric's own shadow, but a request to hide the soft keyboard
 * when none is shown answers false (nothing was hidden), as the system's does; Robolectric's answers
 * true. The chat screen opens its face and more panels on that answer. Registered for every run in
 * robolectric.properties.
 */
package cn.sytalor.stubs.host;

import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@Implements(InputMethodManager.class)
public class DeviceInputMethodManager extends ShadowInputMethodManager {

	@Implementation
	@Override
	protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
		boolean shown = isSoftInputVisible();
		super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
		return shown;
	}
}
