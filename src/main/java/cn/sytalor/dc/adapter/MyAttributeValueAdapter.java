/*
 * Builds one selectable RadioButton per AttributeValueClass and records the user's pick for a
 * single attribute into a caller-supplied list of AttributeValue. setList must run before the
 * adapter is used, since getCount and getView read attributeValues directly. Each click resets the
 * initially selected button, calls ChageImage on the previous and the new button, then stores an
 * AttributeValue for this attribute in attributesList, replacing any earlier entry with the same
 * attribute id.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.bean.AttributeValue;
import cn.sytalor.dc.platform.bean.AttributeValueClass;
import cn.sytalor.dc.widget.RadioButton;

import java.util.List;

public class MyAttributeValueAdapter extends BaseAdapter {

	private Context context;
	private final int TAG_BEAN = R.id.app_name;
	private List<AttributeValue> attributesList;
	private List<AttributeValueClass> attributeValues;
	/**
	 * Last button clicked, shared by every row's listener so the next click can call ChageImage on
	 * it.
	 */
	private RadioButton temp;
	/**
	 * Last button built from a bean with status 1; any click resets it with initView(0).
	 */
	private RadioButton selectetemp;
	private String id;
	private String name;

	public MyAttributeValueAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<AttributeValueClass> attributeValues,
			final String attrName, final String attrId,
			final List<AttributeValue> mAttributesList) {
		attributesList = mAttributesList;
		this.attributeValues = attributeValues;
		id = attrId;
		name = attrName;
	}

	@Override
	public int getCount() {
		return attributeValues.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public List<AttributeValue> getSelectedAttrList() {
		return attributesList;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new button.
		final RadioButton radioButton = new RadioButton(context);
		String nameStr;
		AttributeValueClass bean = attributeValues.get(position);
		nameStr = bean.getAttributeValueName();

		if (bean.getStatus() == 1) {
			radioButton.initView(R.drawable.button_selected);
			selectetemp = radioButton;
		}
		radioButton.setText(nameStr);
		radioButton.setTag(TAG_BEAN, bean);
		radioButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (selectetemp != null) {

					selectetemp.initView(0);
				}

				if (temp != null) {

					temp.ChageImage();
				}
				temp = radioButton;
				radioButton.ChageImage();
				AttributeValueClass bean = (AttributeValueClass) radioButton
						.getTag(TAG_BEAN);

				AttributeValue attrBean = new AttributeValue(id, name, bean
						.getAttributeValueId(), bean.getAttributeValueName());

				// Example: the list holds an entry for attribute id "color" with value red;
				// clicking blue removes that entry and appends blue, so the list keeps one value
				// per attribute id. Only the first match is removed.
				if (attributesList.size() != 0) {
					for (int i = 0; i < attributesList.size(); i++) {

						AttributeValue oldBean = attributesList.get(i);

						String oldId = oldBean.getAttributeId();
						if (id.equals(oldId)) {
							attributesList.remove(oldBean);
							break;
						}
					}
					attributesList.add(attrBean);

				} else {
					attributesList.add(attrBean);
				}
			}
		});
		return radioButton;
	}

}
