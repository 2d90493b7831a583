/*
 * Lets the user edit an existing offline service that arrives in the launching Intent under
 * "baseServiceBean", then posts the edited values to the save servlet. onCreate wires the
 * listeners and calls refreshUI. refreshUI copies the bean into the views and into fields such as
 * uuid, doc_serId, canPublish, isOnline and addressDateArgs. The two checkboxes and the area
 * picker keep those fields current while the user edits. A click on view_right_layout_text
 * validates both prices and, for "pgjy" services, the validity period, then SaveServiceInfoMethod
 * sends everything and onPlatformExecuted closes the screen on success. bundleTowns holds the
 * towns of the chosen area and is redrawn by showSelectedArea whenever it changes.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveServiceInfo;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AddressItem;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 编辑离线服务
 */

public class EditOffLineServiceActivity extends BaseActivity implements PlatformExecuteListener {
	
	@InjectView(R.id.add_send_address_id)
	private TextView addSendAddress;	//添加发货地址
	@InjectView(R.id.send_address_layout_id)
	private RelativeLayout mSendAddresslayout;	//选择发货区域
	@InjectView(R.id.send_area_text_id)
	private TextView tvAddressArea;	//发货区域
	@InjectView(R.id.send_area_icon_id)
	private ImageView mRightIconImage;
	@InjectView(R.id.good_address_layout_id)
	private RelativeLayout isShowAreaLayout;	//是否显示选择发货区域
	@InjectView(R.id.is_show_send_address_layout_id)
	private LinearLayout isShowSelectedSendArea;	//显示已选择区域的布局
	@InjectView(R.id.title_text_id)
	private TextView serviceTitle;
	@InjectView(R.id.current_price_edit_id)
	private EditText etCurrentPrice;
	@InjectView(R.id.original_price_edit_id)
	private EditText etOriginalPrice;
	@InjectView(R.id.service_type_image_id)
	ImageView serviceTypeImage;
	@InjectView(R.id.is_can_publish_id)
	CheckBox cbCanPublishBtn;
	@InjectView(R.id.is_pu_or_down_check_id)
	CheckBox cbUpOrDownBtn;
	@InjectView(R.id.service_detail_id)
	private EditText etServiceDetail;  //离线服务的描述
	@InjectView(R.id.is_bundle_canpublish_id)
	TextView isPublishTip;
	@InjectView(R.id.is_up_or_down_id)
	TextView isUpOrDownTip;
	
	@InjectView(R.id.driver_line_0)
	ImageView driverLineImage;
	@InjectView(R.id.valid_time_layout_id)
	LinearLayout pgjyLayout; //评估简议的layout
	@InjectView(R.id.edit_valid_time_month_id)
	EditText pgjyValidTimeText;

	private OneTextTitleBar titleBar;
	private LayoutInflater inflater;
	
	private SearchServiceInfoListMessage.DoctorServiceInfo tagbean;	//从 Intent 中取得的服务信息
	
	/**
	 * Set only after the matching edit field passes validation in onClick, so they hold the last
	 * accepted values.
	 */
	private double price;
	private double oriPrice;
	private String remark;
	
	private String description;
	
	private String selectedPayMethods;	/** 支持的支付方式 */
	private String doc_serId;
	
	private AddressData addressDateArgs;
	private String uuid;
	/**
	 * Tag given to httpPost and compared in onPlatformExecuted to recognise the response to the
	 * save request.
	 */
	private final String SAVE_SERVICE_INFO = "SaveServiceInfo";
	/**
	 * Stays null unless isExitPgjy is true, and is passed to SaveServiceInfo as it is, so services
	 * other than "pgjy" send null.
	 */
	private String pgjyTime = null;
	/**
	 * Set by refreshUI when the service code is "pgjy"; it both shows the validity-period row and
	 * turns on its check when saving.
	 */
	private boolean isExitPgjy = false;
	
	/**
	 * True while the town list is collapsed; each click on send_address_layout_id flips it and the
	 * arrow icon.
	 */
	private boolean isShowGoodBaseInfo = true;
	/**
	 * Both are 0/1 flags loaded from the bean in refreshUI and rewritten by the two checkbox
	 * listeners; the save sends them unchanged.
	 */
	private int isOnline = 0;
	private int canPublish = 0;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.send_address_layout_id:	//选择发货地址
			// Expanding the list also redraws the towns so the rows match bundleTowns.
			if(isShowGoodBaseInfo == true){
				isShowSelectedSendArea.setVisibility(View.VISIBLE);
				isShowGoodBaseInfo = false;
				mRightIconImage.setImageResource(R.drawable.good_info_icon_down);
				if(bundleTowns != null) {
					showSelectedArea(bundleTowns);
				}
			}else{
				isShowSelectedSendArea.setVisibility(View.GONE);
				isShowGoodBaseInfo = true;
				mRightIconImage.setImageResource(R.drawable.good_right_icon);
			}
			break;
		case R.id.add_send_address_id:
			// The request code 300 must match the check in onActivityResult, or the chosen area is
			// ignored.
			Intent intent = new Intent(this, ChooseAreaActivity.class);
			startActivityForResult(intent, 300);
			break;
		case R.id.view_right_layout_text:	//完成
			
