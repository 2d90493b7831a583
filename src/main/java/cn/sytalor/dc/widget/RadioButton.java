/*
 * A selectable tile that inflates attribute_values_item into itself and swaps its inner layout's
 * background between the two drawables in state. A call counter's parity decides which image is
 * shown.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

/**
 * 商品属性值的选择块（不是 android.widget.RadioButton）：一个文字，背景在未选/已选两张图之间切换。
 * 与 GoodVersionBtnBg 用法相同，行布局为 R.layout.attribute_values_item。
 */
public class RadioButton extends LinearLayout {

	/**
	 * Counts ChageImage calls: odd means the selected image, even the normal one. After three
	 * calls, 3 % 2 = 1 shows the selected image. initView does not reset this counter.
	 */
	private int index = 0;
	private LinearLayout layoutBg;
	private TextView textView;
	private int[] state = {R.drawable.good_up_image_normal, R.drawable.good_up_image_selected};

	public RadioButton(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.attribute_values_item, this, true);
		layoutBg = (LinearLayout) findViewById(R.id.layout_bg_id);
		textView = (TextView) findViewById(R.id.attribute_value_text_id);
	}

	/**
	 * 在未选与已选背景之间切换，第一次调用显示已选
	 */
	public void ChageImage() {
		index++;
		layoutBg.setBackgroundResource(state[index % 2]);
	}

	/**
	 * 直接设背景（0 去掉背景）
	 */
	public void initView(int id) {
		layoutBg.setBackgroundResource(id);
	}

	public void setText(String string) {
		textView.setText(string);
	}
}
