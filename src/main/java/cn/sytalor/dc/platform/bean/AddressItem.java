/*
 * A plain code-and-name pair for one region, with a fixed serialVersionUID so its Java-serialized
 * form stays readable while the class keeps the same shape.
 */
package cn.sytalor.dc.platform.bean;

import java.io.Serializable;

/**
 * 一个地区（省、市、区县或街道）：地区代码和名称。
 * Serializable，因为AddressData用Parcel.writeValue/writeList写它；也随服务信息以JSON发给服务器。
 */
public class AddressItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
