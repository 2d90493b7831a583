/*
 * Lists free questions waiting to be claimed and lets the doctor claim one. getView inflates one
 * row per FindNewFreeAskLogs entry with the asker's name, time, question and avatar, and shows the
 * claim button only when the status is "0". Tapping the button calls ExecuteHealthServiceLog,
 * which posts the claim and reads the JSON reply. On success it opens ChatActivity with the asker;
 * otherwise it reports the question as taken. In both of those reply cases the item is removed
 * from the XMPPService claim list.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.ExecuteHealthServiceLog;
import cn.sytalor.dc.platform.bean.FindNewFreeAskLogs;
import cn.sytalor.dc.service.XMPPService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 免费问答的adapter.
 * 
 */

public class NewQuizAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context context;
	/**
	 * The caller's list is stored as is, not copied, so requeryToUpdate empties the caller's own
	 * list, and later changes by the caller show up in getCount and getView.
	 */
	private List<FindNewFreeAskLogs> askLogs;
	/**
	 * May be null; both reply branches check it before removing a service.
	 */
	XMPPService xmppService;

	public NewQuizAdapter(Context context, XMPPService xmppService,
			List<FindNewFreeAskLogs> askLogs) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.xmppService = xmppService;
		this.askLogs = askLogs;
	}

	/** 清空列表数据 */
	public void requeryToUpdate() {
		// notifyDataSetChanged is not called here, so the list view keeps its old rows until the
		// caller notifies the adapter.
		if (null != askLogs && askLogs.size() > 0) {
			askLogs.clear();
		}
	}

	@Override
	public int getCount() {
		return askLogs.size();
	}

	@Override
	public FindNewFreeAskLogs getItem(int position) {
		return askLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.free_quiz_lv_layout, null);

		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		TextView quiz_name_tv = (TextView) view
				.findViewById(R.id.quiz_name_tv);
		TextView quiz_date_tv = (TextView) view
				.findViewById(R.id.quiz_date_tv);
		TextView quzi_content_tv = (TextView) view
				.findViewById(R.id.quzi_content_tv);
		TextView answer_quiz_btn = (TextView) view
				.findViewById(R.id.answer_quiz_btn);

		final FindNewFreeAskLogs logs = getItem(position);
		quiz_name_tv.setText(logs.getUserName());
		quiz_date_tv.setText(logs.getApplyTime());
		quzi_content_tv.setText(logs.getProblem());
		String serviceStatus = logs.getServiceStatus();
		// 状态为0时才显示抢答按钮
		if (serviceStatus.equals("0")) {
			answer_quiz_btn.setVisibility(View.VISIBLE);
		} else {
			answer_quiz_btn.setVisibility(View.GONE);
		}
		String avatarUrl = logs.getUserHeadImage();
		if (TextUtils.isEmpty(avatarUrl)) {
			avatar.setImageResource(R.drawable.user_default);
		} else {
			// Whether or not the tag is present, and whether or not it matches, every branch ends
			// up loading avatarUrl as a rounded image.
			Object tag = avatar.getTag(R.string.app_health_records);
			if (null != tag) {
				String picUrl = (String) tag;
				if (avatarUrl.equals(picUrl)) {
					PhotoUtils.showImageRound(avatar, picUrl);
				} else {
					PhotoUtils.showImageRound(avatar, avatarUrl);
				}
			} else {
				PhotoUtils.showImageRound(avatar, avatarUrl);
			}
		}

		answer_quiz_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// logs is final, so the anonymous listener captures the item of this row, not a
				// later position.
				ExecuteHealthServiceLog(logs);
			}
		});

		return view;
	}

	/**
	 * （执行医生服务日志）.
	 * 
	 * @param logs
	 *            要抢答的问题
	 */

	public void ExecuteHealthServiceLog(final FindNewFreeAskLogs logs) {
		AsyncHttpClientUtils async = new AsyncHttpClientUtils(context, false);
		ExecuteHealthServiceLog executeHealthServiceLog = new ExecuteHealthServiceLog(
				logs.getServiceLogId(), "mftw");
		// Sends the service log id together with the service type "mftw"; the listener set below
		// receives the reply.
		async.httpPost("", "/hrs/servlet/executeHealthServiceLog",
				executeHealthServiceLog);
		async.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult pagingResult) {
				if (isSuccess) {
					try {

						JSONObject result = new JSONObject(json);
						String resultCode = result
								.getString("resultCode");
						// getString throws JSONException when "reason" is missing, so such a reply
						// ends in the catch before resultCode is checked and nothing is shown.
						result.getString("reason");

						// Only resultCode "0" counts as a successful claim; any other code is
						// treated as the question already being claimed by another doctor.
						if (resultCode.equals("0")) {
							Toast.makeText(context, "抢答成功", Toast.LENGTH_SHORT)
									.show();

							// 刷新通知广播
							Intent intent = new Intent(
									"update_freeQuiz");
							// The "update_freeQuiz" broadcast goes out through the application
							// instance before the chat screen is started.
							DoctorClientApplication.getInstance().sendBroadcast(
									intent);
							// 刷新通知广播结束

							if (null != xmppService && null != logs) {
								// 从抢答列表中移除该服务
								xmppService.removeService(logs.getServiceLogId());
							}
							Intent viaIntent = new Intent(context,
									ChatActivity.class);
							// The asker's account becomes the intent's data URI; the extras carry
							// name, avatar, service id, service type "mftw" and status "1" for the
							// chat screen.
							Uri ContentURI = Uri.parse(logs.getUserAccount());
							viaIntent.setData(ContentURI);
							viaIntent.putExtra("alias", logs.getUserName());
							viaIntent.putExtra("avatar", logs.getUserHeadImage());
							viaIntent.putExtra("service_id",					logs.getServiceLogId());
							viaIntent.putExtra("service_type",					"mftw");
							viaIntent.putExtra("service_status",
									"1");
							context.startActivity(viaIntent);
						} else {
							Toast.makeText(context, "该问题已被其他医生抢答",
									Toast.LENGTH_SHORT).show();
							
							System.out.println("xmppService::::::::::::"+xmppService);
							
							System.out.println("logs.getServiceLogId()：：：：：：：：：：："+
									logs.getServiceLogId());
							
							
							// The question is removed here too, so it leaves the claim list
							// whether or not this doctor won it.
							if (null != xmppService && null != logs) {
								xmppService.removeService(logs.getServiceLogId());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A failed request is only logged; the row stays in place and the user sees no
					// message.
					Log.e("TAG", "refreshAll出错:" + json);
				}
			}
		});

	}

}
