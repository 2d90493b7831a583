/*
 * A medical-record list entry: every field of UserBlInfoFromHospitalBean plus one extra string
 * with its own getter and setter.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 健康档案列表中的一条病历：病历的字段，另带病人的身份证号
 */
public class HealthRecordInfo extends UserBlInfoFromHospitalBean {
	private String idenno;

	public String getIdenno() {
		return idenno;
	}

	public void setIdenno(String idenno) {
		this.idenno = idenno;
	}
}
