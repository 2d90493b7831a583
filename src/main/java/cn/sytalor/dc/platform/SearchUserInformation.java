/*
 * Describes the query for the logged-in user's own profile and its reply. The request carries no
 * body, and the reply's obj holds one UserInformationBean. This response type does not extend
 * ResponseBase, unlike the batch lookup, so no result code or reason is mapped here. Every profile
 * field is a String, sex and birthday included, so callers parse them themselves.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：查询当前登录用户的基本信息（按token识别用户，请求体为空）
 */
public class SearchUserInformation extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/searchUserInfoServlet";

	public static class SearchUserInformationResponse {
		private UserInformationBean obj;

		public UserInformationBean getObj() {
			return obj;
		}

		public void setObj(UserInformationBean obj) {
			this.obj = obj;
		}
	}

	/**
	 * This is a separate type from SearchAllUserInformation.UserInformationBean despite the same
	 * name. It adds id, user name, mobile, sex, birthday and more.
	 */
	public static class UserInformationBean {
		private String userId;
		private String userName;
		private String recommendCode;
		private String nickName;
		private String mobile;
		private String sex;
		private String birthday;
		private String sfzh;
		private String imagePath;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getRecommendCode() {
			return recommendCode;
		}

		public void setRecommendCode(String recommendCode) {
			this.recommendCode = recommendCode;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getSfzh() {
			return sfzh;
		}

		public void setSfzh(String sfzh) {
			this.sfzh = sfzh;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
