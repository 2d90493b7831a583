/*
 * Request with no parameters to the getIllnessForDoc path. GetIllnessForDocResponse returns the
 * configured illnesses as DiseaseBean entries under doctorStrongIllness, the same bean type that
 * FreeAskDiseaseMessage returns.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.DiseaseBean;

import java.util.List;

/**
 * 
 * 获取配置的疾病
 */
public class GetIllnessForDoc extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/getIllnessForDoc";

	public static class GetIllnessForDocResponse extends ResponseBase {

		private List<DiseaseBean> doctorStrongIllness;

		public List<DiseaseBean> getDoctorStrongIllness() {
			return doctorStrongIllness;
		}

		public void setDoctorStrongIllness(List<DiseaseBean> doctorStrongIllness) {
			this.doctorStrongIllness = doctorStrongIllness;
		}
	}

}
