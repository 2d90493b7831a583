/*
 * Binds remote-monitoring records from EvaluatingProposalsProvider to list rows and keeps that
 * table in step with the platform. Every query goes through query(), which remembers its selection
 * in lastWhere/lastArgs and swaps the adapter cursor. requery(null) also posts a platform request,
 * and onPlatformExecuted later replaces the local rows with the returned alarms and re-runs the
 * remembered query. Filtering by keyword, or by date, name and status, is done in SQL, not in
 * memory.
 */
package cn.sytalor.dc.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.EvaluatingProposalsProvider;
import cn.sytalor.dc.db.EvaluatingProposalsProvider.EvaluatingProposalsMessageConstants;
import cn.sytalor.dc.platform.DoctorSearchDealAlarmDataList;
import cn.sytalor.dc.platform.DoctorSearchDealAlarmDataList.DoctorSearchDealAlarmBean;
import cn.sytalor.dc.platform.DoctorSearchDealAlarmDataList.DoctorSearchDealAlarmDataListResponse;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程监护记录列表（RemoteMonitorFragment、SearchEvluatingProposalResultListActivity）：
 * 本地 EvaluatingProposalsProvider 表（当前医生的行）的游标，每行病人姓名、消息内容、时间、评估状态，新的在前。
 * requery(null)（全部）时先显示本地的行，再从平台取医生病人的告警（DoctorSearchDealAlarmDataList），
 * 换掉本地的行后按最近一次的条件重新查询。告警带医生建议（alarmValue）的算已评估。
 */
public class RemoteMonitorAdapter extends CursorAdapter implements PlatformExecuteListener {

	private static final String TAG = "RemoteMonitorAdapter";
	/**
	 * Request tag passed to httpPost; onPlatformExecuted ignores any result whose type is not this
	 * value.
	 */
	private static final String DOCTOR_SEARCH_DEAL_ALARM_DATA_LIST = "doctorSearchDealAlarmDataList";

	/**
	 * Projection for the list cursor; _id is included because CursorAdapter needs that column, and
	 * bindView reads the other four by name.
	 */
	private static final String[] FROM = new String[] {
			EvaluatingProposalsMessageConstants._ID,
			EvaluatingProposalsMessageConstants.USER_NAME,
			EvaluatingProposalsMessageConstants.USER_MESSAGE,
			EvaluatingProposalsMessageConstants.USER_DATE,
			EvaluatingProposalsMessageConstants.IS_EVALUATINGPROPOSALS };

	/**
	 * Shared by the list query and getSickNameList: newest USER_DATE first.
	 */
	private static final String ORDER_BY = EvaluatingProposalsMessageConstants.USER_DATE + " DESC";

	private Context context;
	private LayoutInflater inflater;
	/** 最近一次查询的条件，取回平台数据后按它重新查询 */
	private String lastWhere;
	private String[] lastArgs;

