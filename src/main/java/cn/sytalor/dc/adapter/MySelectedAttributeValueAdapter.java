package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sytalor.dc.platform.bean.AttributeValueClass;
import cn.sytalor.dc.widget.RadioButton;

import java.util.List;

/**
 * Turns a list of attribute values into one RadioButton row each, labelled with the value's name.
 * getView reuses a recycled button when one is passed in. For a value whose status is 1, it keeps
 * that button in temp and calls ChageImage on it.
 */
public class MySelectedAttributeValueAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AttributeValueClass> attributeValues;

	public MySelectedAttributeValueAdapter(Context context, List<AttributeValueClass> attributeValues) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.attributeValues = attributeValues;
	}

	@Override
	public int getCount() {
		// Uses the list given to the constructor by reference; a null list throws here.
		return attributeValues.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private RadioButton temp;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RadioButton itemView = null;
		if (convertView == null) {
			itemView = new RadioButton(context);
		} else {
			itemView = (RadioButton) convertView;
		}

		String name = attributeValues.get(position).getAttributeValueName();
		itemView.setText(name);

		if (attributeValues.get(position).getStatus() == 1) {
			temp = itemView;
			itemView.ChageImage();
		}
		return itemView;
	}

}
