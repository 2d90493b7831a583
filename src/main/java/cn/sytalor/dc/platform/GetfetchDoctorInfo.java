/*
 * Fetches the current doctor's extra profile. No body is declared, and the reply wraps one
 * UserAttatchInfo in data. Practice type and title each come as two fields, a value and a matching
 * Text field.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：获取当前医生的附加信息（简介、擅长、医院、科室、执业类型、职称），请求体为空
 */
public class GetfetchDoctorInfo extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/fetchDoctorInfo";

	public static class GetUserAttatchInfoResponse {
		/**
		 * Nothing sets a default, so data stays null when the reply lacks it; check before reading
		 * fields.
		 */
		private UserAttatchInfo data;

		public UserAttatchInfo getData() {
			return data;
		}

		public void setData(UserAttatchInfo data) {
			this.data = data;
		}
	}

	public static class UserAttatchInfo {
		private String description;
		private String expertArea;
		private String hospitalName;
		private String deptName;
		/**
		 * zyType and zyTypeText are separate fields, and setting one does not update the other.
		 */
		private String zyType;
		private String zyTypeText;
		/**
		 * Likewise, title and titleText are independent fields, each set and read on its own.
		 */
		private String title;
		private String titleText;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getExpertArea() {
			return expertArea;
		}

		public void setExpertArea(String expertArea) {
			this.expertArea = expertArea;
		}

		public String getHospitalName() {
			return hospitalName;
		}

		public void setHospitalName(String hospitalName) {
			this.hospitalName = hospitalName;
		}

		public String getDeptName() {
			return deptName;
		}

		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}

		public String getZyType() {
			return zyType;
		}

		public void setZyType(String zyType) {
			this.zyType = zyType;
		}

		public String getZyTypeText() {
			return zyTypeText;
		}

		public void setZyTypeText(String zyTypeText) {
			this.zyTypeText = zyTypeText;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitleText() {
			return titleText;
		}

		public void setTitleText(String titleText) {
			this.titleText = titleText;
		}
	}
}
