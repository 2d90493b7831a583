/*
 * Binds evaluation records to rows of history_evaluate_list_item_layout. The list is supplied
 * through setList after construction. getView uses a view holder to fill evaluator, service name,
 * time and comments, and turns the grade string into a satisfaction label with gradeText.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.GetDocSerCommList.DocSerCommListBean;

import java.util.List;

/**
 * 评价记录列表adapter：每行显示评价人、评价等级、服务名称、评价时间和评价内容
 */
public class HistoryEvaluateListAdapter extends BaseAdapter {

	private Context context;
	private List<DocSerCommListBean> list;

	/**
	 * The list starts null, so setList must be called before the adapter is attached to a list
	 * view, or getCount throws.
	 */
	public HistoryEvaluateListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list without copying and does not notify; callers call
	 * notifyDataSetChanged themselves after replacing it.
	 */
	public void setList(List<DocSerCommListBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DocSerCommListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false so the XML layout params apply while the list view attaches
			// the row itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_evaluate_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.evaluatorText = (TextView) convertView.findViewById(R.id.evaluator_text_id);
			holder.gradeText = (TextView) convertView.findViewById(R.id.evaluate_grade_text_id);
			holder.serviceNameText = (TextView) convertView.findViewById(R.id.service_name_text_id);
			holder.timeText = (TextView) convertView.findViewById(R.id.evaluation_time_text_id);
			holder.commentsText = (TextView) convertView.findViewById(R.id.evaluate_comments_text_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DocSerCommListBean bean = getItem(position);
		holder.evaluatorText.setText(bean.getEvaluator());
		// For example, a grade of "4" shows 满意; any value outside "1" to "5", including null,
		// shows an empty label.
		holder.gradeText.setText(gradeText(bean.getEvaluateGrade()));
		holder.serviceNameText.setText(bean.getServiceName());
		holder.timeText.setText(bean.getEvaluationTime());
		holder.commentsText.setText(bean.getEvaluateComments());
		return convertView;
	}

	/** 等级 "5".."1" 对应 非常满意 … 非常不满意（与评价记录页的筛选相同） */
	private static String gradeText(String grade) {
		// equals is called on the literal, so a null grade falls through every branch to the empty
		// string instead of throwing.
		if ("5".equals(grade)) {
			return "非常满意";
		} else if ("4".equals(grade)) {
			return "满意";
		} else if ("3".equals(grade)) {
			return "一般";
		} else if ("2".equals(grade)) {
			return "不满意";
		} else if ("1".equals(grade)) {
			return "非常不满意";
		}
		return "";
	}

	/**
	 * Static so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView evaluatorText;
		TextView gradeText;
		TextView serviceNameText;
		TextView timeText;
		TextView commentsText;
	}
}
