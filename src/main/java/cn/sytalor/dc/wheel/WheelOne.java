/*
 * Binds the year wheel in a given view to doctor types, starting at index 1, and reports the
 * selected position as a string; initDoctorTypeDate must be called first because it looks the
 * wheel up.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.view.View;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.DoctorJobType;

import java.util.List;

public class WheelOne {
	private View view;
	private WheelView doctorName ;
	private Context mContext;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelOne(View view) {
		super();
		this.view = view;
		setView(view);
	}


	/**  
	 * 初始化医生类型数据
	 */
	public void initDoctorTypeDate(
			List<DoctorJobType.DoctorType> listDatas,
			Context context) {
		mContext = context;
		doctorName = (WheelView)view.findViewById(R.id.year);
		doctorName.setAdapter(new DoctorTypeWheelAdapter(listDatas));
		doctorName.setCyclic(false);
		doctorName.setCurrentItem(1);

		float density = mContext.getResources().getDisplayMetrics().density;
		// 20 dp as rounded pixels, e.g. density 3 gives (int)(60.5) = 60.
		int TEXT_SIZE = (int) (20.0f * density + 0.5f);
		doctorName.TEXT_SIZE = TEXT_SIZE;
	}

	/**
	 * 获取当前选中项的索引(字符串形式)
	 */
	public String getDoctorType() {
		// Index 2 becomes "2"; the type's name is not returned.
		String year = String.valueOf(doctorName.getCurrentItem());
		return year;
	}


}
