/*
 * Holds the total match count and one page of rows, set through setters only.
 */
package cn.sytalor.dc.util;

import java.util.List;

/**
 * 分页查询的结果：符合条件的总行数和当前页的数据
 */
public class PageInfo {

	/**符合条件的总行数*/
	private int count;
	/**当前页的数据*/
	private List<?> dates;

	public void setCount(int count) {
		this.count = count;
	}

	public void setDates(List<?> dates) {
		this.dates = dates;
	}
}
