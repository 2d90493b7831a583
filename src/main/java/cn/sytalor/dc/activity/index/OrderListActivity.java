/*
 * Hosts the order search screen: a keyword box above two tabs in a ViewPager, with
 * OrderServiceFragment on page 0 and OrderGoodsFragment on page 1. The intent's type picks the
 * title and the mainOpt code that both fragments send to the server. A static instance lets the
 * fragments read type, mainOpt and the keyword box, and lets OrderModifyActivity set
 * isEditSuccess. Page 1 of the visible fragment is reloaded after a search, on resume after a
 * successful edit, and once on the next tab switch after a search.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.MyFragmentPagerAdapter;
import cn.sytalor.dc.widget.ServiceFragmentOfGoodTabButton;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class OrderListActivity extends BaseActivity {

	/**
	 * Order types from the intent; onCreate maps them to mainOpt 0, 3, 1 and 2 in this order.
	 */
	public static final int PAYMENT_TYPE = 1;
	public static final int HISTORY_TYPE = 2;
	public static final int SHELLOPPING_TYPE = 3;
	public static final int REFUND_TYPE = 4;
	/**
	 * Set in onCreate and cleared in onDestroy; reads through getInstance() get null outside that
	 * window.
	 */
	public static OrderListActivity instance;
	/**
	 * Stays 0 when the intent carries no "type" extra.
	 */
	public int type = 0;
	/**
	 * Set by other screens after a successful save; onResume reloads once and then resets it.
	 */
	public boolean isEditSuccess = false;
	/**
	 * Set by a search so that the next tab switch also reloads the newly shown tab with the
	 * keyword; the first switch clears it, so switching back does not reload.
	 */
	public boolean isSearched = false;
	@InjectView(R.id.order_service_tab_button)
	ServiceFragmentOfGoodTabButton serviceTabButton;
	@InjectView(R.id.order_goods_tab_button)
	ServiceFragmentOfGoodTabButton goodsTabButton;
	@InjectView(R.id.order_view_pager)
	ViewPager viewPager;
	private ArrayList<Fragment> fragmentsList;
	private OrderServiceFragment serviceFragment;
	private OrderGoodsFragment goodsFragment;
	@InjectView(R.id.search_id)
	TextView searchBtn;
	@InjectView(R.id.keyword)
	EditText keyWordEdt;
	@InjectView(R.id.image_clear_keyword_id)
	ImageView keyWordClear;
	/**
	 * Remains null when type matches none of the four cases.
	 */
	public Integer mainOpt;

	@Override
	protected void setContentView() {
		setContentView(R.layout.index_order_list_activity);
	}

	public static OrderListActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyWordEdt.setHint(R.string.order_key_word);
		// Assigned here, before the fragments are attached, because their onViewCreated reads the
		// order type through getInstance().
		instance = this;
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
			String title = "";
			// An unknown type leaves an empty title and a null mainOpt.
			switch (type) {
				case PAYMENT_TYPE:
					title = getResources().getString(
						R.string.index_frament_payment_tip);
					mainOpt = 0;
					break;
				case HISTORY_TYPE:
					title = getResources().getString(
						R.string.index_frament_history_tip);
					mainOpt = 3;
					break;
				case SHELLOPPING_TYPE:
					title = getResources().getString(
						R.string.index_frament_shellopping_tip);
					mainOpt = 1;
					break;
				case REFUND_TYPE:
					title = getResources().getString(
						R.string.index_frament_afterSale_refund_tip);
					mainOpt = 2;
					break;
			}
			setTitle(title);
		}
		initTitleBar();
		setListener();
	}

	private void initTitleBar() {
		// The order of this list fixes the page indices: 0 is the service fragment and 1 is the
		// goods fragment, as assumed by onClick and the page listener.
		serviceFragment = new OrderServiceFragment();
		goodsFragment = new OrderGoodsFragment();
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(serviceFragment);
		fragmentsList.add(goodsFragment);
		viewPager.setAdapter(new MyFragmentPagerAdapter(
			getSupportFragmentManager(), fragmentsList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The page listener is attached after setCurrentItem(0), so the first tab is marked
		// selected here by hand.
		serviceTabButton.setSelected(true);
	}

	private void setListener() {
		// The activity itself handles these clicks, and onClick dispatches on the view id.
		searchBtn.setOnClickListener(this);
		keyWordClear.setOnClickListener(this);
		serviceTabButton.setOnClickListener(this);
		goodsTabButton.setOnClickListener(this);
		keyWordEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only for non-blank text, so "  " hides it just as empty
				// text does.
				if (s != null && s.toString().trim().length() > 0) {
					keyWordClear.setVisibility(View.VISIBLE);
				} else {
					keyWordClear.setVisibility(View.GONE);
				}
			}
		});
	}

	private void clearSelection() {
		serviceTabButton.setSelected(false);
		goodsTabButton.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.order_service_tab_button:
				viewPager.setCurrentItem(0);
				break;
			case R.id.order_goods_tab_button:
				viewPager.setCurrentItem(1);
				break;
			case R.id.image_clear_keyword_id:
				// Clearing the text runs afterTextChanged, which hides the clear icon.
				keyWordEdt.setText("");
				break;
			// Only the visible fragment is reloaded here; isSearched makes the other tab reload
			// when it is next shown.
			case R.id.search_id:
				if (viewPager.getCurrentItem() == 0) {
					serviceFragment.getOrderInfo(keyWordEdt.getText()
						.toString(), 1);
				} else {
					goodsFragment
						.getOrderInfo(keyWordEdt.getText().toString(), 1);
				}
				isSearched = true;
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isEditSuccess) {
			if (viewPager.getCurrentItem() == 0) {
				serviceFragment
					.getOrderInfo(keyWordEdt.getText().toString(), 1);
			} else {
				goodsFragment.getOrderInfo(keyWordEdt.getText().toString(), 1);
			}
			isEditSuccess = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The guard keeps an older instance being destroyed from clearing a newer one that has
		// already registered.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Reloads page 1 of the visible tab with the current keyword, the same as a search but without
	 * setting isSearched.
	 */
	public void getOrderInfos() {
		if (viewPager.getCurrentItem() == 0) {
			serviceFragment.getOrderInfo(keyWordEdt.getText().toString(), 1);
		} else {
			goodsFragment.getOrderInfo(keyWordEdt.getText().toString(), 1);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Both tabs are deselected first so that only the newly shown tab ends up selected.
			clearSelection();
			switch (position) {
				case 0:
					serviceTabButton.setSelected(true);
					if (isSearched) {
						serviceFragment.getOrderInfo(
							keyWordEdt.getText().toString(), 1);
						isSearched = false;
					}
					break;
				case 1:
					goodsTabButton.setSelected(true);
					if (isSearched) {
						goodsFragment.getOrderInfo(
							keyWordEdt.getText().toString(), 1);
						isSearched = false;
					}
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
