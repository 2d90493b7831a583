/*
 * Holds three account strings that can be written with Java serialization.
 */
package cn.sytalor.dc.platform.bean;

import java.io.Serializable;

public class DcInfoBean implements Serializable{

	/**
	 * Stays at 1. Serialized instances read back only while this value is unchanged and the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String dcName;
	private String dcAccount;
	private String dcCode;
	
	public String getDcName() {
		return dcName;
	}
	public void setDcName(String dcName) {
		this.dcName = dcName;
	}
	public String getDcAccount() {
		return dcAccount;
	}
	public void setDcAccount(String dcAccount) {
		this.dcAccount = dcAccount;
	}
	public String getDcCode() {
		return dcCode;
	}
	public void setDcCode(String dcCode) {
		this.dcCode = dcCode;
	}
	
}
