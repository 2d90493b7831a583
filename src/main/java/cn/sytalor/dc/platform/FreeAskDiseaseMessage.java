/*
 * Request to the illness-type search path that declares no body. FreeAskDiseaseResponse carries
 * the returned DiseaseBean list on top of ResponseBase.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.DiseaseBean;

import java.util.List;

public class FreeAskDiseaseMessage extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchIllnessTypesServlet";

	public static class FreeAskDiseaseResponse extends ResponseBase {
		private List<DiseaseBean> list;

		public List<DiseaseBean> getList() {
			return list;
		}

		public void setList(List<DiseaseBean> list) {
			this.list = list;
		}
	}
}