			// Each price is checked in order: not empty, numeric, at most two decimals, not
			// negative; the first failure shows a toast and aborts the save.
			String priceStr = etCurrentPrice.getText().toString();
			//修改的时候，检查是否为有效的价格
			if (TextUtils.isEmpty(priceStr)) {
				String showText = getResources().getString(R.string.service_of_price_is_null);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				return;
			} else if (!ToolUtil.isNumber(priceStr)) {
				String showText = getResources().getString(R.string.service_of_put_good_price_wrong_hint);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				return;
			} else {
				// Counts the characters after the first dot, e.g. "12.345" gives "345", which is 3
				// long and is rejected, while "12.30" passes.
				if(priceStr.contains(".")) {
					String len =  priceStr.substring(priceStr.indexOf(".") + 1);
					if(len.trim().length() > 2) { 
						ToolUtil.showShortToast(getApplicationContext(), "只能保留两位小数,请重新设置");
						return;
					}
				}
				price = Double.valueOf(priceStr);
				if (price < 0) {
					ToolUtil.showShortToast(getApplicationContext(), "价格不能小于0");
					return;
				}
			}
			// The original price follows the same rules; the two prices are not compared with each
			// other.
			String oriPriceStr = etOriginalPrice.getText().toString();
			if (TextUtils.isEmpty(oriPriceStr)) {
				String showText = getResources().getString(R.string.service_of_price_is_null);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				return;
			} else if (!ToolUtil.isNumber(oriPriceStr)) {
				String showText = getResources().getString(R.string.service_of_put_good_price_wrong_hint);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				return;
			} else {
				if(oriPriceStr.contains(".")) {
					String len =  oriPriceStr.substring(oriPriceStr.indexOf(".") + 1);
					if(len.trim().length() > 2) { 
						ToolUtil.showShortToast(getApplicationContext(), "只能保留两位小数,请重新设置");
						return;
					}
				}
				oriPrice = Double.valueOf(oriPriceStr);
				if (oriPrice < 0) {
					ToolUtil.showShortToast(getApplicationContext(), "价格不能小于0");
					return;
				}
			}
			
			// Only "pgjy" services need a validity period, and it must be a whole number above
			// zero.
			if(isExitPgjy) {
				pgjyTime = pgjyValidTimeText.getText().toString().trim();
				if(TextUtils.isEmpty(pgjyTime)) {
					ToolUtil.showShortToast(getApplicationContext(), "有效期不能为空");
					return;
				} else if(!ToolUtil.isNumber(pgjyTime)) {
					ToolUtil.showShortToast(getApplicationContext(), "有效期必须是整数");
					return;
				} else {
					int pgjyValid;
					try {
						// A value such as "1.5" can pass isNumber but throws here, which lands in
						// the catch below.
						pgjyValid = Integer.valueOf(pgjyTime);
					} catch (NumberFormatException e) {
						// 带小数的数字也能通过 isNumber 检查
						ToolUtil.showShortToast(getApplicationContext(), "有效期必须是整数");
						return;
					}
					if(pgjyValid <= 0) {
						ToolUtil.showShortToast(getApplicationContext(), "有效期必须大于零");
						return;
					}
				}
			}
			
			// The description is read from the field at save time, replacing the value refreshUI
			// loaded.
			description = etServiceDetail.getText().toString();
			
