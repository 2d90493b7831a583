/*
 * Drives the bank card screens end to end against the test server: after logging in and opening
 * the personal centre tab, it adds a card through the save screen, edits the card's holder and
 * deletes the card by long press. The list screen stays in one ActivityController, so pausing and
 * resuming it makes it reload. Each save screen is built from the intent the list screen started.
 * fill submits the form, and the two wait helpers hand a condition to waitFor, so list checks run
 * only once the screen shows the expected state.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.platform.bean.BankCardEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankCardActivityTest extends PersonalCenterTestBase {

	/**
	 * Sets all three fields, then taps the title bar's right-hand text, which submits. The
	 * screen's own checks then decide between showing an error toast and finishing.
	 */
	private static void fill(BankCardSaveActivity save, String number, String name, String phone) {
		((EditText) save.findViewById(R.id.bank_card_number)).setText(number);
		((EditText) save.findViewById(R.id.bank_card_name)).setText(name);
		((EditText) save.findViewById(R.id.bank_card_phone)).setText(phone);
		save.findViewById(R.id.view_right_layout_text).performClick();
	}

	/**
	 * The count is read from the adapter each time the condition runs, so a count of 0 also serves
	 * to confirm that a list has been emptied.
	 */
	private static void waitForCards(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	private static void waitForFinish(final BankCardSaveActivity save) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return save.isFinishing();
			}
		});
	}

	@Test
	public void addEditAndDeleteACard() throws Exception {
		MainActivity main = openPersonalTab("13800000001", "123456");
		main.findViewById(R.id.personal_bank_card).performClick();
		ActivityController<BankCardActivity> cardsController = Robolectric
				.buildActivity(BankCardActivity.class, waitForNextActivity(main)).setup();
		BankCardActivity cards = cardsController.get();
		ListView list = (ListView) cards.findViewById(R.id.bank_card_list);
		// Gives the list's first load time to start, so that the empty check below reflects the
		// reply and not the list before any request.
		Thread.sleep(200);
		waitForCards(list, 0);

		// add: pick a type, an invalid number and an invalid mobile are refused
		cards.findViewById(R.id.view_right_layout_icon).performClick();
		Intent addIntent = waitForNextActivity(cards);
		final BankCardSaveActivity add = Robolectric.buildActivity(BankCardSaveActivity.class, addIntent).setup().get();
		// The type row is tapped inside the condition, so it is tapped again until a dialog is
		// showing. This copes with the type list not being ready on the first tap.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				add.findViewById(R.id.bank_card_type_layout).performClick();
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		// Confirming without turning the wheel keeps its first entry, which is the bank name
		// asserted on the next line.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_date_ok_id).performClick();
		assertEquals("中国农业银行", ((TextView) add.findViewById(R.id.bank_card_type)).getText().toString());
		// The two numbers differ only in their last digit, so the refusal depends on that digit
		// alone. Under the Luhn weighting, the other digits sum to 63, which makes 7 the only
		// valid check digit. The phone 1380000 has 7 digits and is refused as a mobile number.
		fill(add, "6217000012345678901", "张明", "13800000001");
		assertEquals(add.getString(R.string.personal_center_bank_card_number_error), ShadowToast.getTextOfLatestToast());
		fill(add, "6217000012345678907", "张明", "1380000");
		assertEquals(add.getString(R.string.personal_center_bank_card_mobile_error), ShadowToast.getTextOfLatestToast());
		// Neither refusal may close the screen; only the fully valid fill below is expected to
		// finish it.
		assertFalse(add.isFinishing());
		fill(add, "6217000012345678907", "张明", "13800000001");
		waitForFinish(add);

		// Pausing and resuming makes the list screen fetch the cards again, and that is how the
		// new card appears.
		cardsController.pause().resume();
		waitForCards(list, 1);
		BankCardEntity card = (BankCardEntity) list.getAdapter().getItem(0);
		assertEquals("中国农业银行", card.getCardTypeName());
		assertEquals("6217000012345678907", card.getCardNo());

		// edit the holder
		shadowOf(list).performItemClick(0);
		// Tapping row 0 opens the save screen prefilled from that card, as the number check below
		// confirms.
		Intent editIntent = waitForNextActivity(cards);
		BankCardSaveActivity edit = Robolectric.buildActivity(BankCardSaveActivity.class, editIntent).setup().get();
		assertEquals("6217000012345678907", ((EditText) edit.findViewById(R.id.bank_card_number)).getText().toString());
		fill(edit, "6217000012345678907", "张小明", "13800000001");
		waitForFinish(edit);
		cardsController.pause().resume();
		// Only the holder changes, so the wait looks at the first row's name and not at the count,
		// which stays 1.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "张小明".equals(((BankCardEntity) list.getAdapter().getItem(0)).getName());
			}
		});

		// delete by long press
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The listener is called directly with position 0 and a null view. Item 0 of the menu it
		// opens deletes the card, which empties the list.
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.data_list);
		shadowOf(items).performItemClick(0);
		waitForCards(list, 0);
		// the server no longer lists it
		final int requests = server.getRequestCount();
		cardsController.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.getRequestCount() > requests;
			}
		});
		// The request count only shows that the reload was sent. This pause lets its reply be
		// applied before zero cards are checked again.
		Thread.sleep(300);
		waitForCards(list, 0);
	}
}
