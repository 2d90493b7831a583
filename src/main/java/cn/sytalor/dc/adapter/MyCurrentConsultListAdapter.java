/*
 * Lists patients waiting in the current consult queue, one row per WeakHashMap of fields, and lets
 * the doctor call the next one. The call button posts a request to start the service log. A
 * response with resultCode "0" opens ChatActivity for that patient, and any other outcome shows a
 * short toast. While the row's servicingServiceLog is nonzero, the call is refused with a long
 * toast.
 */
package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.ExecuteHealthServiceLog;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCurrentConsultListAdapter extends
		MyArrayListAdapter<WeakHashMap<String, Object>> {

	protected ListView listView;

	/**
	 * Rows are read by position from this list; getCount treats null as empty.
	 */
	private ArrayList<WeakHashMap<String, Object>> listData;

	private Activity activity;
	private LayoutInflater inflater;

	static class ViewHolder {

		RelativeLayout itemLayout;

		ImageView ivHeadImage;

		TextView tvArrangeText;

		TextView tvSickName;

		RelativeLayout noHandleLayout;

		RelativeLayout handleNowLayout;

		TextView waitTimeText;

		TextView callBtnText;

	}

	private boolean isCanClick = true;

	public MyCurrentConsultListAdapter(Activity context) {
		super(context);
		activity = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	public Object getItem(int position) {
		return listData == null ? null : listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setList(ArrayList<WeakHashMap<String, Object>> list) {
		listData = list;
		isCanClick = true;
		notifyDataSetChanged();
	}

	public ArrayList<WeakHashMap<String, Object>> getList() {
		return listData;
	}

	/**
	 * Copies the array into a new ArrayList and goes through setList(ArrayList), so the flag reset
	 * and notifyDataSetChanged also apply. A null array throws on list.length.
	 */
	public void setList(WeakHashMap<String, Object>[] list) {
		ArrayList<WeakHashMap<String, Object>> arrayList = new ArrayList<WeakHashMap<String, Object>>(
				list.length);
		for (WeakHashMap<String, Object> t : list) {
			arrayList.add(t);
		}
		setList(arrayList);

	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so the ViewHolder only
	 * groups views locally and is never stored as a tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder;

		row = inflater.inflate(R.layout.my_current_consult_item_layout, null);
		holder = new ViewHolder();
		holder.itemLayout = (RelativeLayout) row
				.findViewById(R.id.item_layout_id);
		holder.ivHeadImage = (ImageView) row.findViewById(R.id.head_image_id);
		holder.tvArrangeText = (TextView) row
				.findViewById(R.id.arrange_text_id);
		holder.tvSickName = (TextView) row.findViewById(R.id.sick_name_id);
		holder.noHandleLayout = (RelativeLayout) row
				.findViewById(R.id.layout_no_handle_id);
		holder.handleNowLayout = (RelativeLayout) row
				.findViewById(R.id.layout_handle_now_id);
		holder.waitTimeText = (TextView) row
				.findViewById(R.id.wait_time_text_id);
		holder.callBtnText = (TextView) row.findViewById(R.id.call_btn_id);

		// The Integer fields serviceStatus, waitTime, queueNum and servicingServiceLog are unboxed
		// to int, so each must be present in the map or a NullPointerException is thrown.
		final WeakHashMap<String, Object> map = listData.get(position);

		final String userAccount = (String) map.get("userAccount");
		final String serviceLogId = (String) map.get("serviceLogId");
		final String sickName = (String) map.get("sickName");
		final String sickHead = (String) map.get("sickHead");
		final int serviceStatus = (Integer) map.get("serviceStatus");
		final int waitTime = (Integer) map.get("waitTime");
		int queueNum = (Integer) map.get("queueNum");
		final String serviceType = (String) map.get("serviceType");
		holder.tvSickName.setText(sickName);
		// queueNum and waitTime fill the format arguments of their string resources.
		holder.tvArrangeText.setText(activity.getResources().getString(
				R.string.arrange_text_id, queueNum));
		PhotoUtils.showImageRound(holder.ivHeadImage, sickHead);
		holder.waitTimeText.setText(activity.getResources().getString(
				R.string.wait_time_tip, waitTime));
		final int servicingServiceLog = (Integer) map.get("servicingServiceLog");
		// Every row shows the waiting layout here; the handling layout is always hidden.
		holder.noHandleLayout.setVisibility(View.VISIBLE);
		holder.handleNowLayout.setVisibility(View.GONE);
		holder.callBtnText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// servicingServiceLog was captured when the row was bound, so the check uses that
				// value, not any later one in the map.
				if (servicingServiceLog == 0) {
					ExecuteHealthServiceLog(serviceLogId, serviceType, map);
				} else {
					ToolUtil.showLongToast(activity, "请先结束上一个咨询服务");
				}

			}
		});

		return row;
	}

	/**
	 * Java keeps method and type names apart, so the new expression below creates the imported
	 * ExecuteHealthServiceLog request rather than calling this method. Each call makes a fresh
	 * client, posts serviceLogId and serviceType to the executeHealthServiceLog servlet, and lets
	 * the listener handle the response.
	 */
	public void ExecuteHealthServiceLog(final String serviceLogId,
			final String serviceType, final WeakHashMap<String, Object> map) {
		final AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(
				activity, false);
		clientUtils
				.httpPost("", "/hrs/servlet/executeHealthServiceLog",
						new ExecuteHealthServiceLog(serviceLogId, serviceType));
		clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult pagingResult) {
				if (isSuccess) {
					JSONObject object;
					try {
						object = new JSONObject(json);
						String resultCode = object.getString("resultCode");
						// The value is unused, but getString throws if "reason" is absent. Such a
						// response goes to the catch block, which logs and shows a short toast.
						object.getString("reason");
						// On resultCode "0" the patient's account, service log id, name and avatar
						// are read again from the row map. The account becomes the Intent data
						// Uri, and service_status is sent as "1".
						if (resultCode.equals("0")) {

							final String userAccount = (String) map
									.get("userAccount");
							final String userServiceLogId = (String) map
									.get("serviceLogId");
							final String userName = (String) map
									.get("sickName");
							final String userHead = (String) map
									.get("sickHead");

							Intent intent = new Intent(activity,
									ChatActivity.class);
							Uri userNameUri = Uri.parse(userAccount);
							intent.setData(userNameUri);
							intent.putExtra("alias", userName);
							intent.putExtra("avatar", userHead);
							intent.putExtra("userAccount", userAccount);
							intent.putExtra("service_id", userServiceLogId);
							intent.putExtra("service_type", serviceType);
							intent.putExtra("service_status", "1");
							activity.startActivity(intent);
						} else {
							ToolUtil.showShortToast(activity, "呼叫失败，请稍后重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToolUtil.showShortToast(activity, "呼叫失败，请稍后重试");
					}
				} else {
					ToolUtil.showShortToast(activity, "呼叫失败，请稍后重试");
				}
			}
		});
	}
}
