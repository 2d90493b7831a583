/*
 * Plain holder for a medical record the user uploaded: hospital, date, type and diagnosis as
 * strings, plus image attachments, each with a thumbnail and a full-size address.
 */
package cn.sytalor.dc.platform.bean;

import java.util.List;

/**
 * 用户自己上传的病历详情（带附件图片）
 */
public class UserBlInfoFromUserBean {
	private String hospitalName;
	/**
	 * Kept as a string; nothing here parses or checks its format.
	 */
	private String operDate;
	private String typeName;
	private String diagName;
	/**
	 * Null until setAttachList runs; the setter stores the list it receives, not a copy.
	 */
	private List<Attach> attachList;

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDiagName() {
		return diagName;
	}

	public void setDiagName(String diagName) {
		this.diagName = diagName;
	}

	public List<Attach> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<Attach> attachList) {
		this.attachList = attachList;
	}

	/**
	 * 附件：缩略图地址和原图地址
	 */
	public static class Attach {
		/**
		 * Thumbnail address for previews; attchPath holds the full image.
		 */
		private String thumPath;
		private String attchPath;

		public String getThumPath() {
			return thumPath;
		}

		public void setThumPath(String thumPath) {
			this.thumPath = thumPath;
		}

		public String getAttchPath() {
			return attchPath;
		}

		public void setAttchPath(String attchPath) {
			this.attchPath = attchPath;
		}
	}
}
