/*
 * A read-only attribute value with a selection status and getters only. The fixed serialVersionUID
 * keeps its serialized form stable when AttributeClass writes it into a parcel.
 */
package cn.sytalor.dc.platform.bean;

import java.io.Serializable;

/**
 * 商品属性的一个取值。status为1表示该商品已选了这个值。
 * Serializable，因为AttributeClass用Parcel.writeList写它的取值列表。
 */
public class AttributeValueClass implements Serializable {
	private static final long serialVersionUID = 1L;
	private String attributeValueId;
	private String attributeValueName;
	private int status;

	public String getAttributeValueId() {
		return attributeValueId;
	}

	public String getAttributeValueName() {
		return attributeValueName;
	}

	public int getStatus() {
		return status;
	}
}
