/*
 * ActiveRecordBase record of string fields, each public and each with a getter and setter that
 * read or write it directly.
 */
package cn.sytalor.dc.db.entitys;

import org.torvebex.activerecord.ActiveRecordBase;

public class ZztjEntity extends ActiveRecordBase {
	/**信息编号*/
	public String code;
	/**用户编号*/
	public String id;
	/**身份证*/
	public String sfzh;
	/**采集流水号*/
	public String serial;
	/**收缩压*/
	public String sp;
	/**舒张压*/
	public String dp;
	/**脉搏*/
	public String hr;
	/**信息类型*/
	public String zztjMessageType;
	/**采集日期*/
	public String atTime;
	/**预约日期*/
	public String orderDate;
	/**用户名称*/
	public String userName;
	/**信息标题*/
	public String messageTitle;
	/**信息内容*/
	public String messageContent;
	/**按钮类型*/
	public String buttonCode;

	/**信息小类*/
	public String zzType;

	/**血糖、血压数值*/
	public String xlms;
	/**连接地址*/
	public String httpUrl;
	/**性别*/
	public String sex;
	
	public String getCode() {
		// Values such as sp, dp and hr are kept as text; nothing here checks that they are
		// numeric.
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public String getDp() {
		return dp;
	}

	public void setDp(String dp) {
		this.dp = dp;
	}

	public String getHr() {
		return hr;
	}

	public void setHr(String hr) {
		this.hr = hr;
	}

	/**
	 * Alias of getZztjMessageType and setZztjMessageType: both pairs use the single field
	 * zztjMessageType, so a value set through one pair is read back through the other.
	 */
	public String getMessageType() {
		return zztjMessageType;
	}

	public void setMessageType(String messageType) {
		this.zztjMessageType = messageType;
	}

	public String getAtTime() {
		return atTime;
	}

	public void setAtTime(String atTime) {
		this.atTime = atTime;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// Writes nine fields, one per line with a trailing newline, in a fixed order from id to
		// orderDate; code, userName, the message fields, buttonCode, zzType, xlms, httpUrl and sex
		// are left out. String concatenation turns a null field into the text "null", so with only
		// id "A" set the result starts "A\nnull\nnull\n".
		StringBuffer buffer = new StringBuffer();
		buffer.append(id + "\n");
		buffer.append(sfzh + "\n");
		buffer.append(serial + "\n");
		buffer.append(sp + "\n");
		buffer.append(dp + "\n");
		buffer.append(hr + "\n");
		buffer.append(zztjMessageType + "\n");
		buffer.append(atTime + "\n");
		buffer.append(orderDate + "\n");
		return buffer.toString();
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getButtonCode() {
		return buttonCode;
	}

	public void setButtonCode(String buttonCode) {
		this.buttonCode = buttonCode;
	}

	public String getZzType() {
		return zzType;
	}

	public void setZzType(String zzType) {
		this.zzType = zzType;
	}

	public String getZztjMessageType() {
		return zztjMessageType;
	}

	public void setZztjMessageType(String zztjMessageType) {
		this.zztjMessageType = zztjMessageType;
	}

	public String getXlms() {
		return xlms;
	}

	public void setXlms(String xlms) {
		this.xlms = xlms;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
