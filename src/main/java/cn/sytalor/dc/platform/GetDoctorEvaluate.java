/*
 * Requests doctors' overall evaluations with a body that has no fields. Each doctorEvaluateBean in
 * the response gives one doctor's account, name, picture URL and satisfaction, plus five grade
 * buckets from great down to soBad. Every bucket is a separate class with the same two fields: a
 * String grade and an int evaluateGradeNumber. The five classes share no common supertype here, so
 * code that combines them, such as summing the counts, must call each bucket's getter separately.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 医生综合评分查询
 * 
 */
public class GetDoctorEvaluate extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/getDoctorEvaluate";

	/**
	 * Has no fields, so the request adds no parameters of its own.
	 */
	private class RequstBody {
	}

	/**
	 * Typed as Object and filled when the field is declared, since the constructor takes no
	 * arguments.
	 */
	private Object body = new RequstBody();

	/**
	 * A non-static public inner class, so instances need an enclosing GetDoctorEvaluate.
	 * doctorEvaluateResultList holds one doctorEvaluateBean per doctor.
	 */
	public class DoctorEvaluateInfoResponse {
		private List<doctorEvaluateBean> doctorEvaluateResultList;

		public List<doctorEvaluateBean> getDoctorEvaluateResultList() {
			return doctorEvaluateResultList;
		}

		public void setDoctorEvaluateResultList(
				List<doctorEvaluateBean> doctorEvaluateResultList) {
			this.doctorEvaluateResultList = doctorEvaluateResultList;
		}
	}

	/**
	 * One doctor's summary. satisfaction is a String with no parsing here, and each grade field
	 * holds its own bucket object, which stays null until its setter is called.
	 */
	public static class doctorEvaluateBean {
		private String doctorAccount;
		private String doctorName;
		private String doctorPicUrl;
		private GeneralBeanGrade general;
		private GoodBeanGrade good;
		private GreatBeanGrade great;
		private NotGoodBeanGrade notGood;
		private String satisfaction;
		private SoBadBeanGrade soBad;

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		public String getDoctorAccount() {
			return doctorAccount;
		}

		public void setDoctorAccount(String doctorAccount) {
			this.doctorAccount = doctorAccount;
		}

		public GreatBeanGrade getGreat() {
			return great;
		}

		public void setGreat(GreatBeanGrade great) {
			this.great = great;
		}

		public GoodBeanGrade getGood() {
			return good;
		}

		public void setGood(GoodBeanGrade good) {
			this.good = good;
		}

		public GeneralBeanGrade getGeneral() {
			return general;
		}

		public void setGeneral(GeneralBeanGrade general) {
			this.general = general;
		}

		public NotGoodBeanGrade getNotGood() {
			return notGood;
		}

		public void setNotGood(NotGoodBeanGrade notGood) {
			this.notGood = notGood;
		}

		public SoBadBeanGrade getSoBad() {
			return soBad;
		}

		public void setSoBad(SoBadBeanGrade soBad) {
			this.soBad = soBad;
		}

		public String getSatisfaction() {
			return satisfaction;
		}

		public void setSatisfaction(String satisfaction) {
			this.satisfaction = satisfaction;
		}

		public String getDoctorPicUrl() {
			return doctorPicUrl;
		}

		public void setDoctorPicUrl(String doctorPicUrl) {
			this.doctorPicUrl = doctorPicUrl;
		}
	}

	/**
	 * Bucket for the great grade. evaluateGradeNumber is an int, so it reads 0 if never set, while
	 * evaluateGrade reads null.
	 */
	public static class GreatBeanGrade {
		private String evaluateGrade;
		private int evaluateGradeNumber;

		public String getEvaluateGrade() {
			return evaluateGrade;
		}

		public void setEvaluateGrade(String evaluateGrade) {
			this.evaluateGrade = evaluateGrade;
		}

		public int getEvaluateGradeNumber() {
			return evaluateGradeNumber;
		}

		public void setEvaluateGradeNumber(int evaluateGradeNumber) {
			this.evaluateGradeNumber = evaluateGradeNumber;
		}

	}

	/**
	 * Same two fields as GreatBeanGrade, used for the good bucket.
	 */
	public static class GoodBeanGrade {
		private String evaluateGrade;
		private int evaluateGradeNumber;

		public String getEvaluateGrade() {
			return evaluateGrade;
		}

		public void setEvaluateGrade(String evaluateGrade) {
			this.evaluateGrade = evaluateGrade;
		}

		public int getEvaluateGradeNumber() {
			return evaluateGradeNumber;
		}

		public void setEvaluateGradeNumber(int evaluateGradeNumber) {
			this.evaluateGradeNumber = evaluateGradeNumber;
		}
	}

	/**
	 * Same two fields again, used for the general bucket.
	 */
	public static class GeneralBeanGrade {
		private String evaluateGrade;
		private int evaluateGradeNumber;

		public String getEvaluateGrade() {
			return evaluateGrade;
		}

		public void setEvaluateGrade(String evaluateGrade) {
			this.evaluateGrade = evaluateGrade;
		}

		public int getEvaluateGradeNumber() {
			return evaluateGradeNumber;
		}

		public void setEvaluateGradeNumber(int evaluateGradeNumber) {
			this.evaluateGradeNumber = evaluateGradeNumber;
		}
	}

	/**
	 * Same two fields, used for the notGood bucket.
	 */
	public static class NotGoodBeanGrade {
		private String evaluateGrade;
		private int evaluateGradeNumber;

		public String getEvaluateGrade() {
			return evaluateGrade;
		}

		public void setEvaluateGrade(String evaluateGrade) {
			this.evaluateGrade = evaluateGrade;
		}

		public int getEvaluateGradeNumber() {
			return evaluateGradeNumber;
		}

		public void setEvaluateGradeNumber(int evaluateGradeNumber) {
			this.evaluateGradeNumber = evaluateGradeNumber;
		}
	}

	/**
	 * Same two fields, used for the soBad bucket, the lowest of the five.
	 */
	public static class SoBadBeanGrade {
		private String evaluateGrade;
		private int evaluateGradeNumber;

		public String getEvaluateGrade() {
			return evaluateGrade;
		}

		public void setEvaluateGrade(String evaluateGrade) {
			this.evaluateGrade = evaluateGrade;
		}

		public int getEvaluateGradeNumber() {
			return evaluateGradeNumber;
		}

		public void setEvaluateGradeNumber(int evaluateGradeNumber) {
			this.evaluateGradeNumber = evaluateGradeNumber;
		}
	}
}
