/*
 * Drives the team tab's member screens through the UI under Robolectric, against the server
 * replacement and member data that the base classes set up; each test starts with openFromTeamTab.
 * The member list is checked through its TeamManagerDataAdapter's beans rather than drawn rows.
 * Every change is followed by a poll until the list holds the expected names, since loads and
 * saves finish on the looper after the click returns. The on-duty test instead waits until the
 * server stops receiving requests, then reads the checkbox and panel.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.TeamManagerDataAdapter;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.platform.bean.TeamManagerMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TeamMembersTest extends TeamTestBase {

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Joins bean names with commas in adapter order, so "A,B" means A is listed first; an
		// empty adapter gives "".
		for (TeamManagerMessageBean bean : ((TeamManagerDataAdapter) list.getAdapter()).getData()) {
			sb.append(sb.length() > 0 ? "," : "").append(bean.getDcName());
		}
		return sb.toString();
	}

	/**
	 * Polls until the names match; if waitFor gives up with an AssertionError, the final
	 * assertEquals reports the expected and actual names.
	 */
	private static void waitForNames(final ListView list, final String names) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return names.equals(names(list));
				}
			});
		} catch (AssertionError e) {
			assertEquals(names, names(list));
		}
	}

	/**
	 * Position of the first bean with that name, looked up each time because positions shift as
	 * members are added or removed.
	 */
	private static int row(ListView list, String name) {
		TeamManagerDataAdapter adapter = (TeamManagerDataAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getData().size(); i++) {
			if (name.equals(adapter.getData().get(i).getDcName())) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void type(TeamManagerListItemInfoActivity info, int id, String text) {
		((EditText) info.findViewById(id)).setText(text);
	}

	@Test
	public void listAddEditAndRemoveMembers() throws Exception {
		TeamManagerListActivity team = openFromTeamTab(R.id.team_frament_management_layout_id,
				TeamManagerListActivity.class);
		final ListView list = (ListView) team.findViewById(R.id.team_info_listview);
		waitForNames(list, "刘洋,陈静");

		// add: a bad mobile is refused before anything is sent, a good one is saved
		team.findViewById(R.id.foot_layout_bg_id).performClick();
		final TeamManagerListItemInfoActivity add = open(team, TeamManagerListItemInfoActivity.class);
		type(add, R.id.edit_text_account_id, "hs2003");
		type(add, R.id.edit_text_name_id, "周丽");
		// Ten digits, one short of the eleven-digit number typed below, so the form refuses it
		// before saving.
		type(add, R.id.edit_text_phone_id, "1390000001");
		add.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// The screen staying open shows the refused form was kept for correction.
		assertFalse(add.isFinishing());
		type(add, R.id.edit_text_phone_id, "13900000013");
		add.findViewById(R.id.view_right_layout_text).performClick();
		// The add screen finishing is the sign the save went through; the list is checked only
		// afterwards.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The new member is expected at the head of the list, before the two existing ones.
		waitForNames(list, "周丽,刘洋,陈静");

		// edit: the account and mobile stay, the name changes
		list.performItemClick(null, row(list, "周丽"), 0);
		// An item click opens the same info screen as add, now filled with that member.
		final TeamManagerListItemInfoActivity edit = open(team, TeamManagerListItemInfoActivity.class);
		// When editing, the account field is disabled, so only the name and phone can change.
		assertFalse(edit.findViewById(R.id.edit_text_account_id).isEnabled());
		assertEquals("13900000013", ((TextView) edit.findViewById(R.id.edit_text_phone_id)).getText().toString());
		type(edit, R.id.edit_text_name_id, "周丽华");
		edit.findViewById(R.id.view_right_layout_text).performClick();
		waitForNames(list, "周丽华,刘洋,陈静");

		// remove 刘洋, who has shifts: the confirmation says so
		int liu = row(list, "刘洋");
		// The long-click listener is called directly with the row's view, which pops up the menu
		// read below.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(liu, null, list), liu, 0);
		// The menu is a PopupWindow, so it is found through the application's shadow as the latest
		// one shown.
		PopupWindow menu = shadowOf(team.getApplication()).getLatestPopupWindow();
		// findText returns null when no such label exists, which then fails on the next line with
		// a NullPointerException.
		TextView delete = findText((ViewGroup) menu.getContentView(), "删除");
		((View) delete.getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog is waited for until it is shown and holds the confirm text view, so a
				// dialog without that view is not taken for it.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content_text_id) != null;
			}
		});
		// The wording for a member who has shifts, which this member has in the test data.
		assertEquals("当前成员有排班，您确定删除吗？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.confirm_content_text_id)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// After confirming, only the renamed member and the other one remain.
		waitForNames(list, "周丽华,陈静");
	}

	/** Back on the list after another screen covered it, a member written to the table is listed. */
	@Test
	public void listFollowsTheMemberTableAfterComingBack() throws Exception {
		TeamManagerListActivity team = openFromTeamTab(R.id.team_frament_management_layout_id,
				TeamManagerListActivity.class);
		ListView list = (ListView) team.findViewById(R.id.team_info_listview);
		waitForNames(list, "刘洋,陈静");
		// Cycles the list screen (the controller open stored last) to the background and back, as
		// when another screen covered it, before the table changes.
		opened.pause().stop().restart().start().resume();

		ContentValues values = new ContentValues();
		values.put("dcAccount", "hs2003");
		values.put("dcName", "周丽");
		values.put("dcPhone", "13900000013");
		// Written straight to the provider with no UI, so the list can show it only by following
		// the table.
		team.getContentResolver().insert(TeamManagerProvider.CONTENT_URI, values);
		waitForNames(list, "周丽,刘洋,陈静");
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given one, looking inside
	 * nested groups; null if none matches.
	 */
	private static TextView findText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return (TextView) child;
			}
			if (child instanceof ViewGroup) {
				TextView found = findText((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void workGroupsOnDutySwitchIsStored() throws Exception {
		ServiceManagerListActivity groups = openFromTeamTab(R.id.team_frament_work_layout_id,
				ServiceManagerListActivity.class);
		final CheckBox onDuty = (CheckBox) groups.findViewById(R.id.work_checkbox);
		// The checks below run only after the requests the screen started have settled.
		waitForQuiet();
		assertTrue(onDuty.isChecked());
		assertEquals(View.VISIBLE, groups.findViewById(R.id.service_layout_id).getVisibility());

		// Clicking the switch both unchecks it and, as asserted below, hides the group panel.
		onDuty.performClick();
		waitForQuiet();
		assertFalse(onDuty.isChecked());
		assertEquals(View.GONE, groups.findViewById(R.id.service_layout_id).getVisibility());

		// opened again, the screen reads the stored state
		main.findViewById(R.id.team_frament_work_layout_id).performClick();
		// main is the screen openFromTeamTab built, with the team tab still in it, so its row
		// opens a fresh screen.
		ServiceManagerListActivity again = open(main, ServiceManagerListActivity.class);
		waitForQuiet();
		// Still unchecked on a new instance shows the off state was stored, not just shown.
		assertFalse(((CheckBox) again.findViewById(R.id.work_checkbox)).isChecked());
	}

	/** Runs the main looper until the server has had no request for a while. */
	private void waitForQuiet() throws Exception {
		// Starts at -1 so at least one round runs even when no request has been made yet.
		int count = -1;
		// Stops after a round of about 300 ms (15 × 20 ms) during which the request count did not
		// change.
		while (count != server.getRequestCount()) {
			count = server.getRequestCount();
			for (int i = 0; i < 15; i++) {
				// idleFor moves the main looper's clock on and runs the messages that come due;
				// the sleep gives the server and worker threads real time to run.
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(20,
						java.util.concurrent.TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
		}
	}
}
