/*
 * Builds a user update request for the path in ADDRESS from seven strings. The values sit two
 * levels down: body holds a RequestObj, whose obj field holds the RequestBody with the real
 * fields. So birthday is reached through body, then obj, then birthday.
 */
package cn.sytalor.dc.platform;

public class UpdateUserInfo extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/updateUserInfoServlet";

	private Object body;

	public UpdateUserInfo(String birthday, String sex, String userName, String nickName,
			String imagePath, String email, String sfzh) {
		body = new RequestObj(birthday, sex, userName, nickName, imagePath, email, sfzh);
	}
	
	/**
	 * Adds only the obj level and has no other field.
	 */
	private class RequestObj {
		private Object obj;

		public RequestObj(String birthday, String sex, String userName, String nickName,
				String imagePath, String email, String sfzh) {
			obj = new RequestBody(birthday, sex, userName, nickName, imagePath, email, sfzh);
		}
		
	}
	
	private class RequestBody {
		String birthday;
		String sex;
		String userName;
		String nickName;
		String imagePath;
		String email;
		String sfzh;

		public RequestBody(String birthday, String sex, String userName, String nickName,
				String imagePath, String email, String sfzh) {
			super();
			this.birthday = birthday;
			this.sex = sex;
			this.userName = userName;
			this.nickName = nickName;
			this.imagePath = imagePath;
			this.email = email;
			this.sfzh = sfzh;
		}
		
	}
}
