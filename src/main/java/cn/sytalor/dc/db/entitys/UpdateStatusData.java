/*
 * Serializable ActiveRecordBase record holding qyId, xm and an int status, with plain accessors.
 */
package cn.sytalor.dc.db.entitys;

import java.io.Serializable;

import org.torvebex.activerecord.ActiveRecordBase;

public class UpdateStatusData extends ActiveRecordBase implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String qyId;
	public String xm;
	public int status;
	
	public String getQyId() {
		return qyId;
	}
	public void setQyId(String qyId) {
		this.qyId = qyId;
	}
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	@Override
	public String toString() {
		// Prints all three fields inside the bracketed label shown.
		return "UpdateKinsfolkSMSStatusData [qyId=" + qyId + ", xm=" + xm + ", status=" + status + "]";
	}
	
}
