/*
 * Links two wheels in one view: doctor_type_id lists doctor types, doctor_clinical_id the titles
 * of the chosen type, kept in step by a change listener that swaps the title adapter.
 * initDoctorTypeDate must run before getDoctorClinicalTitle.
 */
package cn.sytalor.dc.wheel;

import android.content.Context;
import android.view.View;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.DoctorJobType;

import java.util.List;

public class WheelTwo {
	private View view;
	private WheelView doctorName, clinicalTitle;
	private Context mContext;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelTwo(View view) {
		super();
		this.view = view;
		setView(view);
	}


	/**  
	 * 初始化医生类型数据
	 */
	public void initDoctorTypeDate(
			final List<DoctorJobType.DoctorType> listDatas,
			Context context) {
		mContext = context;
		doctorName = (WheelView)view.findViewById(R.id.doctor_type_id);
		clinicalTitle = (WheelView) view.findViewById(R.id.doctor_clinical_id);
		doctorName.setAdapter(new DoctorTypeWheelAdapter(listDatas));
		// Loads the titles for index 1 by hand to match the type wheel's starting item, since the
		// listener is added only later; the list needs at least two types or get(1) throws.
		final List<DoctorJobType.ClinicType> clinicalTitles=listDatas.get(1).getTitles();
		clinicalTitle.setAdapter(new DoctorClinicalTitleWheelAdapter(clinicalTitles));
		doctorName.setCyclic(false);
		clinicalTitle.setCyclic(false);
		clinicalTitle.setCurrentItem(0);
		doctorName.setCurrentItem(1);
		// 切换医生类型时刷新对应的职称列表
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				final List<DoctorJobType.ClinicType> clinicalTitles=listDatas.get(newValue).getTitles();
				clinicalTitle.setAdapter(new DoctorClinicalTitleWheelAdapter(clinicalTitles));
			}
		};
		doctorName.addChangingListener(wheelListener_year);

		float density = mContext.getResources().getDisplayMetrics().density;
		int TEXT_SIZE = (int) (20.0f * density + 0.5f);
		doctorName.TEXT_SIZE = TEXT_SIZE;
		// Fixed at 30 pixels, not scaled by density like the type wheel.
		clinicalTitle.TEXT_SIZE =30;
	}

	/**
	 * 获取当前选中职称的索引(字符串形式)
	 */
	public String getDoctorClinicalTitle() {
		// Title index as text, e.g. "0", counted within the current type's titles.
		String doctorClinicalTitle = String.valueOf(clinicalTitle.getCurrentItem());
		return doctorClinicalTitle;
	}
}
