/*
 * A read-only disease name and code; the class has getters only, no setters.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 一种疾病：名称和编码（医生擅长疾病、疾病类型列表的元素，JSON字段name、code）。
 */
public class DiseaseBean {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
