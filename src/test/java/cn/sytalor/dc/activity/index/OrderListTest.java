/*
 * Tests the order list screen, whose service and goods pages are fragments that each hold a
 * MyListView. Private fields are read by reflection: the fragments from the activity and the pull
 * listener from the list. This lets paging and refresh be triggered by calling the listener
 * instead of simulating drags. Row counts come from the adapter inside the HeaderViewListAdapter,
 * so header and footer views are not counted.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.bean.OrderInfo;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends PlatformTestBase {

	/**
	 * getDeclaredField finds only fields declared on c itself, so c must be the declaring class,
	 * not a subclass.
	 */
	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static ListAdapter rows(MyListView list) {
		// ListView wraps the data adapter in a HeaderViewListAdapter when header or footer views
		// exist; the cast depends on that.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void waitForRows(final MyListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check comes first because rows would throw while no adapter is set.
				return list.getAdapter() != null && rows(list).getCount() == count;
			}
		});
	}

	/** The pull gestures of MyListView end in its listener, which the fragment set. */
	private static MyListViewListener gestures(MyListView list) throws Exception {
		// Calling this listener directly plays the part of the pull-down and pull-up gestures.
		return (MyListViewListener) field(list, MyListView.class, "listViewListener");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void unpaidOrdersAreOnScreenUnderTheFullTitleBarEachRowWithItsOwnActions() throws Exception {
		login("13800000001", "123456");
		Intent intent = new Intent().putExtra("type", OrderListActivity.PAYMENT_TYPE);
		final OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		final MyListView services = ((OrderServiceFragment) field(screen, OrderListActivity.class, "serviceFragment")).orderList;
		// the first order's row below the pull header, laid out in the window
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Child 0 is the pull header, so child 1 is the first order row.
				return services.getChildCount() > 1 && onScreen(services.getChildAt(1));
			}
		});
		View title = screen.findViewById(R.id.title_text);
		// At mdpi one dp is one pixel, so 48 means the container two levels above the title is
		// 48dp tall.
		assertEquals(48, ((View) title.getParent().getParent()).getHeight());
		assertEquals("服务", text(screen.findViewById(R.id.order_service_tab_button), R.id.medical_text));
		assertEquals("商品", text(screen.findViewById(R.id.order_goods_tab_button), R.id.medical_text));
		assertEquals("搜索", ((TextView) screen.findViewById(R.id.search_id)).getText().toString());

		// an unpaid order can be cancelled or repriced, not served
		View row = services.getChildAt(1);
		assertTrue(onScreen(row.findViewById(R.id.payment_modify_price)));
		assertEquals("修改价格", text(row, R.id.payment_modify_price));
		assertEquals("取消订单", text(row, R.id.payment_cancel_order));
		// An unpaid row hides the served action and the other cancel action.
		assertFalse(row.findViewById(R.id.shellopping_have_service).isShown());
		assertFalse(row.findViewById(R.id.shellopping_cancel_order).isShown());
	}

	@Test
	public void historyListHasServiceAndGoodsPagesWithPagingRefreshAndSearch() throws Exception {
		login("13800000001", "123456");

		Intent intent = new Intent().putExtra("type", OrderListActivity.HISTORY_TYPE);
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		MyListView services = ((OrderServiceFragment) field(screen, OrderListActivity.class, "serviceFragment")).orderList;
		MyListView goods = ((OrderGoodsFragment) field(screen, OrderListActivity.class, "goodsFragment")).orderList;

		waitForRows(services, 1);
		assertEquals("S20261204", ((OrderInfo) rows(services).getItem(0)).getOrderNo());
		// The single service order leaves no load-more footer.
		assertFalse(services.existFooterView());
		// the pull header is no order; a row opens its order's detail
		services.performItemClick(services.getChildAt(0), 0, 0);
		// Position 0 is the pull header, so no activity starts.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// List position 1 maps to adapter row 0 because the header takes position 0.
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
		// The keyword search on the goods page leaves 5 rows.
		waitForRows(goods, 5);
		assertEquals("G20261204", ((OrderInfo) rows(goods).getItem(0)).getOrderNo());
	}
}
