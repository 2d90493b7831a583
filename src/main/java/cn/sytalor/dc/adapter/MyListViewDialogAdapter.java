/*
 * Fills a dialog's list with one text row per map, showing the value stored under "itemTeamName".
 * getView recycles rows by storing the row's single TextView directly as the view tag instead of a
 * holder object.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表对话框（MyListDialog）的适配器：按给定顺序每行显示一个团队成员名称（键 "itemTeamName"）。
 */
public class MyListViewDialogAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> list;

	public MyListViewDialogAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_listview_dialog_item_layout, parent, false);
			nameText = (TextView) convertView.findViewById(R.id.item_team_name_id);
			// The tag is the TextView itself, so the cast in the else branch holds only while
			// every row comes from this method.
			convertView.setTag(nameText);
		} else {
			nameText = (TextView) convertView.getTag();
		}
		// A map without the key gives null, which TextView shows as empty text.
		nameText.setText(getItem(position).get("itemTeamName"));
		return convertView;
	}
}
