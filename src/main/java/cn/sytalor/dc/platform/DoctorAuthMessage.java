/*
 * Doctor authentication request: the constructor forwards its twelve strings, in the same order,
 * into a private body. AuthenticationResponse reads back a reason and whether sfzh is unique.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：医生认证
 */
public class DoctorAuthMessage extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/docOauthInfoServlet";

	private Object body;

	public DoctorAuthMessage(String sfzPositive, String sfzContrary,
			String sex, String zyType, String name, String sfzh,
			String zyTypeText, String zyzgzPositive, String zyzgzContrary,
			String recommendCode, String docAddressId, String docAddr) {
		// Every argument is a String, so swapping two of them still compiles; the order here must
		// match RequstBody's parameters one for one.
		body = new RequstBody(sfzPositive, sfzContrary, sex, zyType, name,
				sfzh, zyTypeText, zyzgzPositive, zyzgzContrary, recommendCode,
				docAddressId, docAddr);
	}

	/**
	 * Static, so it can be created without an enclosing message instance.
	 */
	public static class AuthenticationResponse {

		private String reason;
		private boolean uniqueSfzh;

		public void setUniqueSfzh(boolean uniqueSfzh) {
			this.uniqueSfzh = uniqueSfzh;
		}

		public boolean isUniqueSfzh() {
			return uniqueSfzh;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public String getReason() {
			return reason;
		}

	}

	private class RequstBody {
		private String sfzPositive;
		private String sfzContrary;
		private String sex;
		private String zyType;// 职业类型
		private String name;
		private String sfzh;
		private String zyTypeText;
		private String zyzgzPositive;// 执业证书
		private String zyzgzContrary;
		private String recommendCode;
		private String docAddressId;
		private String docAddr;

		/**
		 * A plain positional copy: no argument is checked, so null or empty values go into the
		 * body as given.
		 */
		public RequstBody(String sfzPositive, String sfzContrary, String sex,
				String zyType, String name, String sfzh, String zyTypeText,
				String zyzgzPositive, String zyzgzContrary,
				String recommendCode, String docAddressId, String docAddr) {
			super();
			this.sfzPositive = sfzPositive;
			this.sfzContrary = sfzContrary;
			this.sex = sex;
			this.zyType = zyType;
			this.name = name;
			this.sfzh = sfzh;
			this.zyTypeText = zyTypeText;
			this.zyzgzPositive = zyzgzPositive;
			this.zyzgzContrary = zyzgzContrary;
			this.recommendCode = recommendCode;
			this.docAddressId = docAddressId;
			this.docAddr = docAddr;
		}

	}
}
