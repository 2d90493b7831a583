/*
 * Requests the attribute list for one category. The constructor wraps the category id in a
 * RequstBody stored in body, and AttributeListResponse holds the returned AttributeClass list.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.AttributeClass;

import java.util.List;

//查询出所有类型
public class GetAttributeList extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/getAttributeList";

	private class RequstBody {
		private String categoryId;

		public RequstBody(String categoryId) {
			this.categoryId = categoryId;
		}
	}

	/**
	 * Does not extend ResponseBase, so it carries only the attribute list.
	 */
	public static class AttributeListResponse {
		private List<AttributeClass> attributesAllList;

		public List<AttributeClass> getAttributesAllList() {
			return attributesAllList;
		}

		public void setAttributesAllList(
				List<AttributeClass> attributesAllList) {
			this.attributesAllList = attributesAllList;
		}
	}

	/**
	 * Typed as Object, but only the constructor assigns it, always with a RequstBody.
	 */
	private Object body;

	public GetAttributeList(String categoryId) {

		body = new RequstBody(categoryId);
	}

}
