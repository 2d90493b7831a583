/*
 * Fetches a doctor's newest remote-diagnosis service applications in one unpaged request and lists
 * them. getYczdNewApplicationServiceList empties the rows and posts the request, then
 * onPlatformExecuted parses the response. showData turns each record into a map under the public
 * key constants, which HistoricalDiagnosisDataFragment also imports, before updateAdapter binds or
 * refreshes the list. Tapping a row opens EditRemoteDiagnosisInfoActivity with that record's
 * service log id and problem text.
 */
package cn.sytalor.dc.activity.remoteDiagnosis;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.MyNewApplicationListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchYczdNewServiceByDoctor;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

public class NewApplicationFragment extends BaseFragment implements PlatformExecuteListener {
	   @InjectView(R.id.new_application_listview) ListView mNewApplicationList;
	   private final String TAG = NewApplicationFragment.class.getSimpleName();
	// 请求远程诊断服务入口
		private final String SEARCH_YCZD_NEWSERVICE_BYDOCTOR = "searchYczdNewServiceByDoctor";
		/**
		 * Rows shown in the list, one map per record; the adapter holds this same list, so it is
		 * cleared and refilled in place.
		 */
		private ArrayList<WeakHashMap<String, Object>> listData;
		/**
		 * Map keys for one record, shared with HistoricalDiagnosisDataFragment so that rows from
		 * both fragments can feed MyNewApplicationListAdapter.
		 */
		public static final String NEW_APPLICATION_SERVICELOGID = "serviceLogId";
		public static final String NEW_APPLICATION_USERACCOUNT = "userAccount";
		public static final String NEW_APPLICATION_USERNAME = "userName";
		public static final String NEW_APPLICATION_USERHEADIMAGE = "userHeadImage";
		public static final String NEW_APPLICATION_SERVICESTATUS = "serviceStatus";
		public static final String NEW_APPLICATION_SERVICEPROVIDERACCOUNT = "serviceProviderAccount";
		public static final String NEW_APPLICATION_SERVICEPROVIDERNAME = "serviceProviderName";
		public static final String NEW_APPLICATION_EVALUATESTATUS = "evaluateStatus";
		public static final String NEW_APPLICATION_PROBLEM = "problem";
		public static final String NEW_APPLICATION_APPLYTIME = "applyTime";
		private MyNewApplicationListAdapter adapter;
		/**
		 * Key for a boolean row flag: true for rows built here, false for history rows.
		 */
		public static final String NEW_APPLICATION_TYPE = "type";
		
		
		
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// A new view gets a new row list and the old adapter is dropped, so the first
			// updateAdapter call binds a fresh adapter to this list.
			listData = new ArrayList<WeakHashMap<String,Object>>();
			adapter = null;
			getYczdNewApplicationServiceList();
			mNewApplicationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position is used directly as the row index, since no header row is added
					// to this list.
					WeakHashMap<String, Object> map = listData.get(position);
					String serviceLogId = (String) map.get(NEW_APPLICATION_SERVICELOGID);
					String  problem = (String) map.get(NEW_APPLICATION_PROBLEM);
					Intent intent = new Intent(getActivity(), EditRemoteDiagnosisInfoActivity.class);
					intent.putExtra("serviceLogId", serviceLogId);
					intent.putExtra("problem", problem);
					startActivity(intent);
				}
			});
		}
		/**
		 * Clears the old rows and refreshes the adapter before posting, so stale entries disappear
		 * while the request runs; on the first call, updateAdapter binds the adapter to the
		 * still-empty list.
		 */
		public void getYczdNewApplicationServiceList() {
			if(null != listData){
				listData.clear();
				updateAdapter();
			}
			AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(getActivity(),
					this, true,"更新数据，请稍后");
			clientUtils
					.httpPost(
							SEARCH_YCZD_NEWSERVICE_BYDOCTOR,
							"/hrs/servlet/searchYczdNewServiceByDoctor",
							new SearchYczdNewServiceByDoctor());// 查询最新的远程诊断
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.new_application_fragment_layout, container, false);
			return view;
		}

		@Override
		public void onPlatformExecuted(boolean isSuccess, String type,
				String result, AsyncHttpClientUtils.PagingResult pagingResult) {
			if (isSuccess) {
				Log.e("获取远程诊断", result);
				// 搜索最新远程诊断请求结果
				if (SEARCH_YCZD_NEWSERVICE_BYDOCTOR.equals(type)) {
					SearchYczdNewServiceByDoctor.SearchYczdNewServiceByDoctorResponse bean = (SearchYczdNewServiceByDoctor.SearchYczdNewServiceByDoctorResponse) GsonUtil
							.json2bean(result,
									SearchYczdNewServiceByDoctor.SearchYczdNewServiceByDoctorResponse.class);
					// A null parse result leaves the list as it is; a non-null one clears the
					// stored rows and then shows records only if the response list is non-empty.
					if (null != bean) {
						if (listData != null  && listData.size() > 0) {
							listData.clear();
						} 
						List<SearchYczdNewServiceByDoctor.RemoteServiceBean> queueList = bean.getList();
						if(queueList != null && queueList.size() > 0){
							showData(queueList);
						}
					}
				}
			} else {
				// On failure only a toast is shown, and the current rows stay.
				ToolUtil.showShortToast(getActivity(), "获取数据失败，请稍后重试");
			}
		}

		/**
		 * Appends one map per record in response order, then refreshes the list once after the
		 * loop.
		 */
		private void showData(List<SearchYczdNewServiceByDoctor.RemoteServiceBean> queueList) {
			for (int i = 0; i < queueList.size(); i++) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				SearchYczdNewServiceByDoctor.RemoteServiceBean bean = queueList.get(i);
				String serviceLogId = bean.getServiceLogId();
				String userAccount = bean.getUserAccount();
				String userName = bean.getUserName();
				String userHead = bean.getUserHeadImage();
				int serviceStatus = bean.getServiceStatus();
				String serviceProviderAccount = bean.getServiceProviderAccount();
				String serviceProviderName = bean.getServiceProviderName();
				int evaluateStatus = bean.getEvaluateStatus();
				String applyTime = bean.getApplyTime();
				String problem = bean.getProblem();
				//将数据都封装进去
				map.put(NEW_APPLICATION_SERVICELOGID, serviceLogId);
				map.put(NEW_APPLICATION_USERACCOUNT, userAccount);
				map.put(NEW_APPLICATION_USERNAME, userName);
				map.put(NEW_APPLICATION_USERHEADIMAGE, userHead);
				map.put(NEW_APPLICATION_SERVICESTATUS, serviceStatus);
				map.put(NEW_APPLICATION_SERVICEPROVIDERACCOUNT, serviceProviderAccount);
				map.put(NEW_APPLICATION_SERVICEPROVIDERNAME, serviceProviderName);
				map.put(NEW_APPLICATION_EVALUATESTATUS, evaluateStatus);
				map.put(NEW_APPLICATION_APPLYTIME, applyTime);
				map.put(NEW_APPLICATION_PROBLEM, problem);
				// Rows from this request carry true under the type key; history rows use false.
				map.put(NEW_APPLICATION_TYPE, true);
				listData.add(map);
			}
			updateAdapter();
		}

		/**
		 * The first call for each view binds the adapter to listData, and later calls only notify it. So after
		 * that call listData must be changed in place and never reassigned.
		 */
		private void updateAdapter() {
			if (adapter == null) {
				adapter = new MyNewApplicationListAdapter(getActivity());
				adapter.setList(listData);
				mNewApplicationList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}


		@Override
		public void onPlatformFinishAll(String type) {
		}

		@Override
		public void onPlatformException(String type, Exception exception) {
		}
	   
}
