/*
 * Request with no parameters of its own, sent to the findNewFreeAskLogsByDoctor path.
 * FindNewFreeAskLogsByDoctorResponse returns the result as a list of FindNewFreeAskLogs on top of
 * ResponseBase.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.FindNewFreeAskLogs;

import java.util.List;

/**
 * 判断是否有新的问答信息
 */
public class FindNewFreeAskLogsByDoctor extends BaseMessage {
    
	public static final String ADDRESS = "/hrs/servlet/findNewFreeAskLogsByDoctor";
	/**
	 * Built when the field is declared, because no constructor arguments exist to fill it from.
	 */
	private FindNewFreeAskLogsByDoctorBody body = new FindNewFreeAskLogsByDoctorBody();

    public static class FindNewFreeAskLogsByDoctorResponse extends ResponseBase {
        private List<FindNewFreeAskLogs> list;

		public List<FindNewFreeAskLogs> getList() {
			return list;
		}

		public void setList(List<FindNewFreeAskLogs> list) {
			this.list = list;
		}
    }
    
    private class FindNewFreeAskLogsByDoctorBody extends BaseBody {
    }
}
