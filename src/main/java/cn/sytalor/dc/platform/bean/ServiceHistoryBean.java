/*
 * Holds one service record: who asked, which doctor and provider, its status and rating, its
 * times, and the latest chat entry. It is a plain set of private fields with a getter and setter
 * for each and no logic, so nothing checks ranges or formats.
 */
package cn.sytalor.dc.platform.bean;

public class ServiceHistoryBean {
	/**
	 * serviceLogId and serviceLogType are kept as strings exactly as set, with no format enforced.
	 */
	private String serviceLogId;
	private String serviceLogType;
	private String userAccount; // 人人通账号
	/**
	 * hsId is a string, while hsType next to it is an int that stays 0 until set.
	 */
	private String hsId; 
	private int hsType; // 1--小管家服务
	private String hsDoctorName; // 家庭医生（当前选择的医生）昵称
	private String hsDoctorHeadImage; // 家庭医生（当前选择的医生）头像
	private String hsDeptName; // 家庭医生（当前选择的医生）科室
	
	private String serviceProviderAccount; // 小管家账号（当前登陆账号--dcAccount）
	/**
	 * Both status fields are ints that start at 0. For evaluateStatus, 0 already reads as not
	 * evaluated. For serviceStatus, 0 lies outside the listed 1 to 3, so a record whose status was
	 * never set shows 0.
	 */
	private int serviceStatus; // 服务状态<br>1--未开始<br>2--服务中<br>3--已完成
	private int evaluateStatus; // 0--未评价<br>1--已评价
	private String evaluationContent; // 评价内容
	private String evaluationTime; // 评价日期
	/**
	 * The star rating is a String, not a number, so a caller must parse it before any comparison
	 * or arithmetic.
	 */
	private String evaluationStar; // 评价星级
	/**
	 * All time fields here are strings in whatever format was set. Nothing here orders or compares
	 * them.
	 */
	private String applyTime; // 申请时间
	private String serviceStartTime; // 服务开始时间
	private String serviceEndTime; // 服务结束时间
	
	/**
	 * These four fields describe only the most recent chat entry. Each setter changes one field,
	 * so recording a new last entry means calling all four.
	 */
	private String lastChatlogAccount; // 最近通话记录发送人账号
	private String lastChatlogTime; // 最近通话记录创建时间
	private String lastChatlogContent ; // 最近通话记录内容
	private String lastChatlogType; // 最近通话记录类型
	
	private String userName; // 用户姓名
	private String userHeadImage; // 用户头像，在聊天界面左侧小头像
	private String serviceProviderName; // 小管家昵称（当前登陆账号的昵称--dcName）
	/**
	 * Free text, unlike the int hsType.
	 */
	private String problem;	//服务类型
	
	public String getServiceLogId() {
		return serviceLogId;
	}
	public void setServiceLogId(String serviceLogId) {
		this.serviceLogId = serviceLogId;
	}
	public String getServiceLogType() {
		return serviceLogType;
	}
	public void setServiceLogType(String serviceLogType) {
		this.serviceLogType = serviceLogType;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public String getHsId() {
		return hsId;
	}
	public void setHsId(String hsId) {
		this.hsId = hsId;
	}
	public int getHsType() {
		return hsType;
	}
	/**
	 * Accepts any int, though only 1 is described in the field's comment.
	 */
	public void setHsType(int hsType) {
		this.hsType = hsType;
	}
	public String getHsDoctorName() {
		return hsDoctorName;
	}
	public void setHsDoctorName(String hsDoctorName) {
		this.hsDoctorName = hsDoctorName;
	}
	public String getHsDoctorHeadImage() {
		return hsDoctorHeadImage;
	}
	public void setHsDoctorHeadImage(String hsDoctorHeadImage) {
		this.hsDoctorHeadImage = hsDoctorHeadImage;
	}
	public String getHsDeptName() {
		return hsDeptName;
	}
	public void setHsDeptName(String hsDeptName) {
		this.hsDeptName = hsDeptName;
	}
	public String getServiceProviderAccount() {
		return serviceProviderAccount;
	}
	public void setServiceProviderAccount(String serviceProviderAccount) {
		this.serviceProviderAccount = serviceProviderAccount;
	}
	public int getServiceStatus() {
		return serviceStatus;
	}
	/**
	 * Accepts any int, including values outside 1 to 3.
	 */
	public void setServiceStatus(int serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
	public int getEvaluateStatus() {
		return evaluateStatus;
	}
	public void setEvaluateStatus(int evaluateStatus) {
		this.evaluateStatus = evaluateStatus;
	}
	public String getEvaluationContent() {
		return evaluationContent;
	}
	public void setEvaluationContent(String evaluationContent) {
		this.evaluationContent = evaluationContent;
	}
	public String getEvaluationTime() {
		return evaluationTime;
	}
	public void setEvaluationTime(String evaluationTime) {
		this.evaluationTime = evaluationTime;
	}
	public String getEvaluationStar() {
		return evaluationStar;
	}
	public void setEvaluationStar(String evaluationStar) {
		this.evaluationStar = evaluationStar;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getServiceStartTime() {
		return serviceStartTime;
	}
	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}
	public String getServiceEndTime() {
		return serviceEndTime;
	}
	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}
	public String getLastChatlogAccount() {
		return lastChatlogAccount;
	}
	public void setLastChatlogAccount(String lastChatlogAccount) {
		this.lastChatlogAccount = lastChatlogAccount;
	}
	public String getLastChatlogTime() {
		return lastChatlogTime;
	}
	public void setLastChatlogTime(String lastChatlogTime) {
		this.lastChatlogTime = lastChatlogTime;
	}
	public String getLastChatlogContent() {
		return lastChatlogContent;
	}
	public void setLastChatlogContent(String lastChatlogContent) {
		this.lastChatlogContent = lastChatlogContent;
	}
	public String getLastChatlogType() {
		return lastChatlogType;
	}
	public void setLastChatlogType(String lastChatlogType) {
		this.lastChatlogType = lastChatlogType;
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
	public String getServiceProviderName() {
		return serviceProviderName;
	}
	public void setServiceProviderName(String serviceProviderName) {
		this.serviceProviderName = serviceProviderName;
	}
	public String getProblem() {
		return problem;
	}
	public void setProblem(String problem) {
		this.problem = problem;
	}
	
	
	
}
