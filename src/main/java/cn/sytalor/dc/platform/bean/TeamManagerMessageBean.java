/*
 * Holds seven strings for a user account and a linked dc contact, each with a getter and setter,
 * and can be written with Java serialization.
 */
package cn.sytalor.dc.platform.bean;

import java.io.Serializable;

public class TeamManagerMessageBean implements Serializable{
	/**
	 * The fixed value lets serialized instances be read back after other edits to the class, as
	 * long as the field types stay compatible.
	 */
	private static final long serialVersionUID = 5671900964784743026L;
	private String userAccount;
	private String dcAccount;
	private String dcAvaterPath;
	private String dcName;
	private String dcPhone;
	/**
	 * Sex and phone are plain strings with no check of format or allowed values.
	 */
	private String dcSex;
	private String dcCode;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getDcAccount() {
		return dcAccount;
	}

	public void setDcAccount(String dcAccount) {
		this.dcAccount = dcAccount;
	}

	public String getDcAvaterPath() {
		return dcAvaterPath;
	}

	public void setDcAvaterPath(String dcAvaterPath) {
		this.dcAvaterPath = dcAvaterPath;
	}

	public String getDcName() {
		return dcName;
	}

	public void setDcName(String dcName) {
		this.dcName = dcName;
	}

	public String getDcPhone() {
		return dcPhone;
	}

	public void setDcPhone(String dcPhone) {
		this.dcPhone = dcPhone;
	}

	public String getDcSex() {
		return dcSex;
	}

	public void setDcSex(String dcSex) {
		this.dcSex = dcSex;
	}

	public String getDcCode() {
		return dcCode;
	}

	public void setDcCode(String dcCode) {
		this.dcCode = dcCode;
	}
}
