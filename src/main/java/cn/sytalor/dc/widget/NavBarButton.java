/*
 * Compound view that inflates a layout holding an icon, a label and a badge counter, then fills
 * the label and icon from XML attributes when it is inflated from a layout. The counter value is
 * kept in a field, and the badge view is shown only while that value is positive.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

/**
 * 
 * NavBarButton Class
 * 
 *首页底部导航头
 * 
 */
public class NavBarButton extends LinearLayout {

	ImageView icoIv;
	TextView counterTv;
	TextView textTv;
	/**
	 * Last value passed to setCounter; it starts at 0 and is only read back by getCounter.
	 */
	int counter = 0;

	public NavBarButton(Context context) {
		super(context);
		init(context, null);
	}

	public NavBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Inflates into this view, so it must run before the findViewById lookups below or they
		// return null.
		View.inflate(context, R.layout.navbar_item, this);
		icoIv = (ImageView) findViewById(R.id.navbar_icon);
		textTv = (TextView) findViewById(R.id.navbar_text);
		counterTv = (TextView) findViewById(R.id.navbar_counter);

		if (attrs != null) {
			final TypedArray typeArr = context.obtainStyledAttributes(attrs,
					R.styleable.NavBarButton);

			
			// Attributes are read by index 0 and 1, so this depends on the attribute order in the
			// NavBarButton styleable; reordering that changes which value lands here.
			final String text = typeArr.getString(0);
			final Drawable ico = typeArr.getDrawable(1);
		
			// Values are copied out before recycling, because the TypedArray must not be read
			// afterwards.
			typeArr.recycle();

			setText(text);
			setIco(ico);
		
		}

	}

	
	/**
	 * 设置显示文字内容
	 * 
	 * @param text
	 *            文字
	 */
	public void setText(String text) {
		this.textTv.setText(text);
	}

	/**
	 * 设置文字内容（与 setText 相同）
	 * 
	 * @param text
	 *            文字
	 */
	public void getText(String text) {
		this.textTv.setText(text);
	}
	
	/**
	 * 设置显示图片
	 * 
	 * @param drawable
	 *            显示图片
	 */
	public void setIco(Drawable drawable) {
		this.icoIv.setImageDrawable(drawable);
	}

	/**
	 * 设置标识数目
	 * 
	 * @param counter
	 *            标识数
	 */
	public void setCounter(int counter) {
		this.counter = counter;
		// Zero and negative values both hide the badge; for example setCounter(3) shows it, while
		// setCounter(0) or setCounter(-1) hides it.
		if (this.counter > 0) {
			counterTv.setVisibility(View.VISIBLE);
		} else {
			counterTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取标识数
	 * 
	 * @return 标识数
	 */
	public int getCounter(){
		return this.counter;
	}

}
