/*
 * Public fields only, read and written directly by callers.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 意见反馈的请求内容：用户id，性别，年龄段，反馈内容。
 * 未注册时sex、age不填（为null，不发给服务器）。
 */
public class SendAdviceData {
	public String userId;
	public String sex;
	public String age;
	public String msg;
}
