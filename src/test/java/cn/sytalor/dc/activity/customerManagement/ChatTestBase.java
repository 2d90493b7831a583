package cn.sytalor.dc.activity.customerManagement;

import android.os.Looper;
import android.widget.ExpandableListView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.adapter.RosterAdapter;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.stubs.server.PlatformServer;
import cn.sytalor.stubs.server.XmppServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Logs the doctor in through the login screen and waits until the app's XMPP login has finished. */
public abstract class ChatTestBase extends PlatformTestBase {

	protected MainActivity main;
	protected ActivityController<MainActivity> mainController;
	protected ExpandableListView contacts;
	private XMPPConnection patient;

	protected MainActivity login(String account) throws Exception {
		mainController = Robolectric.buildActivity(MainActivity.class, login(account, "123456")).setup();
		main = mainController.get();
		// the first login succeeds: a failed one would wait for the reconnect alarm
		waitForXmppLogin(25);
		return main;
	}

	/**
	 * Waits until the app's XMPP login has run; a login that fails is tried again only by the reconnect
	 * alarm, 30 s later.
	 */
	protected void waitForXmppLogin(int seconds) throws Exception {
		final Field state = XMPPService.class.getDeclaredField("mConnectedState");
		state.setAccessible(true);
		// the service reports success only when the whole login (roster, rooms) has run
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return main.isConnected() && state.getInt(main.getXMPPService()) == 0;
			}
		}, seconds);
	}

	/** Opens the customer tab's contacts page and waits for the roster. */
	protected RosterAdapter openContacts() throws Exception {
		main.findViewById(R.id.navbar_customer_management_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragment_title_bar_right_button_id).performClick();
		contacts = (ExpandableListView) main.findViewById(R.id.roster_tree_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups().containsKey("我的客户");
			}
		});
		return (RosterAdapter) contacts.getExpandableListAdapter();
	}

	/** Opens the chat with a customer from the contacts page, as the doctor does. */
	protected ChatActivity openChat(String alias) throws Exception {
		RosterAdapter roster = openContacts();
		int group = 0;
		while (!"我的客户".equals(roster.getGroup(group).getGroupName())) {
			group++;
		}
		contacts.expandGroup(group);
		int child = 0;
		while (!alias.equals(roster.getChild(group, child).getAlias())) {
			child++;
		}
		contacts.performItemClick(null, contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return Robolectric.buildActivity(ChatActivity.class, waitForNextActivity(main)).setup().get();
	}

	/** The contacts page as it shows now: each roster group with its members' names, sorted. */
	protected TreeMap<String, List<String>> groups() {
		TreeMap<String, List<String>> groups = new TreeMap<String, List<String>>();
		RosterAdapter roster = (RosterAdapter) contacts.getExpandableListAdapter();
		for (int g = 0; roster != null && g < roster.getGroupCount(); g++) {
			List<String> names = new ArrayList<String>();
			for (int c = 0; c < roster.getChildrenCount(g); c++) {
				names.add(roster.getChild(g, c).getAlias());
			}
			Collections.sort(names);
			groups.put(roster.getGroup(g).getGroupName(), names);
		}
		return groups;
	}

	/** A patient's own client (Smack), logged in to the XMPP server replacement. */
	protected XMPPConnection patient(String account) throws Exception {
		return patient(account, "test");
	}

	/** A client of the account logged in with the given resource. */
	protected XMPPConnection patient(String account, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(PlatformServer.HOST, server.getXmppServer().getPort());
		config.setSelfSignedCertificateEnabled(true);
		config.setReconnectionAllowed(false);
		patient = new XMPPConnection(config);
		patient.connect();
		patient.login(account, "123456", resource);
		return patient;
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
