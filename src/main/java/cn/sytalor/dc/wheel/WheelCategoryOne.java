/*
 * Binds the category_type_id wheel in a given view to commodity categories, cyclic and starting at
 * index 1, and reports the selected position; initCategoryTypeDate must run first since it looks
 * the wheel up.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.view.View;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.GetCommodityCategoryList;

import java.util.List;

/**  商品类别滚轮
 *
 */
public class WheelCategoryOne {
	private View view;
	private WheelView category ;
	private Context mContext;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelCategoryOne(View view) {
		super();
		this.view = view;
		setView(view);
	}


	/**
	 * 初始化商品类别数据
	 */
	public void initCategoryTypeDate(
			List<GetCommodityCategoryList.CommodityCategoryClass> listDatas,
			Context context) {
		mContext = context;
		category = (WheelView)view.findViewById(R.id.category_type_id);
		category.setAdapter(new CategoryTypeWheelAdapter(listDatas));
		category.setCyclic(true);
		category.setCurrentItem(1);

		float density = mContext.getResources().getDisplayMetrics().density;
		// 20 dp in pixels, rounded: density 2 gives (int)(40.5) = 40.
		int TEXT_SIZE = (int) (20.0f * density + 0.5f);
		category.TEXT_SIZE = TEXT_SIZE;
	}

	/**
	 * 获取当前选中项的索引
	 */
	public int  getCategoryName() {
		// Index into the list given to initCategoryTypeDate, not the category name.
		return category.getCurrentItem();
	}


}
