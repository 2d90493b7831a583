/*
 * Binds answered-question records, each a HashMap keyed by field name, to rows of
 * free_quiz_lv_layout. getView reads "userName", "applyTime", "problem" and "userHeadImage" from
 * the map at that position. It reuses the recycled view when one is given.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.photo.PhotoUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已回答的免费提问（HistoricalDataFragment）：每行提问人头像、姓名、提问时间、问题；
 * 行布局与新提问列表（NewQuizAdapter）相同，不显示抢答按钮。点击由 Fragment 处理。
 * 持有 Fragment 的那个列表对象，Fragment 改动后调用 notifyDataSetChanged。
 */
public class HistoricalDataAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> data;

	public HistoricalDataAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the row root's layout params from XML are not applied.
			view = mInflater.inflate(R.layout.free_quiz_lv_layout, null);
		}
		// There is no holder, so every call looks up the four views again on new and recycled rows
		// alike.
		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		TextView quiz_name_tv = (TextView) view.findViewById(R.id.quiz_name_tv);
		TextView quiz_date_tv = (TextView) view.findViewById(R.id.quiz_date_tv);
		TextView quzi_content_tv = (TextView) view.findViewById(R.id.quzi_content_tv);
		// Hidden on every call because the shared layout includes the answer button.
		view.findViewById(R.id.answer_quiz_btn).setVisibility(View.GONE);

		HashMap<String, Object> map = getItem(position);
		// Values are cast to String; a missing key gives null, which TextView shows as empty text.
		quiz_name_tv.setText((String) map.get("userName"));
		quiz_date_tv.setText((String) map.get("applyTime"));
		quzi_content_tv.setText((String) map.get("problem"));
		String avatarUrl = (String) map.get("userHeadImage");
		// An empty or null URL resets the image to the default, so a recycled row never keeps
		// another user's avatar.
		if (TextUtils.isEmpty(avatarUrl)) {
			avatar.setImageResource(R.drawable.user_default);
		} else {
			PhotoUtils.showImageRound(avatar, avatarUrl);
		}
		return view;
	}
}
