/*
 * Thin wrapper that forwards transaction calls and raw SQL straight to an open SQLiteDatabase. Its
 * getter is package-private, so only this package reaches the connection itself.
 */
package org.torvebex.activerecord;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 已打开的数据库连接：事务、原始SQL，以及实体读写所用的SQLiteDatabase
 */
public class Database {

	private final SQLiteDatabase mDatabase;

	Database(SQLiteDatabase database) {
		mDatabase = database;
	}

	SQLiteDatabase getSQLiteDatabase() {
		return mDatabase;
	}

	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}

	/**
	 * 执行一条不返回结果的SQL语句
	 */
	public void execute(String sql) {
		mDatabase.execSQL(sql);
	}

	/**
	 * 执行一条查询语句，返回结果游标
	 */
	public Cursor rawQuery(String sql) {
		// Passes no bind arguments, so any values must already be written into sql; the caller
		// closes the cursor.
		return mDatabase.rawQuery(sql, null);
	}
}
