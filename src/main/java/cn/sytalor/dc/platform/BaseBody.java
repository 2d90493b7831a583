/*
 * Paging fields that request bodies extend; both are zero when left unset.
 */
package cn.sytalor.dc.platform;

public class BaseBody {

	public int pageNum;
	public int pageSize;
}
