/*
 * Logs the doctor in, opens the contacts page and checks the member names of two roster groups
 * after login.
 */
package cn.sytalor.dc.activity.customerManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends ChatTestBase {

	@Test
	public void afterLoginTheRosterIsShownInItsGroups() throws Exception {
		login("13800000001");
		openContacts();
		TreeMap<String, List<String>> groups = groups();
		// groups() sorts each group's names, so this expected order does not depend on the
		// roster's own order.
		assertEquals("[张三, 李梅, 王强]", String.valueOf(groups.get("我的客户")));
		assertEquals("[刘洋, 陈静]", String.valueOf(groups.get("我的医生")));
	}
}
