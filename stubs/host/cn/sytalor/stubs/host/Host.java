/*
 * The part of the Android device that Robolectric (the host here) leaves out: a bindService call on
 * the app's own XMPPService hands the caller that service's binder, as the system does.
 */
package cn.sytalor.stubs.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.sytalor.dc.service.XMPPService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	public static void bindServices(Application app) {
		Intent intent = new Intent(app, XMPPService.class);
		XMPPService service = Robolectric.buildService(XMPPService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, XMPPService.class), service.onBind(intent));
	}
}
