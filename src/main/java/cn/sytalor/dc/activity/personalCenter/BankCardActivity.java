/*
 * Lists the user's bank cards and lets a card be added, edited or deleted. Two
 * AsyncHttpClientUtils instances post the list and delete requests, each tagged with a type
 * string, and both report to onPlatformExecuted, which dispatches on that tag. The list is fetched
 * in every onResume, so edits made in BankCardSaveActivity show on return. bankCardList is the
 * list object the adapter renders, so it is only cleared and refilled, never reassigned.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.BankCardAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.DeleteBankCardMessage;
import cn.sytalor.dc.platform.GetBankCardMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.BankCardEntity;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneImageTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class BankCardActivity extends BaseActivity implements PlatformExecuteListener {
	private static final String TAG = "BankCardActivity";
	@InjectView(R.id.bank_card_list)
	ListView bankCardListView;
	private List<BankCardEntity> bankCardList;
	private BankCardAdapter bankCardAdapter;
	private AsyncHttpClientUtils clientUtilsGetBankCard;
	private AsyncHttpClientUtils clientUtilsDeleteBankCard;
	private MyDialog deleteDialog;
	private OneImageTitleBar titleBar;
	/**
	 * Tags passed with each request and compared in onPlatformExecuted to tell the two replies
	 * apart.
	 */
	private final static String GET_BANK_CARD = "GetBankCardMessage";
	private final static String DELETE_BANK_CARD = "DeleteBankCardMessage";
	/**
	 * Card picked by the latest long press; it is read when the dialog choice is handled and by
	 * the delete reply, then cleared after a successful delete.
	 */
	private BankCardEntity deleteBankCard;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_bank_card);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_bank_card));
		// titleBar is assigned only in createTitleBar, so this line relies on that method having
		// run during super.onCreate.
		titleBar.setIcon(R.drawable.personal_center_bank_card_add_icon );
		clientUtilsGetBankCard = new AsyncHttpClientUtils(this, this, true, null);
		clientUtilsDeleteBankCard = new AsyncHttpClientUtils(this, this, true, null);
		initListView();
		createDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not only at creation, also refreshes the list after returning from the
		// add or edit screen.
		getBankCard();
	};

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneImageTitleBar();
		return titleBar;
	}

	public void initListView() {
		bankCardList = new ArrayList<BankCardEntity>();
		bankCardAdapter = new BankCardAdapter(this, bankCardList);
		bankCardListView.setAdapter(bankCardAdapter);

		bankCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BankCardActivity.this, BankCardSaveActivity.class);
				Bundle bundle = new Bundle();
				// A tap opens the save screen with that card as the "bankCard" parcelable extra;
				// the add path starts the same screen with no extra.
				bundle.putParcelable("bankCard", (Parcelable) bankCardList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		bankCardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteDialog.show();
				// This only records the card. Nothing is deleted until the dialog's first item is
				// chosen.
				deleteBankCard = bankCardList.get(position);
				return true;
			}
		});

	}

	public void createDialog() {
		String[] items = new String[] { getResources().getString(R.string.dialog_delete),
				getResources().getString(R.string.dialog_cancel) };
		deleteDialog = new MyDialog(this, items);
		deleteDialog.setOnDataSelectedListener(new MyDialog.OnDataSelectedListener() {

			@Override
			public void onDataSelected(int position, String data) {
				// Position 0 is the delete item and 1 is cancel, following the items array. The
				// dialog is dismissed for either choice.
				if (deleteBankCard != null) {
					if (position == 0) {
						deleteBankCard(deleteBankCard.getId());
					}
				}
				deleteDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_right_layout_icon:
			// 添加银行卡信息
			if (bankCardList.isEmpty()) {
				Intent intent = new Intent(BankCardActivity.this, BankCardSaveActivity.class);
				startActivity(intent);
			} else {
				String showText = getResources().getString(R.string.personal_center_bank_card_has_added);
				ToolUtil.showShortToast(BankCardActivity.this, showText);
			}
			break;
		}
	}

	public void getBankCard() {
		clientUtilsGetBankCard.httpPost(GET_BANK_CARD, "/hrs/servlet/getBankCardList", new GetBankCardMessage());
	}

	public void deleteBankCard(String ids) {
		clientUtilsDeleteBankCard.httpPost(DELETE_BANK_CARD, "/hrs/servlet/deleteBankCard", new DeleteBankCardMessage(ids));
	}

	@Override
	public void onPlatformFinishAll(String type) {
	}

	@Override
	public void onPlatformException(String type, Exception exception) {
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result,
			AsyncHttpClientUtils.PagingResult pagingResult) {
		String showText;
		if (type.equals(GET_BANK_CARD)) {
			if (isSuccess) {
				GetBankCardMessage.GetBankCardResponse rsp = (GetBankCardMessage.GetBankCardResponse) GsonUtil.json2bean(
						result, GetBankCardMessage.GetBankCardResponse.class);
				// A null list leaves the current rows in place. A non-null one replaces them all,
				// even when it is empty.
				if (rsp.getList() != null) {
					bankCardList.clear();
					bankCardList.addAll(rsp.getList());
					bankCardAdapter.notifyDataSetChanged();
				}
			} else {
				showText = getResources().getString(R.string.personal_center_load_data_failure);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
		} else if (type.equals(DELETE_BANK_CARD)) {
			if (isSuccess) {
				showText = getResources().getString(R.string.personal_center_delete_success);
				// After a successful delete, the stored card is removed from the local list,
				// matched by equals, without another fetch. The next onResume reloads the full
				// list.
				bankCardList.remove(deleteBankCard);
				bankCardAdapter.notifyDataSetChanged();
				deleteBankCard = null;
			} else {
				showText = getResources().getString(R.string.personal_center_delete_failure);
			}
			ToolUtil.showShortToast(getApplicationContext(), showText);
		}
	}
}
