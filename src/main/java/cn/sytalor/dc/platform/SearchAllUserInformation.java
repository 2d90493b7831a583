/*
 * Builds the batch user-profile query and describes its reply. The constructor wraps the
 * comma-joined account string in a private RequstBody held as the request body. The reply maps
 * onto SearchAllUserInformationResponse, whose list holds a UserInformationBean with account,
 * nickname and image path for each user returned. ADDRESS is the servlet path for this request.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：批量查询用户资料，userAccounts为以","连接的账号（不带域名）
 */
public class SearchAllUserInformation extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/searchAllUserInfoServlet";

	private Object body;

	public SearchAllUserInformation(String userAccounts) {
		// The string is stored exactly as passed; nothing here splits, trims or removes duplicate
		// accounts.
		body = new RequstBody(userAccounts);
	}

	private class RequstBody {
		private String userAccounts;

		public RequstBody(String userAccounts) {
			this.userAccounts = userAccounts;
		}
	}

	public static class SearchAllUserInformationResponse extends ResponseBase {
		private List<UserInformationBean> list;

		public List<UserInformationBean> getList() {
			return list;
		}

		public void setList(List<UserInformationBean> list) {
			this.list = list;
		}
	}

	public static class UserInformationBean {
		private String userAccount;
		private String nickName;
		private String imagePath;

		public String getUserAccount() {
			return userAccount;
		}

		public void setUserAccount(String userAccount) {
			this.userAccount = userAccount;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
