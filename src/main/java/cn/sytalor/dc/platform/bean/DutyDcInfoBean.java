/*
 * One duty-roster entry. Only account has a getter, so every other field can be set but not read
 * back through this class. All values, date, week number and time flag included, are strings.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 排班中的一名医生：某项服务（type / typeText）在某日（regDate yyyy-MM-dd，第 weekOfYear 周）
 * 某时段（timeFlag "1" 上午 / "2" 下午 / "3" 晚上）的值班人
 */
public class DutyDcInfoBean {

	private String regDate;
	private String type;
	private String typeText;
	private String weekOfYear;
	private String timeFlag;
	/**
	 * This is the one field that can be read back, so it is all a caller can look up after
	 * building the entry.
	 */
	private String account;
	private String code;
	private String name;

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}

	public void setWeekOfYear(String weekOfYear) {
		this.weekOfYear = weekOfYear;
	}

	public void setTimeFlag(String timeFlag) {
		this.timeFlag = timeFlag;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
