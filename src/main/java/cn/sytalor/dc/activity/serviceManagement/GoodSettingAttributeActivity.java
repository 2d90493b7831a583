/*
 * Lets the user pick attribute values for a good and hands the picks back to the caller. onCreate
 * reads the "goodAttributes" parcelable list, and showAttributes inflates one row per attribute
 * into the container. While building the rows it seeds selectedAttrs from values with status 1,
 * and it hands every row's MyAttributeValueAdapter that same list instance. Tapping the title
 * bar's right-hand text returns the list under "selectedAttrs" with result code 20. While the list
 * is empty, a toast is shown instead.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.MyAttributeValueAdapter;
import cn.sytalor.dc.platform.bean.AttributeClass;
import cn.sytalor.dc.platform.bean.AttributeValue;
import cn.sytalor.dc.platform.bean.AttributeValueClass;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 设置商品属性：每个属性一行，行内列出它的取值（MyAttributeValueAdapter），每个属性选一个值。
 * 由 AddGoodActivity / EditGoodActivity 以 startActivityForResult(…,100) 启动，带 "goodAttributes"；
 * 保存时以 resultCode 20 返回 "selectedAttrs"（AttributeValue 列表）。
 */
public class GoodSettingAttributeActivity extends BaseActivity {

	/**
	 * Kept as a field so onCreate can set the save text on the same bar instance that
	 * createTitleBar returned.
	 */
	private OneTextTitleBar titleBar;

	@InjectView(R.id.attributes_container_id)
	LinearLayout mAttributesLayout;

	/** 已选的属性值，每个属性至多一条；各行的适配器直接往里写 */
	private ArrayList<AttributeValue> selectedAttrs = new ArrayList<AttributeValue>();

	@Override
	protected void setContentView() {
		setContentView(R.layout.good_setting_attributes_layout);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.service_of_good_setting_attribute_title));
		// The title bar's right-hand text is the save control that onClick handles through
		// OneTextTitleBar.ID_RIGHT_LAYOUT_TEXT.
		titleBar.setText(getResources().getString(R.string.service_of_good_setting_attribute_save));

		List<AttributeClass> attributes = getIntent().getParcelableArrayListExtra("goodAttributes");
		// On a null or empty list only a toast is shown and no rows are built. selectedAttrs then
		// stays empty, so every save attempt hits the empty-selection toast in onClick.
		if (attributes == null || attributes.size() == 0) {
			ToolUtil.showShortToast(getApplicationContext(),
					getResources().getString(R.string.service_of_attribute_list_is_null));
			return;
		}
		showAttributes(attributes);
	}

	/**
	 * 每个属性一行：属性名和取值表格。status 为 1 的值是已选的，先放进 selectedAttrs，
	 * 这样不改动直接保存也会带回原来的选择。
	 */
	private void showAttributes(List<AttributeClass> attributes) {
		LayoutInflater inflater = LayoutInflater.from(this);
		for (AttributeClass attr : attributes) {
			List<AttributeValueClass> values = attr.getAttributeValueList();
			// A missing value list is treated as empty, so the row still shows the attribute name
			// above an empty grid.
			if (values == null) {
				values = new ArrayList<AttributeValueClass>();
			}
			for (AttributeValueClass value : values) {
				if (value.getStatus() == 1) {
					selectedAttrs.add(new AttributeValue(attr.getAttributeId(), attr.getAttributeName(),
							value.getAttributeValueId(), value.getAttributeValueName()));
				}
			}
			// Inflated with a null parent because addView below attaches the row. The XML root's
			// layout params are therefore not applied.
			View itemView = inflater.inflate(R.layout.setting_attribute_item_layout, null);
			TextView nameText = (TextView) itemView.findViewById(R.id.attribute_name_text_id);
			GridView valuesGrid = (GridView) itemView.findViewById(R.id.attribute_values_grid_id);
			nameText.setText(attr.getAttributeName());
			MyAttributeValueAdapter adapter = new MyAttributeValueAdapter(this);
			// Every row's adapter gets the same selectedAttrs instance, so the list onClick
			// returns reflects changes made through any row.
			adapter.setList(values, attr.getAttributeName(), attr.getAttributeId(), selectedAttrs);
			valuesGrid.setAdapter(adapter);
			mAttributesLayout.addView(itemView);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case OneTextTitleBar.ID_RIGHT_LAYOUT_TEXT:
			// The check only requires at least one selected value in total, not one per attribute:
			// with three attributes and one pick, saving still succeeds.
			if (selectedAttrs.size() == 0) {
				ToolUtil.showShortToast(getApplicationContext(),
						getResources().getString(R.string.service_of_put_good_attribute_tip));
				return;
			}
			Intent data = new Intent();
			data.putParcelableArrayListExtra("selectedAttrs", selectedAttrs);
			// Result code 20 marks a save. Leaving the screen any other way sets no result here.
			setResult(20, data);
			finish();
			break;
		default:
			break;
		}
	}
}
