/*
 * Drives the doctor's ad flow end to end on Robolectric, from the customer tab's menu through the
 * ad list, the send screen and the detail screen. The test opens AdListActivity and waits for its
 * one existing ad. It then starts SendAdActivity from the intent the list asked for, ticks two
 * patients and checks that an empty title or content is refused with a toast. A confirmed send
 * finishes the screen with RESULT_OK, and that result makes the list reload with the new ad first.
 * The `ads` helper unwraps the list's header adapter so counts and items refer to ads only, and
 * `tick` finds a contact by group and alias.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.AdListAdapter;
import cn.sytalor.dc.adapter.SendAdContactListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends ChatTestBase {

	/**
	 * The list carries a header row, so getAdapter may return a HeaderViewListAdapter; unwrapping
	 * it makes getCount and getItem(0) refer to ads alone, not to the header.
	 */
	private static AdListAdapter ads(ListView list) {
		ListAdapter a = list.getAdapter();
		return (AdListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** Ticks the named contact of the group in the send screen's list. */
	private static void tick(ExpandableListView list, String group, String name) {
		SendAdContactListAdapter adapter = (SendAdContactListAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The group test sits in the loop condition, so children of any other group are never
			// visited; an alias found in two groups is ticked only in the named one.
			for (int c = 0; group.equals(adapter.getGroup(g)) && c < adapter.getChildrenCount(g); c++) {
				// Each match is ticked by clicking the checkbox of a freshly built child view,
				// going through the same click path a user would.
				if (name.equals(adapter.getChild(g, c).getAlias())) {
					((CheckBox) adapter.getChildView(g, c, false, null, list).findViewById(R.id.ckb)).performClick();
				}
			}
		}
	}

	@Test
	public void adSentToChosenPatientsIsListedAndShownEmptyTitleOrContentRefused() throws Exception {
		login("13800000001");
		main.findViewById(R.id.navbar_customer_management_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.account_show_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_ad_btn)
				.performClick();
		// The ad list is built from the intent the popup's button started, so it sees the same
		// extras the app would pass.
		AdListActivity adList = Robolectric.buildActivity(AdListActivity.class, waitForNextActivity(main)).setup().get();
		final ListView list = (ListView) adList.findViewById(R.id.ad_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One ad exists before anything is sent; the later count of 2 proves exactly one
				// ad was added.
				return ads(list).getCount() == 1;
			}
		});

		adList.findViewById(R.id.add_ad_tv).performClick();
		// The send screen is started for a result, and this captured intent is reused below to
		// hand the result back to the list.
		ShadowActivity.IntentForResult sendIntent = shadowOf(adList).getNextStartedActivityForResult();
		SendAdActivity send = Robolectric.buildActivity(SendAdActivity.class, sendIntent.intent).setup().get();
		EditText title = (EditText) send.findViewById(R.id.ad_title_et);
		EditText content = (EditText) send.findViewById(R.id.ad_content_et);
		ExpandableListView contacts = (ExpandableListView) send.findViewById(R.id.send_ad_contact_lsitview);
		tick(contacts, "我的客户", "张三");
		tick(contacts, "我的客户", "王强");

		// an empty title, then an empty content, is refused before anything is sent (no confirm dialog)
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		content.setText("下周起降压药改为早饭后服用");
		send.findViewById(R.id.view_right_layout_text).performClick();
		// A title left empty gives the same toast as empty content, so both cases are checked
		// against one string.
		assertEquals(send.getString(R.string.toast_send_ad_empty_content), ShadowToast.getTextOfLatestToast());
		title.setText("降压药服用时间调整");
		content.setText("");
		send.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals(send.getString(R.string.toast_send_ad_empty_content), ShadowToast.getTextOfLatestToast());
		// The same dialog object as before the two clicks means no confirm dialog was opened for
		// either refused input.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		content.setText("下周起降压药改为早饭后服用");
		send.findViewById(R.id.view_right_layout_text).performClick();
		// The positive button of the confirm dialog is what actually sends; the send screen
		// finishes only after that.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final SendAdActivity sending = send;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sending.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

		// the list reloads with the new ad first; its detail shows the two patients
		shadowOf(adList).receiveResult(sendIntent.intent, Activity.RESULT_OK, null);
		// Delivering RESULT_OK to the list is what triggers its reload; the wait ends when the new
		// ad makes the count 2.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ads(list).getCount() == 2;
			}
		});
		assertEquals("降压药服用时间调整", ads(list).getItem(0).getTitle());
		// the list's header row opens nothing
		shadowOf(adList).clearNextStartedActivities();
		// Position 0 is the header row, so list positions are one ahead of ad indexes; clicking it
		// must start no activity.
		list.getOnItemClickListener().onItemClick(list, null, 0, 0);
		assertNull(shadowOf(adList).getNextStartedActivity());
		// Position 1 is ad index 0, the newest ad, so the detail opened here is the one just sent.
		list.getOnItemClickListener().onItemClick(list, null, 1, 0);
		AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, waitForNextActivity(adList)).setup().get();
		final GridView recipients = (GridView) detail.findViewById(R.id.send_object_gridView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The grid's adapter may not be set yet when the detail screen first draws, hence
				// the null check before counting the two recipients.
				return recipients.getAdapter() != null && recipients.getAdapter().getCount() == 2;
			}
		});
		assertEquals("降压药服用时间调整", ((TextView) detail.findViewById(R.id.ad_detail_title_tv)).getText().toString());
		assertEquals("下周起降压药改为早饭后服用", ((TextView) detail.findViewById(R.id.ad_detail_content_tv)).getText().toString());
		assertTrue(recipients.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, recipients.getVisibility());
		// each recipient is drawn with the nickname the platform gives
		layOut(detail);
		// Layout must run first so the grid has child views with real sizes; a positive avatar
		// height shows the image slot is drawn.
		assertEquals("老张", ((TextView) recipients.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertTrue(recipients.getChildAt(0).findViewById(R.id.avatar).getHeight() > 0);
	}
}
