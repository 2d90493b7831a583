/*
 * Fetches the doctor team's member list. No body is declared, and the reply wraps a list of
 * DoctorGroupListBean with one entry per member, every field kept as plain text.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：获取医生团队成员列表，请求体为空
 */
public class GetDoctorGroupList extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/getDoctorGroupList";

	/**
	 * Nothing here defaults the list to empty, so a reply without it leaves the field null; check
	 * before iterating.
	 */
	public static class GetDoctorGroupListResponse {
		private List<DoctorGroupListBean> list;

		public List<DoctorGroupListBean> getList() {
			return list;
		}

		public void setList(List<DoctorGroupListBean> list) {
			this.list = list;
		}
	}

	/**
	 * account和name不能为null：调用方直接trim()
	 */
	public static class DoctorGroupListBean {
		private String account;
		private String picUrl;
		private String name;
		private String phone;
		/**
		 * Gender is free text here. OperateDoctorGroup sends it as "1" for male and "0" for
		 * female, so compare against those strings.
		 */
		private String gender;
		private String code;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
