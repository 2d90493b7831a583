/*
 * Shows rows of applications awaiting assessment, reusing the new-application item layout with an
 * avatar, name, time, problem text and status label. Data arrives through either setList overload,
 * and both replace the list and notify. getView fills a ViewHolder cached in the row's tag. On
 * first inflation the holder also saves the label's text and the avatar's drawable from the
 * layout, so a recycled row can be reset to them.
 */
package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.photo.PhotoUtils;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 待评估申请listView适配器
 * 
 */
public class MyPGJYListAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {

	// 变量
	private ArrayList<WeakHashMap<String, Object>> listData;
	protected ListView listView;
	/**
	 * Created once from the activity and used for every fresh row.
	 */
	private LayoutInflater inflater;
	private Activity activity;

	public MyPGJYListAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not called before setList has run.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData == null ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void setList(ArrayList<WeakHashMap<String, Object>> datas) {
		listData = datas;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
		return listData;
	}

	@SuppressWarnings("unchecked")
	public void setList(WeakHashMap<String, Object>[] datas) {
		// Copies the array into a list sized to its length and passes it to the other setList,
		// which notifies; a null array fails on datas.length.
		ArrayList<WeakHashMap<String, Object>> arrayList = new ArrayList<WeakHashMap<String, Object>>(datas.length);
		for (WeakHashMap<String, Object> t : datas) {
			arrayList.add(t);
		}
		setList(arrayList);
	}

	@Override
	public ListView getListView() {
		return listView;
	}

	@Override
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderTemp = null;
		View itemView = null;
		// A fresh row inflates the layout and looks up its views once; a recycled row takes its
		// holder, with the saved defaults, back from the tag.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.my_new_application_list_item, null);
			holderTemp = new ViewHolder();
			holderTemp.ivHeadImage = (ImageView) itemView.findViewById(R.id.avatar);
			holderTemp.tvTitleText = (TextView) itemView.findViewById(R.id.new_application_name_tv);
			holderTemp.tvTimeDateText = (TextView) itemView.findViewById(R.id.new_application_date_tv);
			holderTemp.tvProblemText = (TextView) itemView.findViewById(R.id.new_application_content_tv);
			holderTemp.tvHistoryStatus = (TextView) itemView.findViewById(R.id.history_date_text_id);
			// These are read right after inflation, before any binding, so they hold the layout's
			// initial text and image, not a previous row's.
			holderTemp.defaultStatusText = holderTemp.tvHistoryStatus.getText();
			holderTemp.defaultHeadImage = holderTemp.ivHeadImage.getDrawable();
			itemView.setTag(holderTemp);
		} else {
			itemView = convertView;
			holderTemp = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = holderTemp;
		WeakHashMap<String, Object> item = listData.get(position);
		String name = (String) item.get("userName");
		String times = (String) item.get("applyTime");
		String headimage = (String) item.get("userHeadImage");
		String content = (String) item.get("problem");
		// serviceStatus must be an Integer in every map; a missing key throws on unboxing.
		int serviceStatus = (Integer) item.get("serviceStatus");

		// The label is made visible on every bind, so a recycled row does not carry over a hidden
		// state.
		holder.tvHistoryStatus.setVisibility(View.VISIBLE);

		// Only 0 and 2 have their own text; any other value, such as 1, shows the layout's own
		// text.
		if (serviceStatus == 0) {
			holder.tvHistoryStatus.setText("未评估");
		} else if (serviceStatus == 2) {
			holder.tvHistoryStatus.setText("已评估");
		} else {
			holder.tvHistoryStatus.setText(holder.defaultStatusText);
		}

		// Only a non-empty path starts a load; otherwise the avatar shows the layout's own
		// image.
		if (!TextUtils.isEmpty(headimage)) {
			PhotoUtils.showImageRound(holder.ivHeadImage, headimage);
		} else {
			holder.ivHeadImage.setImageDrawable(holder.defaultHeadImage);
		}
		holder.tvTitleText.setText(name);
		holder.tvTimeDateText.setText(times);
		holder.tvProblemText.setText(content);

		return itemView;
	}

	/**
	 * 控件
	 */
	static class ViewHolder {
		ImageView ivHeadImage;
		TextView tvTitleText;
		TextView tvTimeDateText;
		TextView tvProblemText;
		TextView tvHistoryStatus;
		CharSequence defaultStatusText;
		Drawable defaultHeadImage;
	}
}
