/*
 * Shows the names of DoctorJobType.DoctorType entries on a wheel, index for index with the list;
 * WheelOne and WheelTwo use it.
 */
package cn.sytalor.dc.wheel;

import cn.sytalor.dc.platform.DoctorJobType;

import java.util.List;

/**
 * 医生类别滚轮适配器
 *
 */
public class DoctorTypeWheelAdapter implements WheelAdapter {
	
	private List<DoctorJobType.DoctorType> listdata;

	public DoctorTypeWheelAdapter(List<DoctorJobType.DoctorType> listDatas) {
		listdata = listDatas;
	}
	
	@Override
	public String getItem(int index) {
		 if (index >= 0 && index < getItemsCount()) {
	            return listdata.get(index).getName();
	        }
	        return null;
	}

	@Override
	public int getItemsCount() {
		// A null list makes this throw, and getItem with it.
		return  listdata.size();
	}

	@Override
	public int getMaximumLength() {
		return 1000;
	}

}
