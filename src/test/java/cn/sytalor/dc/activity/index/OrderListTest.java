package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.platform.bean.OrderInfo;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends PlatformTestBase {

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static ListAdapter rows(MyListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void waitForRows(final MyListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && rows(list).getCount() == count;
			}
		});
	}

	/** The pull gestures of MyListView end in its listener, which the fragment set. */
	private static MyListViewListener gestures(MyListView list) throws Exception {
		return (MyListViewListener) field(list, MyListView.class, "listViewListener");
	}

	@Test
	public void historyListHasServiceAndGoodsPagesWithPagingRefreshAndSearch() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		waitForNextActivity(login);

		Intent intent = new Intent().putExtra("type", OrderListActivity.HISTORY_TYPE);
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		MyListView services = ((OrderServiceFragment) field(screen, OrderListActivity.class, "serviceFragment")).orderList;
		MyListView goods = ((OrderGoodsFragment) field(screen, OrderListActivity.class, "goodsFragment")).orderList;

		waitForRows(services, 1);
		assertEquals("S20261204", ((OrderInfo) rows(services).getItem(0)).getOrderNo());
		assertFalse(services.existFooterView());
		// the pull header is no order; a row opens its order's detail
		services.performItemClick(services.getChildAt(0), 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		services.performItemClick(rows(services).getView(0, null, services), 1, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("S20261204", detail.getStringExtra("orderNo"));

		// 2 + 21 cancelled goods and package orders: a full first page, then the rest
		waitForRows(goods, 20);
		assertTrue(goods.existFooterView());
		gestures(goods).onLoadMore();
		waitForRows(goods, 23);
		assertFalse(goods.existFooterView());
		gestures(goods).onRefresh();
		waitForRows(goods, 20);

		screen.findViewById(R.id.order_goods_tab_button).performClick();
		((EditText) screen.findViewById(R.id.keyword)).setText("制氧机");
		screen.findViewById(R.id.search_id).performClick();
		waitForRows(goods, 5);
		assertEquals("G20261204", ((OrderInfo) rows(goods).getItem(0)).getOrderNo());
	}
}
