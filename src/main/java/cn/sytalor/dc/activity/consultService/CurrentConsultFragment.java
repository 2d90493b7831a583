/*
 * Shows the doctor's current consult queue together with the served and waiting counts. Each
 * onResume posts one request for the "zx" queue. onPlatformExecuted matches the reply by its type
 * tag, parses it with Gson and sets the header text, then showData turns each queue entry into a
 * map row and attaches the adapter. listData is the one row list shared by the request and display
 * paths, and it is cleared before each request and before each rebuild. A failed reply shows a
 * toast, while exception and finish-all callbacks do nothing.
 */
package cn.sytalor.dc.activity.consultService;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.MyCurrentConsultListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetServiceLogQueueListByDoctor;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

/**
 * 当前咨询-（已接诊、待接诊）
 *
 */

public class CurrentConsultFragment extends BaseFragment implements PlatformExecuteListener {
	private final String TAG = "CurrentConsultFragment";
	
	/**
	 * The tag sent with the request and checked in onPlatformExecuted. If the two differ, the
	 * reply is ignored.
	 */
	private final String GET_SERVICE_LOGQUEUE_LISTBYDOCTOR = "getServiceLogQueueListByDoctor";
	
	@InjectView(R.id.current_consult_listview)
	ListView mCurrentConsultList;
	private MyCurrentConsultListAdapter adapter;
	@InjectView(R.id.wait_and_show_info_id)
	private TextView showInfoText;
	private ArrayList<WeakHashMap<String, Object>> listData;

	public CurrentConsultFragment() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter and listData are created here, after the view exists and before onResume
		// sends the first request.
		adapter = new MyCurrentConsultListAdapter(getActivity());
		listData = new ArrayList<WeakHashMap<String, Object>>();
	}

	@Override
	public void onResume() {
		super.onResume();
		getServiceLogQueueList();
	}

	public void getServiceLogQueueList() {
		// The client reports back to this fragment through the PlatformExecuteListener methods
		// below.
		AsyncHttpClientUtils client = new AsyncHttpClientUtils(getActivity(), this, true, "更新数据，请稍后");
		// Old rows are cleared before the request, so the list stays empty while the new reply is
		// pending.
		if(listData != null && listData.size() > 0){
			listData.clear();
			adapter.notifyDataSetChanged();
		}
		client.httpPost(GET_SERVICE_LOGQUEUE_LISTBYDOCTOR,
				"/hrs/servlet/getServiceLogQueueListByDoctor",
				new GetServiceLogQueueListByDoctor("zx"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.current_consult_fragment_layout, container, false);
		return view;
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (isSuccess) {
			if (GET_SERVICE_LOGQUEUE_LISTBYDOCTOR.equals(type)) {
				GetServiceLogQueueListByDoctor.GetServiceLogQueueListByDoctorResponse bean = (GetServiceLogQueueListByDoctor.GetServiceLogQueueListByDoctorResponse)GsonUtil.json2bean(result, GetServiceLogQueueListByDoctor.GetServiceLogQueueListByDoctorResponse.class);
				int serviceCount = bean.getServicedPeopleCount();
				int waitCount = bean.getWaitingPeopleCount();
				// This value is copied into every row, so each row map carries the same value.
				int servicingServiceLog = bean.getHasServicingServiceLog();
				// The format string takes the served count and then the waiting count, for example
				// 3 and then 5.
				showInfoText.setText(getActivity().getResources().getString(R.string.service_and_wait_number_tip, serviceCount, waitCount));
				List<GetServiceLogQueueListByDoctor.QueueBean> queueList = bean.getQueueList();
				// An empty queue is shown too, so the rows of the last reply do not stay.
				if(queueList != null){
					showData(queueList,servicingServiceLog);
				}
			}

		} else {
			ToolUtil.showShortToast(getActivity(), "获取数据失败，请稍后重试");
		}
	}

	private void showData(List<GetServiceLogQueueListByDoctor.QueueBean> queueList,int servicingServiceLog) {
		// Rows are rebuilt from scratch, so the list holds only the entries of this reply.
		if(listData != null && listData.size() > 0){
			listData.clear();
		}
		for(int i = 0;i < queueList.size();i ++){
			WeakHashMap<String,Object> map = new WeakHashMap<String,Object>();
			GetServiceLogQueueListByDoctor.QueueBean bean = queueList.get(i);
			String serviceLogId = bean.getServiceLogId();
			String userAccount = bean.getUserAccount();
			String userName = bean.getUserName();
			String userHead = bean.getUserHeadImage();
			int serviceStatus = bean.getServiceStatus();
			int waitTime = bean.getWaitTime();
			int queueNum = bean.getQueueNum();
			// The user name and head image are stored under the keys sickName and sickHead. Every
			// row also gets serviceType "zx".
			map.put("serviceLogId", serviceLogId);
			map.put("userAccount", userAccount);
			map.put("sickName", userName);
			map.put("sickHead", userHead);
			map.put("serviceStatus", serviceStatus);
			map.put("waitTime", waitTime);
			map.put("queueNum", queueNum);
			map.put("serviceType", "zx");
			map.put("servicingServiceLog",servicingServiceLog);
			listData.add(map);
		}
		
		adapter.setList(listData);
		// The same adapter instance is attached again on every reply, after setList has given it
		// the new rows.
		mCurrentConsultList.setAdapter(adapter);
		
	}

	@Override
	public void onPlatformException(String type, Exception e) {
		
	}

	@Override
	public void onPlatformFinishAll(String type) {
		
	}
}
