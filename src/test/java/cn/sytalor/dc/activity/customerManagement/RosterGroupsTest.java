/*
 * Exercises roster group management on the contacts page: adding a group, renaming it, moving a
 * contact into it and deleting a contact. Menu entries are reached by long-pressing rows built
 * straight from the RosterAdapter and clicking the popup entry whose label matches a string
 * resource. Each step then polls groups() until the contacts page shows the expected sorted
 * members.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.RosterAdapter;
import cn.sytalor.dc.widget.GroupNameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RosterGroupsTest extends ChatTestBase {

	private RosterAdapter roster;

	/** Long-presses a group row (child -1) or a contact row, then picks the menu entry. */
	private void longPressAndChoose(String group, String contact, int action) {
		// The group, and the contact when given, must be present; the loops stop only at a
		// matching name.
		int g = 0;
		while (!group.equals(roster.getGroup(g).getGroupName())) {
			g++;
		}
		int c = -1;
		if (contact != null) {
			c = 0;
			while (!contact.equals(roster.getChild(g, c).getAlias())) {
				c++;
			}
		}
		// A row view is built from the adapter with no convertView, a group row when c is -1 and a
		// contact row otherwise.
		View row = c < 0 ? roster.getGroupView(g, false, null, contacts) : roster.getChildView(g, c, false, null, contacts);
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, row, 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The entry is found by its visible text, so the menu is matched by label rather than by
		// view id.
		click(menu.getContentView(), main.getString(action));
	}

	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// The parent of the matching label is clicked, as the entry's click is handled there;
			// the search stops at the first match.
			return ((View) view.getParent()).performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void waitForGroup(final String group, final String members) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares the printed sorted list, so "[]" means the group is shown with no
				// members and "null" means it is absent.
				return members.equals(String.valueOf(groups().get(group)));
			}
		});
	}

	@Test
	public void groupsAreAddedRenamedAndContactsMovedAndRemoved() throws Exception {
		login("13800000001");
		roster = openContacts();
		main.findViewById(R.id.account_show_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_group_btn).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("随访");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForGroup("随访", "[]");

		longPressAndChoose("随访", null, R.string.rename_group);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.editText)).setText("慢病随访");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		longPressAndChoose("我的客户", "张三", R.string.change_contact_group);
		AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
		((GroupNameView) move.findViewById(R.id.moverosterentrytogroupview_gv)).SetSelectGroup("慢病随访");
		move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the rename, 张三 moved to the renamed group is the only member there.
		waitForGroup("慢病随访", "[张三]");

		longPressAndChoose("我的客户", "王强", R.string.delete_contact);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForGroup("我的客户", "[李梅]");
		// The old name 随访 is gone: the rename replaced it rather than adding a group.
		assertEquals(null, groups().get("随访"));
		assertEquals("[张三]", String.valueOf(groups().get("慢病随访")));
	}
}
