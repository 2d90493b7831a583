/*
 * Tab button view that inflates a label and an indicator, takes its label text and colour from XML
 * attributes, and on setSelected toggles the indicator and switches the label between a pressed
 * colour resource and black.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

/**
 * 
 * ServiceFragmentOfGoodTabButton Class
 * 
 * 选项卡按钮。
 **/
public class ServiceFragmentOfGoodTabButton extends RelativeLayout {

	private TextView textTv, indicatorTv;

	public ServiceFragmentOfGoodTabButton(Context context) {
		super(context);
		init(context, null);

	}

	public ServiceFragmentOfGoodTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.service_of_good_tab_button_layout, this);
		textTv = (TextView) findViewById(R.id.medical_text);
		indicatorTv = (TextView) findViewById(R.id.medicaltab_indicator);

		if (attrs != null) {
			final TypedArray typeArr = context.obtainStyledAttributes(attrs,
					R.styleable.MedicalTabButton);

			final String text = typeArr.getString(0);
			// Black is used when the attribute is absent; index 1 depends on the attribute order
			// in the MedicalTabButton styleable.
			final int textColor = typeArr.getColor(1, Color.BLACK);

			typeArr.recycle();

			setText(text);
			setTextColor(textColor);
		}

	}

	@Override
	public void setSelected(boolean selected) {

		// INVISIBLE rather than GONE keeps the indicator's space, so the tab layout does not shift
		// between states.
		indicatorTv.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		// This overwrites any colour from setTextColor or the XML attribute, so after a
		// setSelected call the label is either the pressed colour or black.
		textTv.setTextColor(selected ? getResources().getColor(
				R.color.toolsbar_item_text_pressed) : Color.BLACK);

		// The superclass call records the selected state so that isSelected and the drawable
		// states of this view match the new value.
		super.setSelected(selected);
	}

	public void setText(String text) {
		this.textTv.setText(text);
	}

	public void setTextColor(int textColor) {
		this.textTv.setTextColor(textColor);
	}

}
