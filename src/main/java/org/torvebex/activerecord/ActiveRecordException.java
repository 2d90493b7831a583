/*
 * Checked exception carrying a message and, where a database or reflection call failed, that
 * call's exception as its cause.
 */
package org.torvebex.activerecord;

/**
 * 数据库操作失败（打开数据库、查询、插入、更新、删除）时抛出的受检异常
 */
public class ActiveRecordException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActiveRecordException(String message) {
		super(message);
	}

	public ActiveRecordException(String message, Throwable cause) {
		super(message, cause);
	}
}
