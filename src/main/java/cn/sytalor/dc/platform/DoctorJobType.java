/*
 * Message with no request body that fetches doctor practice types, each with its list of
 * professional titles. The response wraps a list of DoctorType, and each DoctorType holds its
 * ClinicType list.
 */
package cn.sytalor.dc.platform;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：获取医生执业类型及各类型下的职称列表，请求体为空。
 * 列表由FileCache缓存（key "DoctorJobType"），所以DoctorType和ClinicType都是Serializable。
 */
public class DoctorJobType extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchZyTypeObjecList";

	public static class DoctorTypesResponse {
		private List<DoctorType> list;

		public List<DoctorType> getList() {
			return list;
		}

		public void setList(List<DoctorType> list) {
			this.list = list;
		}
	}

	/**
	 * 执业类型：value为类型代码（"0"表示自填），name为显示名，titles为该类型的职称
	 */
	public static class DoctorType implements Serializable {
		/**
		 * A fixed serialVersionUID lets previously serialized instances deserialize while the
		 * class's fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		private String value;
		private String name;
		/**
		 * Every element must be serializable for a serialized DoctorType to include its titles,
		 * which is why ClinicType implements Serializable too.
		 */
		private List<ClinicType> titles;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<ClinicType> getTitles() {
			return titles;
		}

		public void setTitles(List<ClinicType> titles) {
			this.titles = titles;
		}
	}

	/**
	 * 职称：value为职称代码，name为显示名
	 */
	public static class ClinicType implements Serializable {
		/**
		 * Same fixed version id as DoctorType, for the same reason.
		 */
		private static final long serialVersionUID = 1L;
		private String value;
		private String name;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
