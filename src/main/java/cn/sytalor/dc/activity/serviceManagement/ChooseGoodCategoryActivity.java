/*
 * Lets the user pick a commodity category and hand its id on to AddGoodActivity. onCreate wires
 * the two clickable views and posts a category-list request. onPlatformExecuted fills categoryList
 * from the JSON reply. Tapping the category row opens a bottom wheel dialog only once that list is
 * non-empty; its confirm button stores the chosen id and shows the name in tvTip. The next button
 * refuses to continue, with a toast, until id is set, then starts AddGoodActivity with the
 * "categoryId" extra and finishes this screen.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetCommodityCategoryList;
import cn.sytalor.dc.platform.GetCommodityCategoryList.CommodityCategoryClass;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelCategoryOne;
import cn.sytalor.dc.widget.MyCategoryDialog;

import java.util.List;

import roboguice.inject.InjectView;

public class ChooseGoodCategoryActivity extends BaseActivity implements PlatformExecuteListener{
	
	@InjectView(R.id.choose_category_layout_id)
	RelativeLayout mChooseCategoryLayout;
	@InjectView(R.id.next_btn_id)
	TextView tvNextBtn;
	@InjectView(R.id.text_tip_id)
	TextView tvTip;
	/**
	 * Request tag given to httpPost and compared in onPlatformExecuted, so only this request's
	 * reply fills categoryList.
	 */
	private final String GET_COMMODITY_CATEGORY = "getCommodityCategory";
	private List<CommodityCategoryClass> categoryList;
	/**
	 * Id of the category confirmed in the wheel dialog; it stays null until the user presses the
	 * dialog's confirm button, and the next button checks for exactly that.
	 */
	private String id;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.choose_category_layout_id:
			// Until the asynchronous request has succeeded, categoryList is null, so taps on the
			// row before then do nothing at all.
			if(categoryList!=null && categoryList.size()>0){
				showBottomWheelDialog(this, categoryList);
			}
			break;
		case R.id.next_btn_id:
			if(TextUtils.isEmpty(id)){
				String showText = getResources().getString(R.string.service_of_choose_good_category_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}else{
				Intent intent = new Intent(this,AddGoodActivity.class);
				intent.putExtra("categoryId", id);
				startActivity(intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(getResources().getString(R.string.service_of_choose_good_category_title));
			tvNextBtn.setOnClickListener(this);
			mChooseCategoryLayout.setOnClickListener(this);
			
			getCommodityCategoryMethod();
	}
	
	public void getCommodityCategoryMethod() {
		// The reply comes back through this activity's onPlatformExecuted, tagged with
		// GET_COMMODITY_CATEGORY.
		AsyncHttpClientUtils utils = new AsyncHttpClientUtils(this, this, false, null);
		utils.httpPost(GET_COMMODITY_CATEGORY, "/mms/servlet/getCommodityCategoryList",
				new GetCommodityCategoryList("1"));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, PagingResult pagingResult) {
		// Failed replies and other tags are ignored, so categoryList keeps its old value, null on
		// first load, and the picker stays unavailable.
		if(type.equals(GET_COMMODITY_CATEGORY) && isSuccess){
			categoryList = GsonUtil.jsonArray2List(result, CommodityCategoryClass.class);
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception e) {

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_good_category_layout);
	}
	
	private void showBottomWheelDialog(Activity mActivity,List<CommodityCategoryClass> listDatas) {
		final Dialog downDialog = new MyCategoryDialog(mActivity, R.style.MyCalendarDialog);
		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		// The dialog is shown first, then its window is widened to the full display width and
		// pinned to the bottom with a slide animation.
		downDialog.show();
		WindowManager windowManager = mActivity.getWindowManager();
		final Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		downDialog.getWindow()
		.setAttributes(lp);
		Window window = downDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		View chooseClinicalView = downDialog.findViewById(R.id.linear_choose_category_title_id);
		
		// The wheel is filled from listDatas, which is the same categoryList object passed in by
		// onClick, so a wheel position indexes categoryList directly.
		final WheelCategoryOne whellBean = new WheelCategoryOne(chooseClinicalView);
		whellBean.initCategoryTypeDate(listDatas,ChooseGoodCategoryActivity.this.getApplicationContext());
		TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_doctor_clinical_title_ok_id);
		buttonsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCategoryName returns the selected wheel position as an int, not a name; e.g.
				// position 2 takes id and name from categoryList.get(2).
				int pos = whellBean.getCategoryName();
				id = categoryList.get(pos).getId();
				String name = categoryList.get(pos).getName();
				tvTip.setText(name);
				downDialog.dismiss();
			}
		});

	}
}
