/*
 * Tests the order detail screen and the screens it opens. They cover cancelling with a listed or a
 * typed reason, repricing through a discount, marking a service served, agreeing to a refund, and
 * refusing one with a reason and a photo. Each test logs in, builds OrderDetailActivity with an
 * orderNo extra and waits until the screen shows that number. It then drives the follow-up
 * activity from the intent the detail screen started. Afterwards the detail is paused and resumed,
 * or opened anew, so the checks cover the state the screen loads again and not only what it showed
 * locally.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.PlatformTestBase;
import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.activity.serviceManagement.AddGoodImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends PlatformTestBase {

	/**
	 * The MainActivity intent is awaited only so that the logged-in session is in place; it is
	 * then discarded.
	 */
	private void login() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_text_account_id)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_text_password_id)).setText("123456");
		login.findViewById(R.id.button_login_id).performClick();
		waitForNextActivity(login);
	}

	/** Opens an order's detail as the order list does, and waits for it to show the order. */
	private ActivityController<OrderDetailActivity> openDetail(final String orderNo) throws Exception {
		// The detail screen gets the order only through the orderNo extra.
		Intent intent = new Intent().putExtra("orderNo", orderNo);
		final ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
				intent).setup();
		// Loading is asynchronous; until the order number text matches, the other fields are not
		// yet filled.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return orderNo.equals(text(detail.get(), R.id.order_number));
			}
		});
		return detail;
	}

	/**
	 * There are two overloads because Activity and View share no supertype declaring findViewById.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The qualifiers fix width, height and density, so layout and the onScreen checks run on a
	 * known screen.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void cancelAnUnpaidOrderWithAReason() throws Exception {
		login();
		ActivityController<OrderDetailActivity> detail = openDetail("G20261201");
		final OrderDetailActivity screen = detail.get();
		assertEquals("待付款", text(screen, R.id.order_status));
		assertEquals("￥259.00", text(screen, R.id.order_total_price));
		// the actions of an unpaid order, on screen with their words
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onScreen(screen.findViewById(R.id.order_action_left)));
		assertTrue(onScreen(screen.findViewById(R.id.order_action_right)));
		assertEquals("取消订单", text(screen, R.id.order_action_left));
		assertEquals("修改价格", text(screen, R.id.order_action_right));
		View item = ((LinearLayout) screen.findViewById(R.id.product_layout)).getChildAt(0);
		// For an unpaid order the product row's refund button stays hidden.
		assertFalse(item.findViewById(R.id.refund_agree).isShown());

		screen.findViewById(R.id.order_action_left).performClick();
		Intent next = waitForNextActivity(screen);
		assertEquals(OrderCancelActivity.class.getName(), next.getComponent().getClassName());
		final OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class, next).setup().get();
		cancel.findViewById(R.id.order_cancel_reason).performClick();
		ListView reasons = (ListView) cancel.findViewById(R.id.order_cancel_reason_list);
		// Clicks the checkbox of reason row 1; the checkbox, not the row, selects the reason.
		reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.order_cancle_reason_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting a reason copies its text into the label view.
		assertEquals("商品/服务暂时无法提供", text(cancel, R.id.order_cancel_reason));
		// The right title-bar text submits the cancellation; the screen finishing shows the reply
		// was handled.
		cancel.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cancel.isFinishing();
			}
		});

		// Pausing and resuming the detail must bring the cancelled status onto the screen that is
		// already open.
		detail.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已取消".equals(text(screen, R.id.order_status));
			}
		});
		// Only the end of the text is checked, so any text before the reason is allowed.
		assertTrue(text(screen, R.id.order_cancel_reason).endsWith("商品/服务暂时无法提供"));
	}

	@Test
	public void cancelWithAReasonOfOwnAfterTheListWasOpenedAgain() throws Exception {
		login();
		// Built directly with the orderNo extra, without going through the detail screen.
		final OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class,
				new Intent().putExtra("orderNo", "G20261201")).setup().get();
		View label = cancel.findViewById(R.id.order_cancel_reason);
		label.performClick();
		ListView reasons = (ListView) cancel.findViewById(R.id.order_cancel_reason_list);
		// Row 3 is picked and text is typed into the separate reason field; the test expects the
		// typed text to be the stored reason.
		reasons.getAdapter().getView(3, null, reasons).findViewById(R.id.order_cancle_reason_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) cancel.findViewById(R.id.order_cancel_other_reason)).setText("患者改约");
		// the list opened and closed again
		label.performClick();
		label.performClick();
		cancel.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cancel.isFinishing();
			}
		});

		// A fresh detail screen shows what was stored for the order.
		OrderDetailActivity screen = openDetail("G20261201").get();
		assertEquals("已取消", text(screen, R.id.order_status));
		assertTrue(text(screen, R.id.order_cancel_reason).endsWith("患者改约"));
	}

	/** Waits until the request's progress dialog has gone, i.e. the reply has been handled. */
	private static void waitForReply() throws Exception {
		// Reads the latest dialog, so call it only after the request has shown its progress
		// dialog.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void changeThePriceOfAnUnpaidOrderWithinTheAllowedDiscount() throws Exception {
		login();
		ActivityController<OrderDetailActivity> detail = openDetail("G20261201");
		final OrderDetailActivity screen = detail.get();
		screen.findViewById(R.id.order_action_right).performClick();
		Intent next = waitForNextActivity(screen);
		assertEquals(OrderModifyActivity.class.getName(), next.getComponent().getClassName());
		final OrderModifyActivity modify = Robolectric.buildActivity(OrderModifyActivity.class, next).setup().get();
		// The discount field of the first product row; the total is recomputed from it once the
		// main looper idles.
		EditText discount = (EditText) ((LinearLayout) modify.findViewById(R.id.order_modify_layout)).getChildAt(0)
				.findViewById(R.id.product_discount);

		// 12 tenths would raise the price: the server refuses it and the screen stays open
		discount.setText("12");
		shadowOf(Looper.getMainLooper()).idle();
		// The expected totals, 298.80 at 12 tenths and 219.20 at 8 tenths, differ by 79.60 for
		// four tenths, which is 19.90 per tenth of discount.
		assertEquals("￥298.80", text(modify, R.id.total_price));
		modify.findViewById(R.id.view_right_layout_text).performClick();
		waitForReply();
		// After the refusal the screen stays open for another try.
		assertFalse(modify.isFinishing());

		discount.setText("8");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥219.20", text(modify, R.id.total_price));
		modify.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return modify.isFinishing();
			}
		});
		// After resume the detail total must read 219.20.
		detail.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(screen, R.id.order_total_price).equals("￥219.20");
			}
		});
		// the price was sent and kept with two decimals: the price change opened again starts from it
		screen.findViewById(R.id.order_action_right).performClick();
		// A delta of 0 demands that the totalPrice extra is exactly the double 219.2 when the
		// price change is opened again.
		assertEquals(219.2, waitForNextActivity(screen).getDoubleExtra("totalPrice", 0), 0);
	}

	@Test
	public void markAPaidServiceOrderServed() throws Exception {
		login();
		final OrderDetailActivity screen = openDetail("S20261202").get();
		assertEquals("待发货/待服务", text(screen, R.id.order_status));
		screen.findViewById(R.id.order_action_right).performClick();
		// The action asks for confirmation in a dialog; its confirm button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// The status is compared with the resource string, so the check follows the app's own
		// wording.
		final String waiting = screen.getString(R.string.index_fragment_wait_for_sure);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return waiting.equals(text(screen, R.id.order_status));
			}
		});
		// stored: the order opened again is served and waits for the buyer
		OrderDetailActivity again = openDetail("S20261202").get();
		assertEquals(waiting, text(again, R.id.order_status));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void agreeToARefund() throws Exception {
		login();
		final OrderDetailActivity screen = openDetail("G20261205").get();
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.product_layout);
		// Each product row carries its own refund buttons; this is the first row's.
		TextView agree = (TextView) rows.getChildAt(0).findViewById(R.id.refund_agree);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onScreen(agree));
		assertEquals("退款", agree.getText().toString());
		agree.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_confirm).performClick();
		final String refunding = screen.getString(R.string.index_fragment_refunding);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The row count is checked first, so getChildAt(0) is read only when exactly one
				// row exists.
				return rows.getChildCount() == 1
						&& refunding.equals(text(rows.getChildAt(0), R.id.product_status));
			}
		});
	}

	@Test
	public void refuseARefundOnlyWithAReasonAndWithAnUploadedPhoto() throws Exception {
		login();
		ActivityController<OrderDetailActivity> detail = openDetail("P20261205");
		final OrderDetailActivity screen = detail.get();
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.product_layout);
		// The refuse button of the last product row.
		rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.refund_refuse).performClick();
		Intent next = waitForNextActivity(screen);
		assertEquals(OrderRefuseRefundActivity.class.getName(), next.getComponent().getClassName());
		final OrderRefuseRefundActivity refuse = Robolectric.buildActivity(OrderRefuseRefundActivity.class, next)
				.setup().get();

		// Submitting with no reason only shows a toast asking for one.
		refuse.findViewById(R.id.view_right_layout_text).performClick();
		assertEquals(refuse.getString(R.string.index_fragment_please_enter_refuse_reason),
				ShadowToast.getTextOfLatestToast());
		assertFalse(refuse.isFinishing());

		// the add cell opens the image screen: a photo from the camera, uploaded to the file server
		final GridView grid = (GridView) refuse.findViewById(R.id.gridview_id);
		shadowOf(Looper.getMainLooper()).idle();
		// Grid cell 0 is the add cell, and its image_layout_id child takes the click.
		View add = grid.getChildAt(0).findViewById(R.id.image_layout_id);
		assertTrue(onScreen(add));
		add.performClick();
		// uploadCameraPhoto drives the image screen that the add click started and returns that
		// screen.
		final AddGoodImageActivity images = uploadCameraPhoto(refuse);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once the photo has come back, the grid is expected to hold 2 cells.
				return images.isFinishing() && grid.getAdapter().getCount() == 2;
			}
		});

		((EditText) refuse.findViewById(R.id.order_refund_reason)).setText("服务已经开始");
		refuse.findViewById(R.id.view_right_layout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return refuse.isFinishing();
			}
		});
		// After resume the last row must show the refused status; childCount > 0 keeps the check
		// from reading a row on an empty layout.
		detail.pause().resume();
		final String refused = screen.getString(R.string.index_fragment_refused);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() > 0
						&& refused.equals(text(rows.getChildAt(rows.getChildCount() - 1), R.id.product_status));
			}
		});
	}
}
