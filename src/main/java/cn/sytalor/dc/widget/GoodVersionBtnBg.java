/*
 * Compound layout that inflates a background panel with a text label. Each ChageImage call flips
 * the panel between a normal and a selected drawable, and getText reports the label only while the
 * selected state is showing.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

public class GoodVersionBtnBg extends LinearLayout {

	private int index = 0;
	private int id=0;
	private TextView textView;
	private LinearLayout layoutBg;
	private GoodVersionBtnBg temp;
	private int[] state = {R.drawable.good_up_image_normal,R.drawable.good_up_image_selected};
	private Context context;

	public GoodVersionBtnBg(Context context) {
		this(context, null);
	}

	public GoodVersionBtnBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.choose_service_and_good_item, this, true);
		layoutBg = (LinearLayout) findViewById(R.id.layout_bg_id);
		textView = (TextView) findViewById(R.id.model_and_type_text_id);
	}
	
	public  void ChageImage(){
		index ++;
		// index counts the calls and id is its parity. The first call gives 1, the selected
		// drawable, the second gives 0, the normal one, and so on.
		id = (index%2);
		layoutBg.setBackgroundResource(state[id]);
	}
	
	public void initView(int id){
		// Only the background changes here. The parameter shadows the id field, so the selection
		// state that getText reads stays as it was.
		layoutBg.setBackgroundResource(id);
	}
	
	public void setText(String string){
		this.textView.setText(string);
	}
	
	public String getText(){
		// Returns the label only after an odd number of ChageImage calls. Otherwise it returns an
		// empty string.
		return id==0?"":textView.getText().toString();
	}
}
