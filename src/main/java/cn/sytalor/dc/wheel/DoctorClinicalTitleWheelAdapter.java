/*
 * Shows the names of DoctorJobType.ClinicType entries on a wheel; WheelTwo builds a new one each
 * time the doctor type changes.
 */
package cn.sytalor.dc.wheel;

import cn.sytalor.dc.platform.DoctorJobType;

import java.util.List;

public class DoctorClinicalTitleWheelAdapter implements WheelAdapter {
	
	private List<DoctorJobType.ClinicType> listdata;
	
	public DoctorClinicalTitleWheelAdapter(
			List<DoctorJobType.ClinicType> listDatas) {
			listdata = listDatas;
	}
	
	@Override
	public String getItem(int index) {
		 // Indexes below 0, or at or past the size, give null.
		 if (index >= 0 && index < getItemsCount()) {
	            return listdata.get(index).getName();
	        }
	        return null;
	}

	@Override
	public int getItemsCount() {
		return listdata.size();
	}

	@Override
	public int getMaximumLength() {
		return 1000;
	}
	
}
