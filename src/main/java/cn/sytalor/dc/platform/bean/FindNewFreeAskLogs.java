/*
 * A plain holder for one free-question record, with a getter and a setter for each of its thirteen
 * fields. Every field is a String, the two status codes and the apply time included, so callers
 * compare statuses as text and parse times themselves. The fields cover the asking user, the
 * doctor, the record's state, the illness category and the question itself.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 一条免费提问（mftw）记录：FindNewFreeAskLogsByDoctor 回复 list 的一项，NewQuizFragment 逐字段填入。
 */
public class FindNewFreeAskLogs {
	private String serviceLogId; // 服务记录id
	private String userAccount; // 提问用户账号
	private String userName; // 提问用户姓名
	private String userHeadImage; // 提问用户头像
	private String serviceProviderAccount; // 服务医生账号
	private String serviceProviderName; // 服务医生姓名
	private String serviceProviderHeadImage; // 服务医生头像
	/**
	 * This is a text code: compare with equals, e.g. "0".equals(getServiceStatus()), since == on
	 * strings checks identity.
	 */
	private String serviceStatus; // 服务状态，"0" 待抢答
	private String evaluateStatus; // 评价状态
	/**
	 * The category id and name travel as separate fields; nothing here keeps them consistent.
	 */
	private String illnessTypeId; // 疾病类别id
	private String illnessTypeName; // 疾病类别名
	/**
	 * Stored exactly as received; no format is enforced here.
	 */
	private String applyTime; // 提问时间
	private String problem; // 问题内容

	public String getServiceLogId() {
		return serviceLogId;
	}

	public void setServiceLogId(String serviceLogId) {
		// Each setter only stores its value; none checks or converts it, and null is accepted.
		this.serviceLogId = serviceLogId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeadImage() {
		return userHeadImage;
	}

	public void setUserHeadImage(String userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	public String getServiceProviderAccount() {
		return serviceProviderAccount;
	}

	public void setServiceProviderAccount(String serviceProviderAccount) {
		this.serviceProviderAccount = serviceProviderAccount;
	}

	public String getServiceProviderName() {
		return serviceProviderName;
	}

	public void setServiceProviderName(String serviceProviderName) {
		this.serviceProviderName = serviceProviderName;
	}

	public String getServiceProviderHeadImage() {
		return serviceProviderHeadImage;
	}

	public void setServiceProviderHeadImage(String serviceProviderHeadImage) {
		this.serviceProviderHeadImage = serviceProviderHeadImage;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public String getEvaluateStatus() {
		return evaluateStatus;
	}

	public void setEvaluateStatus(String evaluateStatus) {
		this.evaluateStatus = evaluateStatus;
	}

	public String getIllnessTypeId() {
		return illnessTypeId;
	}

	public void setIllnessTypeId(String illnessTypeId) {
		this.illnessTypeId = illnessTypeId;
	}

	public String getIllnessTypeName() {
		return illnessTypeName;
	}

	public void setIllnessTypeName(String illnessTypeName) {
		this.illnessTypeName = illnessTypeName;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}
}