	public RemoteMonitorAdapter(Context context) {
		// Starts with no cursor and no automatic requery; rows appear only after requery or
		// requeryByCondition reaches query().
		super(context, null, false);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 按关键字（病人姓名或账号中含有）重新查询，返回行数；null 或空串查全部，null 时还从平台更新本地的行。
	 */
	public int requery(String keyword) {
		String where = null;
		String[] args = null;
		// An empty keyword is treated like null for filtering, but only null triggers the platform
		// load below.
		if (!TextUtils.isEmpty(keyword)) {
			where = "(" + EvaluatingProposalsMessageConstants.USER_NAME + " LIKE ? OR "
					+ EvaluatingProposalsMessageConstants.USER_ACCOUNT + " LIKE ?)";
			// Substring match on either column; for keyword "abc" both arguments become "%abc%".
			args = new String[] { "%" + keyword + "%", "%" + keyword + "%" };
		}
		int count = query(where, args);
		// Local rows are shown first; the platform result arrives later through onPlatformExecuted
		// and refreshes the same filter.
		if (keyword == null) {
			loadFromPlatform();
		}
		return count;
	}

	/**
	 * 按条件重新查询，null 的条件不限：date "yyyy-MM-dd"（该天的记录），userName 病人姓名，
	 * evaluated "1" 已评估 / "0" 未评估。返回行数。
	 */
	public int requeryByCondition(String date, String userName, String evaluated) {
		// Clauses are appended in the order date, name, status, and each argument is added
		// together with its clause, so placeholders and args stay aligned; with all three given
		// the selection is "USER_DATE LIKE ? AND USER_NAME = ? AND IFNULL(IS_EVALUATINGPROPOSALS,
		// '0') = ?".
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		if (date != null) {
			where.append(EvaluatingProposalsMessageConstants.USER_DATE).append(" LIKE ?");
			// Prefix match, so "yyyy-MM-dd" selects every record whose date text starts with that
			// day.
			args.add(date + "%");
		}
		if (userName != null) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(EvaluatingProposalsMessageConstants.USER_NAME).append(" = ?");
			args.add(userName);
		}
		if (evaluated != null) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			// 没有评估标记的行算未评估
			where.append("IFNULL(").append(EvaluatingProposalsMessageConstants.IS_EVALUATINGPROPOSALS)
					.append(", '0') = ?");
			args.add(evaluated);
		}
		// With no conditions both selection and args are null, which lists every row the provider
		// returns.
		return query(where.length() > 0 ? where.toString() : null,
				args.isEmpty() ? null : args.toArray(new String[args.size()]));
	}

	/**
	 * 表中出现过的病人姓名（不重复，按最近记录在前）
	 */
	public List<String> getSickNameList() {
		List<String> names = new ArrayList<String>();
		// No selection here, so the names come from every row the provider exposes, not only from
		// the current filter.
		Cursor cursor = context.getContentResolver().query(
				EvaluatingProposalsProvider.CONTENT_URI,
				new String[] { EvaluatingProposalsMessageConstants.USER_NAME }, null, null, ORDER_BY);
		// A null cursor gives an empty list.
		if (cursor == null) {
			return names;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			// contains() keeps only the first, most recent, occurrence of each name; blank names
			// are skipped.
			if (!TextUtils.isEmpty(name) && !names.contains(name)) {
				names.add(name);
			}
		}
		cursor.close();
		return names;
	}

	private int query(String where, String[] args) {
		// Stored before querying so a later platform refresh repeats exactly this filter.
		lastWhere = where;
		lastArgs = args;
		Cursor cursor = context.getContentResolver().query(
				EvaluatingProposalsProvider.CONTENT_URI, FROM, where, args, ORDER_BY);
		// changeCursor closes the previous cursor; a null cursor empties the list, and the method
		// then returns 0.
		changeCursor(cursor);
		return cursor == null ? 0 : cursor.getCount();
	}

	private void loadFromPlatform() {
		// A new client for each load, with this adapter as listener, so the response comes back to
		// onPlatformExecuted.
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context, this, false, null);
		clientUtils.httpPost(DOCTOR_SEARCH_DEAL_ALARM_DATA_LIST, DoctorSearchDealAlarmDataList.ADDRESS,
				new DoctorSearchDealAlarmDataList());
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result,
			AsyncHttpClientUtils.PagingResult pagingResult) {
		// Failed requests and responses for other request types leave the local rows untouched.
		if (!isSuccess || !DOCTOR_SEARCH_DEAL_ALARM_DATA_LIST.equals(type)) {
			return;
		}
		DoctorSearchDealAlarmDataListResponse rsp = GsonUtil.json2bean(result,
				DoctorSearchDealAlarmDataListResponse.class);
		// The response is checked before the delete below, so an unparseable or list-less response
		// keeps the existing rows.
		if (rsp == null || rsp.getList() == null) {
			return;
		}
		// 平台的数据换掉本医生本地的行（provider 只删当前账号的行）
		context.getContentResolver().delete(EvaluatingProposalsProvider.CONTENT_URI, null, null);
		// Each alarm becomes one inserted row; an empty list leaves no rows after the delete.
		for (DoctorSearchDealAlarmBean bean : rsp.getList()) {
			ContentValues values = new ContentValues();
			values.put(EvaluatingProposalsMessageConstants.RECORD_ID, bean.getId());
			values.put(EvaluatingProposalsMessageConstants.USER_NAME, bean.getUserName());
			values.put(EvaluatingProposalsMessageConstants.USER_ACCOUNT, bean.getUserAccount());
			values.put(EvaluatingProposalsMessageConstants.USER_PHONE, bean.getMobile());
			values.put(EvaluatingProposalsMessageConstants.USER_MESSAGE, bean.getMessageContent());
			values.put(EvaluatingProposalsMessageConstants.USER_ZZTJMESSAGETYPE, bean.getZztjMessageType());
			values.put(EvaluatingProposalsMessageConstants.USER_DATE, bean.getAtTime());
			// 收到的消息
			values.put(EvaluatingProposalsMessageConstants.DELIVERY_STATUS, 0);
			// Stored as the text "1" when the doctor's advice is non-empty, else "0", the values
			// that requeryByCondition and bindView compare against.
			values.put(EvaluatingProposalsMessageConstants.IS_EVALUATINGPROPOSALS,
					TextUtils.isEmpty(bean.getAlarmValue()) ? "0" : "1");
			context.getContentResolver().insert(EvaluatingProposalsProvider.CONTENT_URI, values);
		}
		MyLog.info(TAG, "远程监护消息已更新：" + rsp.getList().size());
		// Re-runs the most recent filter, which may have been set after the request was sent.
		query(lastWhere, lastArgs);
	}

	@Override
	public void onPlatformException(String type, Exception exception) {
	}

	@Override
	public void onPlatformFinishAll(String type) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false so the ListView adds the row itself.
		return inflater.inflate(R.layout.evluating_proposal_list_item_layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView) view.findViewById(R.id.sick_name_id);
		TextView content = (TextView) view.findViewById(R.id.message_content_text_id);
		TextView time = (TextView) view.findViewById(R.id.time_text_id);
		TextView status = (TextView) view.findViewById(R.id.status_text_id);
		name.setText(cursor.getString(cursor.getColumnIndex(EvaluatingProposalsMessageConstants.USER_NAME)));
		content.setText(cursor.getString(cursor.getColumnIndex(EvaluatingProposalsMessageConstants.USER_MESSAGE)));
		time.setText(cursor.getString(cursor.getColumnIndex(EvaluatingProposalsMessageConstants.USER_DATE)));
		String evaluated = cursor.getString(cursor.getColumnIndex(EvaluatingProposalsMessageConstants.IS_EVALUATINGPROPOSALS));
		// Anything but "1", including a null column, shows as not evaluated.
		status.setText("1".equals(evaluated) ? "已评估" : "未评估");
	}
}
