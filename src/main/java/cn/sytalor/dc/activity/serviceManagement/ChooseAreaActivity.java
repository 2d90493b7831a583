/*
 * Lets the user pick a region level by level and returns it to the caller: one province, one city,
 * one entry from townList (stored in area), then any number of entries from areaList (stored in
 * towns). Confirming a wheel pick stores that code and name, resets the levels below it, and posts
 * the code to the server. The reply fills the list for the next level. Lists other than areaList
 * wait until their row is tapped to open a wheel, while an areaList reply is drawn at once as rows
 * with toggle icons. Saving packs the four selections into an AddressData result.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PostResultListener;
import cn.sytalor.dc.platform.GetProCityAreaTown;
import cn.sytalor.dc.platform.GetProCityAreaTown.AreaClass;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AddressItem;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.wheel.WheelAreaOne;
import cn.sytalor.dc.widget.MyCategoryDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 选择地区
 *
 */
public class ChooseAreaActivity extends BaseActivity {

	private OneTextTitleBar titleBar;
	/**
	 * The first tap on the send-address row shows the scroll view and sets this to false; the next
	 * tap hides the view and sets it back to true.
	 */
	private boolean isShowGoodBaseInfo = true;
	/**
	 * Server lists for the four levels, each replaced whole when its reply arrives; townList feeds
	 * the wheel whose pick goes into area, and areaList feeds the rows whose picks go into towns.
	 */
	private List<AreaClass> provinceList = new ArrayList<GetProCityAreaTown.AreaClass>();
	private List<AreaClass> cityList = new ArrayList<GetProCityAreaTown.AreaClass>();
	private List<AreaClass> townList = new ArrayList<GetProCityAreaTown.AreaClass>();
	private List<AreaClass> areaList = new ArrayList<GetProCityAreaTown.AreaClass>();
	private LayoutInflater inflater;
	/**
	 * Current picks returned on save: province, city and area are single code/name items, and
	 * towns holds every toggled row.
	 */
	private AddressItem province = new AddressItem();
	private AddressItem city = new AddressItem();
	private AddressItem area = new AddressItem();
	private List<AddressItem> towns = new ArrayList<AddressItem>();
	//控件
	@InjectView(R.id.is_show_send_address_Scroll_id)
	private ScrollView mScrollview;
	@InjectView(R.id.send_address_layout_id)
	private RelativeLayout mSendAddresslayout;
	@InjectView(R.id.send_area_icon_id)
	private ImageView mRightIconImage;
	/**
	 * 发送到哪里
	 */
	@InjectView(R.id.province_layout_id)
	private RelativeLayout mProvinceLayout = null;
	@InjectView(R.id.city_layout_id)
	private RelativeLayout mCityLayout = null;
	@InjectView(R.id.town_layout_id)
	private RelativeLayout mDownLayout = null;
	@InjectView(R.id.province_text_id)
	private TextView tvProvinceText;
	@InjectView(R.id.city_text_id)
	private TextView tvCityText;
	@InjectView(R.id.town_text_id)
	private TextView tvTownText;
	/**
	 * 选择街道
	 */
	@InjectView(R.id.is_show_send_address_layout_id)
	private LinearLayout isShowSelectedSendArea;


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.province_layout_id://省份
			// An empty list means its reply has not arrived or the level above is unpicked, so the
			// tap does nothing; cityList, for example, stays empty until a province has been
			// confirmed.
			if (provinceList != null && provinceList.size() > 0) {
				showBottomWheelDialog(this, provinceList, "province");
			}
			break;
		case R.id.city_layout_id://城市
			if (cityList != null && cityList.size() > 0) {
				showBottomWheelDialog(this, cityList, "city");
			}
			break;
		case R.id.town_layout_id://县
			if (townList != null && townList.size() > 0) {
				showBottomWheelDialog(this, townList, "town");
			}
			break;
		case R.id.send_address_layout_id:
			if (isShowGoodBaseInfo) {
				mScrollview.setVisibility(View.VISIBLE);
				isShowGoodBaseInfo = false;
				mRightIconImage
						.setImageResource(R.drawable.good_info_icon_down);
				// Returns so that the hide branch below does not also run on this tap.
				return;
			}
			mScrollview.setVisibility(View.GONE);
			isShowGoodBaseInfo = true;
			mRightIconImage.setImageResource(R.drawable.good_right_icon);
			break;
		case R.id.view_right_layout_text://保存
			AddressData addressDateArgs = new AddressData();
			addressDateArgs.setProvince(province);
			addressDateArgs.setArea(area);
			addressDateArgs.setCity(city);
			addressDateArgs.setTowns(towns);
			Intent data = new Intent();
			data.putExtra("chooseArea", addressDateArgs);
			// Result code 40 with the AddressData under "chooseArea"; levels never picked go out
			// as empty AddressItems, and towns may be empty.
			setResult(40, data);
			finish();
			break;
		default:
			break;
		
		}
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择地区");
		String text = getResources().getString(R.string.base_service_save_text);
		titleBar.setText(text);
		mSendAddresslayout.setOnClickListener(this);
		mProvinceLayout.setOnClickListener(this);
		mCityLayout.setOnClickListener(this);
		mDownLayout.setOnClickListener(this);
		// Starts the chain: this reply fills provinceList, which the province row needs before it
		// will open its wheel.
		getProCityAreaTownMethod("0086", "province");//中国
		// The inflater is used only by showAreaMethod, which runs after an areaList reply that
		// needs several user picks first, so setting it after the first request still precedes any
		// use.
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_area_layout);
	}
	// 获取省市区县的信息
	private void getProCityAreaTownMethod(String code,final String flag) {
		// Posts the code, and flag chooses which list the reply's JSON array replaces: "province",
		// "city", "town" or "area". Only an "area" reply changes the screen; a failed request
		// leaves the list unchanged.
		AsyncHttpClientUtils http = new AsyncHttpClientUtils(this, false);
		http.httpPost(null, "/chims/servlet/getProCityAreaTown", new GetProCityAreaTown(code));
		http.setOnResultListener(new PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					PagingResult pagingResult) {
				if (isSuccess) {
					if (flag.equals("province")) {
						if (provinceList != null && provinceList.size() > 0) {
							provinceList.clear();
						}
						provinceList = GsonUtil.jsonArray2List(json,
								AreaClass.class);
					} else if (flag.equals("city")) {
						if (cityList != null && cityList.size() > 0) {
							cityList.clear();
						}
						cityList = GsonUtil.jsonArray2List(json, AreaClass.class);
					} else if (flag.equals("town")) {
						if (townList != null && townList.size() > 0) {
							townList.clear();
						}
						townList = GsonUtil
								.jsonArray2List(json, AreaClass.class);
					} else if (flag.equals("area")) {
						if (areaList != null && areaList.size() > 0) {
							areaList.clear();
						}
						areaList = GsonUtil.jsonArray2List(json,
								AreaClass.class);
						// An empty reply draws nothing; the old rows were already removed when the
						// entry from townList was picked.
						if (areaList != null && areaList.size() > 0) {
							showAreaMethod(areaList);
						}
					}
				}
			}
		});
	}
	/**
	 * 选择区域
	 */
	protected void showAreaMethod(List<GetProCityAreaTown.AreaClass> areaList) {
		if (isShowSelectedSendArea != null
				&& isShowSelectedSendArea.getChildCount() > 0) {
			// Rows are rebuilt from scratch for every reply rather than appended.
			isShowSelectedSendArea.removeAllViews();
		}
		for (int i = 0; i < areaList.size(); i++) {
			View view = inflater.inflate(R.layout.town_item_layout, null);
			TextView nameText = (TextView) view.findViewById(R.id.town_text_id);
			ImageView selecteImage = (ImageView) view
					.findViewById(R.id.select_this_town_id);
			String name = areaList.get(i).getName();
			String code = areaList.get(i).getCode();
			AddressItem areaBean = new AddressItem();
			areaBean.setCode(code);
			areaBean.setName(name);
			nameText.setText(name);
			// The icon carries its row's own AddressItem as tag, so each click toggles that same
			// object in and out of towns; the pressed icon marks it as selected.
			selecteImage.setTag(areaBean);
			selecteImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AddressItem areaBean = (AddressItem) v.getTag();
					ImageView imageView = (ImageView) v;
					if (towns.contains(areaBean)) {
						imageView.setImageResource(R.drawable.icon_choise_normal);
						towns.remove(areaBean);
					} else {
						imageView.setImageResource(R.drawable.icon_choise_pressed);
						towns.add(areaBean);
					}

				}
			});
			isShowSelectedSendArea.addView(view);
		}
	}
	/**
	 * 底部的弹框
	 * 
	 * @param mActivity上下文
	 * @param listDatas数据源
	 * @param flag类型（省市区还是县个街道）
	 */
	private void showBottomWheelDialog(Activity mActivity,
			final List<AreaClass> listDatas, final String flag) {
		
		// The dialog is shown full screen width at the bottom with its own animation, and its
		// views are looked up after show(), once its content is in place.
		final Dialog downDialog = new MyCategoryDialog(mActivity,
				R.style.MyCalendarDialog);
		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		downDialog.show();
		LayoutParams lp = downDialog.getWindow().getAttributes();
		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth();
		downDialog.getWindow().setAttributes(lp);
		Window window = downDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		View chooseClinicalView = downDialog
				.findViewById(R.id.linear_choose_category_title_id);
		final WheelAreaOne whellBean = new WheelAreaOne(chooseClinicalView);
		whellBean.initAreaDate(listDatas, getApplicationContext());
		TextView buttonsure = (TextView) downDialog
				.findViewById(R.id.choose_doctor_clinical_title_ok_id);
		buttonsure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取选择省份的名称
				if (flag.equals("province")) {
					// getAreaName returns the wheel's selected index, which is used as the
					// position in provinceList.
					int pos = whellBean.getAreaName();
					String code = provinceList.get(pos).getCode();
					// The reply becomes the new cityList.
					getProCityAreaTownMethod(code, "city");
					String name = provinceList.get(pos).getName();
					tvProvinceText.setText(name);
					province.setCode(code);
					province.setName(name);
					// A new province invalidates the city, district and streets picked under the
					// old one: the labels fall back to the tips and none of them is saved.
					tvCityText.setText(getResources().getString(R.string.all_city_tip));
					tvTownText.setText(getResources().getString(R.string.all_town_tip));
					city = new AddressItem();
					area = new AddressItem();
					// With an empty townList, the town row will not open until the new city's
					// reply arrives.
					townList = new ArrayList<AreaClass>();
					towns.clear();
					isShowSelectedSendArea.removeAllViews();
				} else if (flag.equals("city")) {
					int pos = whellBean.getAreaName();
					String code = cityList.get(pos).getCode();
					// The reply becomes the new townList, whose wheel picks go into area.
					getProCityAreaTownMethod(code, "town");
					String name =cityList.get(pos).getName();
					tvCityText.setText(name);
					city.setCode(code);
					city.setName(name);
					// and a new city the district and streets picked under the old one
					tvTownText.setText(getResources().getString(R.string.all_town_tip));
					area = new AddressItem();
					towns.clear();
					isShowSelectedSendArea.removeAllViews();
				} else if (flag.equals("town")) {
					int pos = whellBean.getAreaName();
					String code = townList.get(pos).getCode();
					// The reply is the areaList, drawn at once by showAreaMethod.
					getProCityAreaTownMethod(code, "area");
					String name =townList.get(pos).getName();
					tvTownText.setText(name);
					area.setCode(code);
					area.setName(name);
					// Street picks belonged to the previous entry from townList, so both the picks
					// and their rows are dropped.
					if(towns!=null&&towns.size()>0){
						towns.clear();
					}
					isShowSelectedSendArea.removeAllViews();
				}
				downDialog.dismiss();
			}
		});
	}
}