			// Identity and flag values come from the fields filled by refreshUI and the listeners;
			// the result comes back through onPlatformExecuted.
			SaveServiceInfoMethod(isOnline, uuid, price, oriPrice, remark, description, selectedPayMethods,
					doc_serId, addressDateArgs, canPublish);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 40 for request 300 is read; any other result leaves the previous area,
		// label and towns in place.
		if(40 == resultCode && requestCode == 300) {
			addressDateArgs = (AddressData) data.getParcelableExtra("chooseArea");
			String province = addressDateArgs.getProvince().getName();
			String city = addressDateArgs.getCity().getName();
			String area = addressDateArgs.getArea().getName();
			if(bundleTowns != null && bundleTowns.size() > 0) {
				bundleTowns.clear();
			}
			// The new area's towns replace the list, so later deletions in showSelectedArea act on
			// this list.
			bundleTowns = addressDateArgs.getTowns();
			tvAddressArea.setText(province + city + area);
			if(bundleTowns != null) {
				showSelectedArea(bundleTowns);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the loading text, creates a client that reports to this activity as listener, and
	 * posts a SaveServiceInfo under the SAVE_SERVICE_INFO tag, including the current pgjyTime.
	 */
	public void SaveServiceInfoMethod(int isOnline, String uuid, double price, double oriPrice, String remark,
			String description, String selectedPayMethods, String doc_serId, AddressData addressDateArgs, int canPublish) {
		String progressDialogContent = getApplicationContext().getResources().
				getString(R.string.base_service_number_save_reg_info_loading);
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
		clientUtils.httpPost(SAVE_SERVICE_INFO, "/hrs/servlet/saveServiceInfo",
				new SaveServiceInfo(isOnline, uuid, price, oriPrice, remark, description, selectedPayMethods, doc_serId, addressDateArgs, canPublish, pgjyTime));
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.edit_off_line_service_layout);
	}
	
	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar and the injected views are used below, so the super call must run first.
		super.onCreate(savedInstanceState);
		
		setTitle(getResources().getString(R.string.base_service_edit_title));
		String text = getResources().getString(R.string.base_service_save_text);
		titleBar.setText(text);
		
		mSendAddresslayout.setOnClickListener(this);
		addSendAddress.setOnClickListener(this);
		
		// Listeners are registered before refreshUI, so its setChecked calls fire them whenever
		// the state changes and keep the tip text and flag in step.
		cbCanPublishBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					isPublishTip.setText(getResources().getString(R.string.service_of_edit_good_info_put_away_tip));
					canPublish = 1;
				}else {
					isPublishTip.setText(getResources().getString(R.string.service_of_edit_good_info_sold_out_tip));
					canPublish = 0;
				}
			}
		});
		
		cbUpOrDownBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					isUpOrDownTip.setText(getResources().getString(R.string.service_of_edit_good_info_put_away_tip));
					isOnline = 1;
				}else {
					isUpOrDownTip.setText(getResources().getString(R.string.service_of_edit_good_info_sold_out_tip));
					isOnline = 0;
				}
			}
		});
		
		inflater = LayoutInflater.from(this);
		
		// Without an Intent or a bean the form stays empty and uuid and doc_serId stay null.
		Intent intent = getIntent();
		if (intent != null) {
			tagbean = (SearchServiceInfoListMessage.DoctorServiceInfo) intent.getParcelableExtra("baseServiceBean");
			if(tagbean != null) {
				refreshUI(tagbean);
			}
		}
	}
	
	private void refreshUI(SearchServiceInfoListMessage.DoctorServiceInfo tagbean2) {
		String name = tagbean2.getServiceName();
		// getServiceCode is called without a null check here, unlike the null-safe comparisons
		// further down.
		if(tagbean2.getServiceCode().equals("pgjy")) {
			driverLineImage.setVisibility(View.VISIBLE);
			pgjyLayout.setVisibility(View.VISIBLE);
			String time = tagbean2.getPgjyValid();
			pgjyValidTimeText.setText(time);
			isExitPgjy = true;
		} else {
			isExitPgjy = false;
			driverLineImage.setVisibility(View.GONE);
			pgjyLayout.setVisibility(View.GONE);
		}
		serviceTitle.setText(name);
		double price = tagbean2.getPrice();
		// String.valueOf(double) always prints a decimal part, e.g. 100 shows as "100.0", which
		// still passes the two-decimal check on save.
		etCurrentPrice.setText(String.valueOf(price));
		double oriPrice = tagbean2.getOriPrice();
		etOriginalPrice.setText(String.valueOf(oriPrice));
		
		// Picks the type icon; any other code, "pgjy" included, gets the remote-clinic image.
		String serviceCode = tagbean2.getServiceCode();
		if ("zx".equals(serviceCode)) {	//咨询
			serviceTypeImage.setImageResource(R.drawable.service_consult_image);
		} else if ("yczd".equals(serviceCode)) {	//远程门诊
			serviceTypeImage.setImageResource(R.drawable.service_remote_image);
		} else if ("mftw".equals(serviceCode)) {	//免费提问
			serviceTypeImage.setImageResource(R.drawable.service_free_ask_image);
		} else if ("smfw".equals(serviceCode)) {	//上门服务
			serviceTypeImage.setImageResource(R.drawable.service_home_service_image);
		} else {
			serviceTypeImage.setImageResource(R.drawable.service_remote_image);
		}
		
		// A value other than 0 or 1 is kept in the field, but the checkbox and tip keep whatever
		// state they already had.
		canPublish = tagbean2.getCanPublish();
		if(canPublish == 1) {
			isPublishTip.setText(getResources().getString(R.string.service_of_edit_good_info_put_away_tip));
			cbCanPublishBtn.setChecked(true);
		}else if(canPublish == 0) {
			isPublishTip.setText(getResources().getString(R.string.service_of_edit_good_info_sold_out_tip));
			cbCanPublishBtn.setChecked(false);
		}
		
		description = tagbean2.getDescription();
		etServiceDetail.setText(description);
		addressDateArgs = tagbean2.getAddressDataArgs();
		// With no saved address the area label and town list are left empty until the user picks
		// one.
		if (addressDateArgs != null) {
			String province = addressDateArgs.getProvince().getName();
			String city = addressDateArgs.getCity().getName();
			String area = addressDateArgs.getArea().getName();
			bundleTowns = addressDateArgs.getTowns();
			tvAddressArea.setText(province + city + area);
			if(bundleTowns != null) {
				showSelectedArea(bundleTowns);
			}
		}
		
		// Both identify the record being edited and are only sent back unchanged on save.
		uuid = tagbean2.getUuid();
		doc_serId = tagbean2.getHosSerId();
		
		isOnline = tagbean2.getIsOnline();
		if(isOnline == 1) {
			isUpOrDownTip.setText(getResources().getString(R.string.service_of_edit_good_info_put_away_tip));
			cbUpOrDownBtn.setChecked(true);
		}else if(isOnline == 0) {
			isUpOrDownTip.setText(getResources().getString(R.string.service_of_edit_good_info_sold_out_tip));
			cbUpOrDownBtn.setChecked(false);
		}
		
	}
	
	/**
	 * Shared by showSelectedArea, the delete buttons and onActivityResult; callers always pass
	 * this list to showSelectedArea.
	 */
	private List<AddressItem> bundleTowns = new ArrayList<AddressItem>();
	/**
	 * Rebuilds the town rows from scratch: it clears the container, then inflates one row per town
	 * with its name and a delete button.
	 */
	private void showSelectedArea(List<AddressItem> towns) {
		if(isShowSelectedSendArea != null && isShowSelectedSendArea.getChildCount() > 0) {
			isShowSelectedSendArea.removeAllViews();
		}
		
		for(int i = 0 ; i < towns.size() ; i++) {
			final AddressItem baseInfoBean = towns.get(i);
			String name = baseInfoBean.getName();
			// Inflated without a parent; addView below attaches it to the container.
			View baseView = inflater.inflate(R.layout.already_good_base_info_layout, null);
			TextView baseText = (TextView) baseView.findViewById(R.id.model_and_type_text_id);
			baseText.setText(name);
			
			final ImageView deleteImage = (ImageView)baseView.findViewById(R.id.delete_base_image_id);
			// A long press shows the row's delete image; it returns false, so the long press is
			// not reported as handled.
			baseView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deleteImage.setVisibility(View.VISIBLE);
					return false;
				}
			});
			deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the town from bundleTowns and redraws from that list, so the rows
					// always match the data that will be saved.
					bundleTowns.remove(baseInfoBean);
					showSelectedArea(bundleTowns);//删除后刷新布局
				}
			});
			isShowSelectedSendArea.addView(baseView);
		}
	}

	/**
	 * Handles only the save request: on success it shows a toast and closes the screen, on failure
	 * it shows a toast and keeps the form open for another try.
	 */
	@Override
	public void onPlatformExecuted(boolean isSuccess, String requestIdIdentify, String jsonString,
			AsyncHttpClientUtils.PagingResult pagingResult) {
		if(requestIdIdentify.equals(SAVE_SERVICE_INFO)) {
			if (isSuccess) {
				String showText = getResources().getString(R.string.service_of_save_success);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				finish();
			} else {
				String showText = getResources().getString(R.string.base_service_number_save_reg_fail);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
		}
	}
	
	/**
	 * Both callbacks are empty, so this screen reacts to a request only through
	 * onPlatformExecuted.
	 */
	@Override
	public void onPlatformException(String requestIdentify, Exception e) {}
	@Override
	public void onPlatformFinishAll(String requestIdentify) {}
}
