package cn.sytalor.dc.activity.customerManagement;

import android.os.Looper;
import android.widget.ExpandableListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.RosterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends ChatTestBase {

	/** The contacts page: each roster group with its members' names. */
	protected TreeMap<String, List<String>> contactsPage() throws Exception {
		main.findViewById(R.id.navbar_customer_management_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragment_title_bar_right_button_id).performClick();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.roster_tree_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RosterAdapter roster = (RosterAdapter) list.getExpandableListAdapter();
				return roster != null && roster.getChildrenCount(0) + roster.getGroupCount() > 1;
			}
		});
		RosterAdapter roster = (RosterAdapter) list.getExpandableListAdapter();
		TreeMap<String, List<String>> groups = new TreeMap<String, List<String>>();
		for (int g = 0; g < roster.getGroupCount(); g++) {
			List<String> names = new ArrayList<String>();
			for (int c = 0; c < roster.getChildrenCount(g); c++) {
				names.add(roster.getChild(g, c).getAlias());
			}
			groups.put(roster.getGroup(g).getGroupName(), names);
		}
		return groups;
	}

	@Test
	public void afterLoginTheRosterIsShownInItsGroups() throws Exception {
		login("13800000001");
		TreeMap<String, List<String>> groups = contactsPage();
		assertEquals("[张三, 李梅, 王强]", String.valueOf(sorted(groups.get("我的客户"))));
		assertEquals("[刘洋, 陈静]", String.valueOf(sorted(groups.get("我的医生"))));
	}

	private static List<String> sorted(List<String> names) {
		List<String> s = new ArrayList<String>(names);
		java.util.Collections.sort(s);
		return s;
	}
}
