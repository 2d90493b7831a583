package cn.sytalor.dc.activity.remoteMonitor;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Logs in as doc1001 (team T1, patients 张三, 李梅, 王强) and opens the main screen. The assessment
 * and remote-diagnosis pages have no place in this version's main screen, so their tests put the
 * page on the main screen themselves.
 */
public abstract class RemoteMonitorTestBase extends PlatformTestBase {

	protected ActivityController<MainActivity> openMain() throws Exception {
		return Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup();
	}

	/** Shows a page that nothing in the program hosts on the main screen, in place of its tabs. */
	protected static <F extends Fragment> F host(MainActivity main, F page) {
		main.getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return page;
	}

	/** The rows of a list, without the header and footer views that MyListView adds. */
	protected static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
