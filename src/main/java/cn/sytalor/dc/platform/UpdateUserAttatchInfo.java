/*
 * Builds a request to the path in ADDRESS from five doctor profile strings, which the constructor
 * copies into a private RequestBody held in body. No value is checked, so null or empty strings
 * are kept as given.
 */
package cn.sytalor.dc.platform;

public class UpdateUserAttatchInfo extends BaseMessage{
	public static final String ADDRESS = "/hrs/servlet/saveDoctorInfo";
	private RequestBody body;
	public UpdateUserAttatchInfo(String description, String expertArea,
			String hospitalName, String title, String titleText) {
		body = new RequestBody(description, expertArea, hospitalName, title, titleText);
	}

	private class RequestBody {
		private String description;
		private String expertArea;
		private String hospitalName;
		private String title;
		private String titleText;
		public RequestBody(String description, String expertArea,
				String hospitalName, String title, String titleText) {
			super();
			this.description = description;
			this.expertArea = expertArea;
			this.hospitalName = hospitalName;
			this.title = title;
			this.titleText = titleText;
		}
		
	}
}
