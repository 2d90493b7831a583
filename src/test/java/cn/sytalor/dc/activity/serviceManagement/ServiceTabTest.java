/*
 * Exercises the service-management tab after a doctor logs in: five service rows, each with a
 * price, a publish box and a status. Services go on and off line, with refusals when a package on
 * sale holds the service. Off-line services are edited, including a service area picked through
 * province, city, district and street wheels. Packages are put on and off sale, built from chosen
 * services, edited, and given photos and per-service counts. openServiceTab sets main and
 * mainController, which other helpers use, so every test calls it first, directly or through
 * openPackages.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest extends PlatformTestBase {

	/**
	 * The main screen of the current test; the helpers that tap the tab or wait for screens it
	 * starts all read this field.
	 */
	private MainActivity main;
	/**
	 * Kept so tests can pause and resume the main screen, after which the tab's list is expected
	 * to reload.
	 */
	private ActivityController<MainActivity> mainController;

	/** Logs in, opens the main screen and taps the service tab; returns the service rows' container. */
	private LinearLayout openServiceTab() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		// Waits for the login reply to start the main screen, then builds that screen from the
		// intent so it carries the logged-in state.
		Intent next = waitForNextActivity(login);
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = mainController.get();
		main.findViewById(R.id.navbar_service_management_btn).performClick();
		final MainActivity screen = main;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				LinearLayout rows = (LinearLayout) screen.findViewById(R.id.service_item_layout_id);
				// The container holds one child per service; five children means the whole list
				// has been drawn.
				return rows != null && rows.getChildCount() == 5;
			}
		});
		return (LinearLayout) main.findViewById(R.id.service_item_layout_id);
	}

	/** Taps the row's box and waits for the list to be reloaded with the box in the given state. */
	private void tapBox(final LinearLayout rows, final int i, final boolean checked) throws Exception {
		// The old box is kept to tell the rebuilt row from the one tapped, because the check state
		// alone could already match before the reply comes in.
		final CheckBox old = box(rows, i);
		old.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// every reply reloads the list, which rebuilds the rows
				return rows.getChildCount() == 5 && box(rows, i) != old && box(rows, i).isChecked() == checked;
			}
		});
	}

	/** The package list's own adapter (the list view wraps it with its header and footer rows) */
	private static ListAdapter rowsOf(ListView list) {
		// The list view's adapter is a HeaderViewListAdapter; unwrapping it gives positions
		// without the header, so index 0 is the first package. Any other adapter type fails the
		// cast.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Opens the package page and waits for the given number of packages on sale. */
	private ListView openPackages(final int onSaleCount) throws Exception {
		openServiceTab();
		// The title bar's right button switches the tab to its package page.
		main.findViewById(R.id.fragment_title_bar_right_button_id).performClick();
		final ListView onSale = (ListView) main.findViewById(R.id.lv_service_put_away_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is null until the first reply sets one; the count check then waits
				// for the expected number of packages.
				return rowsOf(onSale) != null && rowsOf(onSale).getCount() == onSaleCount;
			}
		});
		return onSale;
	}

	private static String packageName(ListView list, int i) {
		// The index goes into the unwrapped adapter, so it is the package's own index with no
		// header offset.
		View row = rowsOf(list).getView(i, null, list);
		return ((TextView) row.findViewById(R.id.mall_goods_sold_name_id)).getText().toString();
	}

	private static String name(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.service_name_id)).getText().toString();
	}

	private static CheckBox box(LinearLayout rows, int i) {
		return (CheckBox) rows.getChildAt(i).findViewById(R.id.is_can_publish_id);
	}

	/** Types the keyword into a search screen's field, as a user does after tapping it, and taps search. */
	private static void search(Activity screen, String keyword) {
		EditText field = (EditText) screen.findViewById(R.id.keyword);
		shadowOf(screen).setCurrentFocus(field);
		field.setText(keyword);
		screen.findViewById(R.id.search_id).performClick();
	}

	@Test
	public void searchScreensSendTheKeywordAndShowWhatItFinds() throws Exception {
		openServiceTab();
		// Built with no intent; the test uses only its search field and result rows.
		BaseServiceSearchResultActivity services = Robolectric.buildActivity(BaseServiceSearchResultActivity.class).setup().get();
		search(services, "咨询");
		final LinearLayout rows = (LinearLayout) services.findViewById(R.id.service_item_layout_id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() > 0;
			}
		});
		// Once anything shows, exactly one service must match the keyword.
		assertEquals(1, rows.getChildCount());
		assertEquals("在线咨询", name(rows, 0));
		assertTrue(box(rows, 0).isChecked());

		PackageSearchResultListActivity packages = Robolectric.buildActivity(PackageSearchResultListActivity.class).setup().get();
		search(packages, "套餐");
		final MyListView found = (MyListView) packages.findViewById(R.id.lv_number_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.getAdapterCount() > 0;
			}
		});
		assertEquals(2, found.getAdapterCount()); // 慢病管理套餐 and 上门随访套餐, not 咨询包月
	}

	@Test
	public void serviceTabListsServicesOnAndOffLine() throws Exception {
		LinearLayout rows = openServiceTab();
		assertEquals("在线咨询", name(rows, 0));
		assertEquals("￥30.0", ((TextView) rows.getChildAt(0).findViewById(R.id.price_text_id)).getText().toString());
		assertEquals(true, box(rows, 0).isChecked());
		assertEquals("服务权限已开", ((TextView) rows.getChildAt(0).findViewById(R.id.status_tip_id)).getText().toString());
		assertEquals("上门服务", name(rows, 3));
		assertEquals(false, box(rows, 3).isChecked());
		assertEquals("服务权限已关", ((TextView) rows.getChildAt(3).findViewById(R.id.status_tip_id)).getText().toString());
	}

	@Test
	public void serviceTakenOffLineAndBackIsStored() throws Exception {
		LinearLayout rows = openServiceTab();
		assertEquals("互联网公益", name(rows, 2));
		// Tapping a checked box asks to take the service off line; tapBox waits until the rebuilt
		// row shows the box unchecked.
		tapBox(rows, 2, false);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("服务权限已关", ((TextView) rows.getChildAt(2).findViewById(R.id.status_tip_id)).getText().toString());
		tapBox(rows, 2, true);
		assertEquals("服务权限已开", ((TextView) rows.getChildAt(2).findViewById(R.id.status_tip_id)).getText().toString());

		// 在线咨询 is in a package on sale: it cannot go off line
		tapBox(rows, 0, true);
		// The refusal still reloads the list, so tapBox's wait for a checked box passes once the
		// row is rebuilt with the service still on line.
		assertEquals("下线失败  \n 该服务已被套餐绑定，请先下架套餐", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packageOnSaleOpensItsInfo() throws Exception {
		ListView onSale = openPackages(2);
		// packageName counts in the unwrapped adapter, so index 1 here is list position 2 in the
		// click below.
		assertEquals("慢病管理套餐", packageName(onSale, 1));
		// position 0 is the list's header row
		onSale.performItemClick(null, 2, 0);
		Intent intent = waitForNextActivity(main);
		assertEquals(PackageInfoActivity.class.getName(), intent.getComponent().getClassName());
		final PackageInfoActivity info = Robolectric.buildActivity(PackageInfoActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "慢病管理套餐".equals(((EditText) info.findViewById(R.id.package_name_id)).getText().toString());
			}
		});
		assertEquals("6", ((TextView) info.findViewById(R.id.edit_validity_text_id)).getText().toString());
		assertEquals("张明", ((TextView) info.findViewById(R.id.seller_info_text_id)).getText().toString());
		// One child in the service layout means the package holds one service.
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.is_show_package_of_service_layout_id)).getChildCount());
	}

	@Test
	public void packageTakenOffSaleAndRefusedBackWithAServiceOffLine() throws Exception {
		final ListView onSale = openPackages(2);
		// newest first: 咨询包月 is row 0
		assertEquals("咨询包月", packageName(onSale, 0));
		// The take-off button sits in a detached row built from the adapter, but its click still
		// sends the request and reloads the list.
		rowsOf(onSale).getView(0, null, onSale).findViewById(R.id.sold_out_btn_id).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowsOf(onSale).getCount() == 1;
			}
		});
		assertEquals("慢病管理套餐", packageName(onSale, 0));

		// The off-sale tab loads its own list, which now holds the package just taken off and the
		// one that was already off sale.
		main.findViewById(R.id.good_service_sold_out_id).performClick();
		final ListView offSale = (ListView) main.findViewById(R.id.lv_service_sold_out_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowsOf(offSale) != null && rowsOf(offSale).getCount() == 2;
			}
		});
		assertEquals("咨询包月", packageName(offSale, 0));
		// 上门随访套餐 holds 上门服务, which is off line: it cannot go on sale
		assertEquals("上门随访套餐", packageName(offSale, 1));
		rowsOf(offSale).getView(1, null, offSale).findViewById(R.id.put_away_btn_id).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A refusal rebuilds no rows, so the wait watches the toast instead.
				return "套餐“上门随访套餐”中的服务“上门服务”未上线，不能上架".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Refused, the package stays off sale, so the count is still two.
		assertEquals(2, rowsOf(offSale).getCount());
	}

	@Test
	public void offLineServiceEditedAndPutOnLine() throws Exception {
		final LinearLayout rows = openServiceTab();
		assertEquals("上门服务", name(rows, 3));
		// Row 3 is off line, so tapping it opens the edit screen; an on-line row opens the
		// view-only screen instead.
		rows.getChildAt(3).performClick();
		Intent intent = waitForNextActivity(main);
		assertEquals(EditOffLineServiceActivity.class.getName(), intent.getComponent().getClassName());
		EditOffLineServiceActivity edit = Robolectric.buildActivity(EditOffLineServiceActivity.class, intent).setup().get();
		EditText price = (EditText) edit.findViewById(R.id.current_price_edit_id);
		assertEquals("200.0", price.getText().toString());

		// An empty price is refused with a toast, and the screen stays open.
		price.setText("");
		edit.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());

		price.setText("180.5");
		((CheckBox) edit.findViewById(R.id.is_pu_or_down_check_id)).setChecked(true);
		// With the box ticked, saving both stores the new price and puts the service on line.
		edit.findViewById(R.id.view_right_layout_text).performClick();
		final EditOffLineServiceActivity screen = edit;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// back on the tab, the list is loaded again
		mainController.pause().resume();
		// The reload is detected by the row's box turning checked; the price then shows the saved
		// value, with one decimal place.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() == 5 && box(rows, 3).isChecked();
			}
		});
		assertEquals("￥180.5", ((TextView) rows.getChildAt(3).findViewById(R.id.price_text_id)).getText().toString());
	}

	@Test
	public void onLineServiceTakenOffLineFromItsScreen() throws Exception {
		final LinearLayout rows = openServiceTab();
		assertEquals("远程诊断", name(rows, 1));
		rows.getChildAt(1).performClick();
		Intent intent = waitForNextActivity(main);
		assertEquals(EditUpLineServiceActivity.class.getName(), intent.getComponent().getClassName());
		final EditUpLineServiceActivity view = Robolectric.buildActivity(EditUpLineServiceActivity.class, intent).setup().get();
		assertEquals("根据检测数据给出诊断意见", ((TextView) view.findViewById(R.id.service_detail_id)).getText().toString());

		// On an on-line service, the box asks to take it down through a confirm dialog, and the
		// screen closes once the reply succeeds.
		view.findViewById(R.id.is_pu_or_down_check_id).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.isFinishing();
			}
		});
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());

		mainController.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() == 5 && !box(rows, 1).isChecked();
			}
		});
	}

	@Test
	public void onLineServiceEditedOffLineShowsItsNewPrices() throws Exception {
		// the on-line screen only shows a service: to change it, it goes off line, is edited and goes back on line
		final LinearLayout rows = openServiceTab();
		assertEquals("远程诊断", name(rows, 1));
		// The service is taken off line first so that its row opens the editable screen.
		tapBox(rows, 1, false);
		rows.getChildAt(1).performClick();
		final EditOffLineServiceActivity edit = Robolectric.buildActivity(EditOffLineServiceActivity.class,
				waitForNextActivity(main)).setup().get();
		EditText oriPrice = (EditText) edit.findViewById(R.id.original_price_edit_id);
		// An empty original price is refused in the same way as an empty current price.
		oriPrice.setText("");
		edit.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		oriPrice.setText("160");
		((EditText) edit.findViewById(R.id.current_price_edit_id)).setText("135");
		((CheckBox) edit.findViewById(R.id.is_pu_or_down_check_id)).setChecked(true);
		edit.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});

		mainController.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() == 5 && box(rows, 1).isChecked();
			}
		});
		// A typed 135 is shown as 135.0, since the price comes back as a decimal.
		assertEquals("￥135.0", ((TextView) rows.getChildAt(1).findViewById(R.id.price_text_id)).getText().toString());
		rows.getChildAt(1).performClick();
		Intent intent = waitForNextActivity(main);
		assertEquals(EditUpLineServiceActivity.class.getName(), intent.getComponent().getClassName());
		EditUpLineServiceActivity view = Robolectric.buildActivity(EditUpLineServiceActivity.class, intent).setup().get();
		assertEquals("135.0", ((TextView) view.findViewById(R.id.current_price_edit_id)).getText().toString());
		assertEquals("160.0", ((TextView) view.findViewById(R.id.original_price_edit_id)).getText().toString());
	}

	/** Waits for the row to open its wheel, turns the wheel to the entry and confirms it. */
	private static void pick(final ChooseAreaActivity choose, final int row, int entry) throws Exception {
		// A one-element array carries the dialog out of the callable.
		final Dialog[] wheel = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the row opens its wheel once that level's list has arrived
				Dialog before = ShadowDialog.getLatestDialog();
				// The row is tapped again on each poll until it opens a new dialog, because it
				// opens nothing before that level's list has arrived.
				choose.findViewById(row).performClick();
				wheel[0] = ShadowDialog.getLatestDialog();
				// Comparing against the dialog seen before the tap keeps an older wheel from
				// counting as the new one.
				return wheel[0] != null && wheel[0] != before;
			}
		});
		((WheelView) wheel[0].findViewById(R.id.category_type_id)).setCurrentItem(entry);
		wheel[0].findViewById(R.id.choose_doctor_clinical_title_ok_id).performClick();
		wheel[0].dismiss();
	}

	/** Picks 北京市, 北京市, 西城区 and its street 新街口街道. */
	private static void pickXinjiekou(ChooseAreaActivity choose) throws Exception {
		pick(choose, R.id.province_layout_id, 0);
		pick(choose, R.id.city_layout_id, 0);
		// Entry 1 of the district wheel is the district whose two streets are expected below.
		pick(choose, R.id.town_layout_id, 1);
		final LinearLayout streets = (LinearLayout) choose.findViewById(R.id.is_show_send_address_layout_id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The street rows appear only after the district's reply.
				return streets.getChildCount() == 2;
			}
		});
		// 西城区: 西长安街街道, 新街口街道
		streets.getChildAt(1).findViewById(R.id.select_this_town_id).performClick();
	}

	@Test
	public void serviceAreaChosenWithThePickerIsStored() throws Exception {
		final LinearLayout rows = openServiceTab();
		rows.getChildAt(3).performClick();
		Intent intent = waitForNextActivity(main);
		final EditOffLineServiceActivity edit = Robolectric.buildActivity(EditOffLineServiceActivity.class, intent).setup().get();
		// The service starts with an area from the test data; the picks below replace its
		// district.
		assertEquals("北京市北京市东城区", ((TextView) edit.findViewById(R.id.send_area_text_id)).getText().toString());

		edit.findViewById(R.id.add_send_address_id).performClick();
		Intent chooseIntent = waitForNextActivity(edit);
		assertEquals(ChooseAreaActivity.class.getName(), chooseIntent.getComponent().getClassName());
		final ChooseAreaActivity choose = Robolectric.buildActivity(ChooseAreaActivity.class, chooseIntent).setup().get();
		pickXinjiekou(choose);
		choose.findViewById(R.id.view_right_layout_text).performClick();
		assertTrue(choose.isFinishing());
		// The chooser sets result code 40; receiveResult hands the same code and data to the edit
		// screen, as returning to it would.
		assertEquals(40, shadowOf(choose).getResultCode());
		shadowOf(edit).receiveResult(chooseIntent, 40, shadowOf(choose).getResultIntent());
		assertEquals("北京市北京市西城区", ((TextView) edit.findViewById(R.id.send_area_text_id)).getText().toString());

		edit.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});

		// opened again from the reloaded list, the service shows the stored area
		final View oldRow = rows.getChildAt(3);
		// The old row reference tells the rebuilt list apart from the one still on screen.
		mainController.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() == 5 && rows.getChildAt(3) != oldRow;
			}
		});
		rows.getChildAt(3).performClick();
		EditOffLineServiceActivity again = Robolectric.buildActivity(EditOffLineServiceActivity.class,
				waitForNextActivity(main)).setup().get();
		assertEquals("北京市北京市西城区", ((TextView) again.findViewById(R.id.send_area_text_id)).getText().toString());
		// One street row means only the picked street was stored with the area.
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.is_show_send_address_layout_id)).getChildCount());
	}

	@Test
	public void anotherProvinceDropsTheCityDistrictAndStreetsPickedBefore() throws Exception {
		openServiceTab().getChildAt(3).performClick();
		EditOffLineServiceActivity edit = Robolectric.buildActivity(EditOffLineServiceActivity.class,
				waitForNextActivity(main)).setup().get();
		edit.findViewById(R.id.add_send_address_id).performClick();
		ChooseAreaActivity choose = Robolectric.buildActivity(ChooseAreaActivity.class,
				waitForNextActivity(edit)).setup().get();
		pickXinjiekou(choose);
		// Choosing another province must drop the city, district and streets chosen before.
		pick(choose, R.id.province_layout_id, 2);
		// the old city's districts are no longer offered
		Dialog before = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.town_layout_id).performClick();
		// With no city chosen, tapping the district row opens no dialog, so the latest dialog is
		// unchanged.
		assertTrue(ShadowDialog.getLatestDialog() == before);
		choose.findViewById(R.id.view_right_layout_text).performClick();
		AddressData area = shadowOf(choose).getResultIntent().getParcelableExtra("chooseArea");
		assertEquals("广东省", area.getProvince().getName());
		// The reset levels stay present as objects whose names are null, so the test reads getName
		// on them.
		assertNull(area.getCity().getName());
		assertNull(area.getArea().getName());
		assertEquals(0, area.getTowns().size());
	}

	@Test
	public void newPackageBuiltFromChosenServicesGoesOnSale() throws Exception {
		final ListView onSale = openPackages(2);
		main.findViewById(R.id.add_layout_bg_id).performClick();
		Intent intent = waitForNextActivity(main);
		final ChooseServiceAndGoodListActivity choose = Robolectric.buildActivity(ChooseServiceAndGoodListActivity.class,
				intent).setup().get();
		final LinearLayout services = (LinearLayout) choose.findViewById(R.id.good_and_service_layout_id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// only services on line that may be published: 在线咨询, 远程诊断
				return services.getChildCount() == 2;
			}
		});
		// The chooser offers two services; index 1 is the one ticked here.
		assertEquals("远程诊断", ((TextView) services.getChildAt(1).findViewById(R.id.name_id)).getText().toString());
		((CheckBox) services.getChildAt(1).findViewById(R.id.checkbox_id)).setChecked(true);
		choose.findViewById(R.id.view_right_layout_text).performClick();
		// The chooser starts the new-package form itself, and the form shows the ticked service as
		// its only row.
		intent = waitForNextActivity(choose);
		assertEquals(AddPackageActivity.class.getName(), intent.getComponent().getClassName());

		final AddPackageActivity add = Robolectric.buildActivity(AddPackageActivity.class, intent).setup().get();
		assertEquals(1, ((LinearLayout) add.findViewById(R.id.is_show_package_of_service_layout_id)).getChildCount());
		add.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals("请输入套餐名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.package_name_id)).setText("远程诊断季卡");
		((EditText) add.findViewById(R.id.current_price_edit_id)).setText("99");
		((EditText) add.findViewById(R.id.original_price_edit_id)).setText("150");
		// months are whole numbers
		((EditText) add.findViewById(R.id.edit_validity_text_id)).setText("1.5");
		add.findViewById(R.id.view_right_layout_text).performClick();
		// A fractional month count such as 1.5 fails the validity check.
		assertEquals("有效期必须是数字", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_validity_text_id)).setText("3");
		add.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// the on-sale list is reloaded with the new package first
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A third package in the on-sale list proves the list was reloaded after saving.
				return rowsOf(onSale).getCount() == 3;
			}
		});
		assertEquals("远程诊断季卡", packageName(onSale, 0));
	}

	/** The first service row of a package screen. */
	private static View serviceRow(Activity screen) {
		return ((LinearLayout) screen.findViewById(R.id.is_show_package_of_service_layout_id)).getChildAt(0);
	}

	/** Shows the off-sale tab, waits for its packages and opens the first one's edit screen. */
	private EditPackageActivity editFirstOffSale() throws Exception {
		main.findViewById(R.id.good_service_sold_out_id).performClick();
		final ListView offSale = (ListView) main.findViewById(R.id.lv_service_sold_out_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One package is off sale in the test data, as long as nothing has been taken off
				// first.
				return rowsOf(offSale) != null && rowsOf(offSale).getCount() == 1;
			}
		});
		// Position 1 is the first package after the header.
		offSale.performItemClick(null, 1, 0);
		Intent intent = waitForNextActivity(main);
		assertEquals(EditPackageActivity.class.getName(), intent.getComponent().getClassName());
		final EditPackageActivity edit = Robolectric.buildActivity(EditPackageActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "上门随访套餐".equals(((EditText) edit.findViewById(R.id.package_name_id)).getText().toString());
			}
		});
		return edit;
	}

	@Test
	public void offSalePackageEditedKeepsItsAreaAndTheCountTyped() throws Exception {
		openPackages(2);
		final EditPackageActivity edit = editFirstOffSale();
		assertEquals("上海市上海市浦东新区", ((TextView) edit.findViewById(R.id.send_area_text_id)).getText().toString());
		((EditText) edit.findViewById(R.id.current_price_edit_id)).setText("450");
		// 上门服务 twice in all becomes once a month: the count is typed, then its box ticked
		((EditText) serviceRow(edit).findViewById(R.id.month_fo_time_id)).setText("1");
		((CheckBox) serviceRow(edit).findViewById(R.id.cb_btn_two_id)).setChecked(true);
		// Saved with the count typed first and its box ticked afterwards; the reopened screen must
		// show both.
		edit.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});

		// Opened again from the off-sale list, so the values shown are the ones stored by the
		// save.
		EditPackageActivity again = editFirstOffSale();
		assertEquals("450.0", ((EditText) again.findViewById(R.id.current_price_edit_id)).getText().toString());
		assertTrue(((CheckBox) serviceRow(again).findViewById(R.id.cb_btn_two_id)).isChecked());
		assertEquals("1", ((EditText) serviceRow(again).findViewById(R.id.month_fo_time_id)).getText().toString());
		assertEquals("上海市上海市浦东新区", ((TextView) again.findViewById(R.id.send_area_text_id)).getText().toString());
	}

	/** From the package page: ticks the chooser's service at the index and opens the new package's form. */
	private AddPackageActivity newPackageWith(final int services, int index) throws Exception {
		main.findViewById(R.id.add_layout_bg_id).performClick();
		final ChooseServiceAndGoodListActivity choose = Robolectric.buildActivity(ChooseServiceAndGoodListActivity.class,
				waitForNextActivity(main)).setup().get();
		final LinearLayout rows = (LinearLayout) choose.findViewById(R.id.good_and_service_layout_id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The chooser lists only services that are on line and publishable, so the
				// expected count depends on earlier steps in the test.
				return rows.getChildCount() == services;
			}
		});
		((CheckBox) rows.getChildAt(index).findViewById(R.id.checkbox_id)).setChecked(true);
		choose.findViewById(R.id.view_right_layout_text).performClick();
		return Robolectric.buildActivity(AddPackageActivity.class, waitForNextActivity(choose)).setup().get();
	}

	/** Saves the form and opens the new package (first on sale) in its info screen. */
	private PackageInfoActivity saveAndOpen(final AddPackageActivity add, final ListView onSale) throws Exception {
		((EditText) add.findViewById(R.id.package_name_id)).setText("新套餐");
		((EditText) add.findViewById(R.id.current_price_edit_id)).setText("99");
		((EditText) add.findViewById(R.id.original_price_edit_id)).setText("150");
		add.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for both conditions: the form has closed and the on-sale list has reloaded
				// to three packages.
				return add.isFinishing() && rowsOf(onSale).getCount() == 3;
			}
		});
		// Position 1 is the first row after the header, which holds the newest package.
		onSale.performItemClick(null, 1, 0);
		final PackageInfoActivity info = Robolectric.buildActivity(PackageInfoActivity.class,
				waitForNextActivity(main)).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "新套餐".equals(((EditText) info.findViewById(R.id.package_name_id)).getText().toString());
			}
		});
		return info;
	}

	@Test
	public void newPackageCarriesAnUploadedPhoto() throws Exception {
		ListView onSale = openPackages(2);
		final AddPackageActivity add = newPackageWith(2, 1);
		((EditText) add.findViewById(R.id.edit_validity_text_id)).setText("3");
		// the pager's only tile is the upload tile: a photo from the camera, uploaded to the file server
		final ViewPager pager = (ViewPager) add.findViewById(R.id.viewpager);
		// Child 0 of the pager is the upload tile; its click starts the image screen, which
		// uploadCameraPhoto then drives.
		pager.getChildAt(0).performClick();
		final AddGoodImageActivity images = uploadCameraPhoto(add);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After the upload the pager holds two pages: the photo and the upload tile.
				return images.isFinishing() && pager.getAdapter().getCount() == 2;
			}
		});

		PackageInfoActivity info = saveAndOpen(add, onSale);
		// The info screen shows one page, just the stored photo, without the upload tile.
		assertEquals(1, ((ViewPager) info.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void countTypedBeforeItsBoxIsTickedIsStored() throws Exception {
		ListView onSale = openPackages(2);
		AddPackageActivity add = newPackageWith(2, 1);
		((EditText) add.findViewById(R.id.edit_validity_text_id)).setText("3");
		((EditText) serviceRow(add).findViewById(R.id.time_id)).setText("5");
		((CheckBox) serviceRow(add).findViewById(R.id.cb_btn_four_id)).setChecked(true);

		// The count was typed before its box was ticked, and the stored package must still carry
		// 5.
		View stored = serviceRow(saveAndOpen(add, onSale));
		assertTrue(((CheckBox) stored.findViewById(R.id.cb_btn_four_id)).isChecked());
		assertEquals("5", ((EditText) stored.findViewById(R.id.time_id)).getText().toString());
	}

	@Test
	public void assessmentMonthsOfANewPackageAreStored() throws Exception {
		LinearLayout rows = openServiceTab();
		assertEquals("评估建议", name(rows, 4));
		// Row 4 starts off line; the tap puts it on line so that it can be chosen for a package.
		tapBox(rows, 4, true);
		main.findViewById(R.id.fragment_title_bar_right_button_id).performClick();
		final ListView onSale = (ListView) main.findViewById(R.id.lv_service_put_away_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowsOf(onSale) != null && rowsOf(onSale).getCount() == 2;
			}
		});
		// on line now, 评估建议 can go into a package: its row takes months, no more than the package's
		AddPackageActivity add = newPackageWith(3, 2);
		((EditText) add.findViewById(R.id.edit_validity_text_id)).setText("6");
		// With three services now offered, index 2 is the one just put on line, and it is the only
		// row of the form.
		View row = ((LinearLayout) add.findViewById(R.id.is_show_package_of_service_layout_id)).getChildAt(0);
		assertEquals("评估建议", ((TextView) row.findViewById(R.id.title_name_id)).getText().toString());
		// months typed before the package's validity was there are asked for again, not saved as 0
		((EditText) add.findViewById(R.id.edit_validity_text_id)).setText("");
		((EditText) row.findViewById(R.id.time_month_id)).setText("4");
		((EditText) add.findViewById(R.id.edit_validity_text_id)).setText("6");
		((EditText) add.findViewById(R.id.package_name_id)).setText("新套餐");
		((EditText) add.findViewById(R.id.current_price_edit_id)).setText("99");
		((EditText) add.findViewById(R.id.original_price_edit_id)).setText("150");
		add.findViewById(R.id.view_right_layout_text).performClick();
		// Months typed while the package had no validity are dropped, so saving is refused until
		// they are typed again.
		assertEquals("次数不能为空或者0", ShadowToast.getTextOfLatestToast());
		((EditText) row.findViewById(R.id.time_month_id)).setText("4");

		PackageInfoActivity info = saveAndOpen(add, onSale);
		View stored = ((LinearLayout) info.findViewById(R.id.is_show_package_of_service_layout_id)).getChildAt(0);
		assertEquals("4", ((EditText) stored.findViewById(R.id.time_month_id)).getText().toString());
	}
}
