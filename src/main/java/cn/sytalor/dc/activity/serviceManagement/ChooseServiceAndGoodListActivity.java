/*
 * Lists services from the server as checkbox rows and collects the checked ones. On create it
 * reads whether a new package is being built and which service codes were chosen before, then
 * posts a search. The reply comes back through onPlatformExecuted, which builds the rows and
 * pre-checks the known codes. The next button either opens AddPackageActivity with the selection
 * or returns the selection to the caller.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage.DoctorServiceInfo;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/*
 * 选择服务和商品
 */
public class ChooseServiceAndGoodListActivity extends BaseActivity implements
		PlatformExecuteListener {

	/**
	 * Tag sent with the request and matched in onPlatformExecuted to recognise its reply.
	 */
	private final String SEARCH_SERVICE_INFO_LIST = "searchServiceInfoList";
	private OneTextTitleBar titleBar;
	private LayoutInflater inflater;
	/**
	 * Holds the checked services; it is created as an ArrayList, so the casts to ArrayList when it
	 * is put in an Intent hold.
	 */
	private List<DoctorServiceInfo> selectServiceList = new ArrayList<DoctorServiceInfo>();
	private boolean isFirstCome;// 是否新建套餐(从新建套餐进来的布尔置为true)
	/**
	 * Codes chosen earlier; stays null when the caller passes none, and then no row starts
	 * checked.
	 */
	private ArrayList<String> serviceCodeList = null;
	@InjectView(R.id.good_and_service_layout_id)
	private LinearLayout mLayout;

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_service_and_good_list_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择服务");
		titleBar.setText("下一步");
		Intent intent = getIntent();
		if (intent != null) {
			// The key is read exactly as written here, so a caller using any other spelling gets
			// false.
			isFirstCome = intent.getBooleanExtra("isFristChoose", false);
			serviceCodeList = intent.getStringArrayListExtra("serviceCodeList");
		}
		
		inflater = LayoutInflater.from(this);
		getBaseService();// 获取服务并显示
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_right_layout_text:
			if (isFirstCome) {//从新建套餐进来的
				// A new package needs at least one service; with none checked, a toast is shown
				// and the screen stays open.
				if(selectServiceList!=null&&selectServiceList.size()>0){
					Intent intent = new Intent(this,AddPackageActivity.class);
					// 把返回数据存入Intent
					intent.putParcelableArrayListExtra("selectedServiceList", (ArrayList<? extends Parcelable>) selectServiceList);
					startActivity(intent);
					finish();
				}else{
					String showText = getResources().getString(R.string.package_no_choose_service_or_good);
					ToolUtil.showShortToast(getApplicationContext(), showText);
				}
			} else {//从套餐列表进来的
				// Going back to the list returns result code 41 even when nothing is checked.
				Intent intent = new Intent();
				// 把返回数据存入Intent
				intent.putParcelableArrayListExtra("addServiceList", (ArrayList<? extends Parcelable>) selectServiceList);
				// 设置返回数据
				setResult(41, intent);
				// 关闭Activity
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/*
	 * 获取服务
	 */
	public void getBaseService() {
		String progressDialogContent = getResources().getString(
				R.string.service_of_progress_content);
		AsyncHttpClientUtils al = new AsyncHttpClientUtils(this, this, true,
				progressDialogContent);
		al.httpPost(SEARCH_SERVICE_INFO_LIST,
				"/hrs/servlet/searchServiceInfoList",
				new SearchServiceInfoListMessage("1", "1"));
	}
	/**
	 * 显示服务列表，已选过的服务默认勾选
	 */
	private void updateSoldOutDataList(List<DoctorServiceInfo> list) {
		// Cleared so that only the pre-checks below and later taps make up the selection.
		if (selectServiceList.size() > 0) {
			selectServiceList.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			View ItemView = inflater.inflate(
					R.layout.choose_good_or_service_item_layout, null);
			CheckBox checkbox = (CheckBox) ItemView.findViewById(R.id.checkbox_id);
			TextView tvNameText = (TextView) ItemView.findViewById(R.id.name_id);
			final DoctorServiceInfo bean = list.get(i);
			String name = bean.getServiceName();
			String code = bean.getServiceCode();
			// A service with code "mftw" gets no row and cannot be selected.
			if(!"mftw".equals(code)){
				if (serviceCodeList!=null) {
					for (String selectedCode : serviceCodeList) {
						if (selectedCode.equals(code)) {
							// The box is checked before its listener is attached, so this
							// pre-check does not fire onCheckedChanged and add the bean a second
							// time.
							checkbox.setChecked(true);
							selectServiceList.add(bean);
						}
					}
				}
				tvNameText.setText(name);
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {  
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							selectServiceList.add(bean);
						}else{
							selectServiceList.remove(bean);
						}
						
					}               
				}); 
				mLayout.addView(ItemView);
			}
		}
	} 
	
	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, PagingResult pagingResult) {
		if (type.equals(SEARCH_SERVICE_INFO_LIST)) {
			if (isSuccess) {
				List<DoctorServiceInfo> rsp = GsonUtil.jsonArray2List(result,
						DoctorServiceInfo.class);
				// A failed or empty reply builds no rows.
				if (rsp != null && rsp.size() > 0) {
					updateSoldOutDataList(rsp);
				}
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}

	@Override
	public void onPlatformException(String type, Exception exception) {

	}
}
