package cn.sytalor.dc.activity.customerManagement;


import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.stubs.server.XmppServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Logs the doctor in through the login screen and waits for the app's XMPP login. */
public abstract class ChatTestBase extends PlatformTestBase {

	protected MainActivity main;
	private XMPPConnection patient;

	protected MainActivity login(String account) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, login(account, "123456")).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.isConnected();
			}
		});
		return main;
	}

	/** A patient's own client (Smack), logged in to the XMPP server replacement. */
	protected XMPPConnection patient(String account) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(XmppServerHost(), server.getXmppServer().getPort());
		config.setSelfSignedCertificateEnabled(true);
		config.setReconnectionAllowed(false);
		patient = new XMPPConnection(config);
		patient.connect();
		patient.login(account, "123456", "test");
		return patient;
	}

	private static String XmppServerHost() {
		return cn.sytalor.stubs.server.PlatformServer.HOST;
	}

	protected static String jid(String account) {
		return account + "@" + XmppServer.DOMAIN;
	}

	@After
	public void disconnectPatient() {
		if (patient != null) {
			patient.disconnect();
		}
	}
}
