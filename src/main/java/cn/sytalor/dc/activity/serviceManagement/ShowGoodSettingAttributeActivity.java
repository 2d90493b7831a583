/*
 * Shows a good's attributes and their values without editing. onCreate reads the "goodAttributes"
 * list from the intent and inflates one row per attribute into the container. Each row's grid gets
 * a MySelectedAttributeValueAdapter over that attribute's values, and nothing is returned to the
 * caller.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.MySelectedAttributeValueAdapter;
import cn.sytalor.dc.platform.bean.AttributeClass;
import cn.sytalor.dc.platform.bean.AttributeValueClass;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 查看商品属性（只读）：每个属性一行，列出它的取值，已选的（status 1）高亮。
 * 由 GoodInfoActivity 启动，带 "goodAttributes"。
 */
public class ShowGoodSettingAttributeActivity extends BaseActivity {

	@InjectView(R.id.attributes_container_id)
	LinearLayout mAttributesLayout;

	@Override
	protected void setContentView() {
		setContentView(R.layout.good_setting_attributes_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.service_of_good_setting_attribute_title));

		List<AttributeClass> attributes = getIntent().getParcelableArrayListExtra("goodAttributes");
		// A null list leaves the screen blank. Unlike the editing screen, an empty list shows no
		// toast and simply builds no rows.
		if (attributes == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		for (AttributeClass attr : attributes) {
			List<AttributeValueClass> values = attr.getAttributeValueList();
			// Missing value lists become empty so the row still shows the attribute name.
			if (values == null) {
				values = new ArrayList<AttributeValueClass>();
			}
			// Reuses the editing screen's row layout. The parent is null because addView below
			// attaches the row.
			View itemView = inflater.inflate(R.layout.setting_attribute_item_layout, null);
			TextView nameText = (TextView) itemView.findViewById(R.id.attribute_name_text_id);
			GridView valuesGrid = (GridView) itemView.findViewById(R.id.attribute_values_grid_id);
			nameText.setText(attr.getAttributeName());
			// There is no shared selection list here; the adapter receives only this attribute's
			// values.
			valuesGrid.setAdapter(new MySelectedAttributeValueAdapter(this, values));
			mAttributesLayout.addView(itemView);
		}
	}
}
