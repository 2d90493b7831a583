/*
 * Binds the category_type_id wheel in a given view to a list of areas and reports the selected
 * index; call initAreaDate first, since it looks the wheel up.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.view.View;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.GetProCityAreaTown;

import java.util.List;

public class WheelAreaOne {
	private View view;
	private WheelView category;
	private Context mContext;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelAreaOne(View view) {
		super();
		this.view = view;
		setView(view);
	}

	/**
	 * 初始化区域数据
	 */
	public void initAreaDate(
			List<GetProCityAreaTown.AreaClass> listDatas,
			Context context) {
		mContext = context;
		category = (WheelView) view.findViewById(R.id.category_type_id);
		category.setAdapter(new AreaWheelAdapter(listDatas));
		category.setCyclic(false);
		category.setCurrentItem(1);

		float density = mContext.getResources().getDisplayMetrics().density;
		// Converts 20 dp to pixels with rounding; at density 1.5 this is (int)(30.5) = 30.
		int TEXT_SIZE = (int) (20.0f * density + 0.5f);
		category.TEXT_SIZE = TEXT_SIZE;
	}

	/**
	 * 获取当前选中项的索引
	 */
	public int getAreaName() {
		// Returns the position in the list passed to initAreaDate, not a name.
		return category.getCurrentItem();
	}
}
