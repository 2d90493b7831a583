/*
 * Maps plain Java classes onto SQLite tables by reflection, and one class serves both as the
 * reference-counted database handle and as the entity base class. A handle from createInstance
 * wraps an OpenHelper whose onCreate derives each table from getColumnFields. open() must come
 * before find, findByColumn, findColumnByWhere and delete(Class, ...), which all go through
 * openDatabase(). Queried rows come back as new entities that already carry the open Database and
 * their _id, so insert, update and delete work on them directly; entities built by hand need
 * setDatabase first. Column-to-field maps are cached per class in a static map shared by all
 * handles.
 */
package org.torvebex.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 简单的ActiveRecord式ORM。
 * <p>
 * 同一个类有两种用法：
 * <ul>
 * <li>数据库句柄：由 {@link #createInstance} 创建（见 DatabaseProvider），提供 open/close、查询与按条件删除；</li>
 * <li>实体基类：子类的每个非static、非transient字段是一列，setDatabase之后可 insert/update/delete。</li>
 * </ul>
 * 表名为类名、列名为字段名，都转成大写下划线形式：ZztjAlarmInfo → ZZTJ_ALARM_INFO，atTime → AT_TIME。
 * 每张表另有自增行主键 _id（与实体自己的 id 字段即 ID 列无关）。
 * <p>
 * 本类自己的字段都是transient，所以子类实体可以直接由Gson解析，也可以作为Serializable放进Bundle
 * （本类不实现Serializable，反序列化时由无参构造器初始化这些字段）。
 */
public class ActiveRecordBase {

	private static final String TAG = "ActiveRecordBase";

	/** 行主键列名 */
	private static final String ROW_ID = "_id";

	/** 每个实体类的 列名 → 字段 */
	private static final Map<Class<?>, Map<String, Field>> COLUMN_FIELDS = new ConcurrentHashMap<Class<?>, Map<String, Field>>();

	// ---------- 数据库句柄的状态 ----------
	private transient SQLiteOpenHelper mOpenHelper;
	/**
	 * Created by the first open() and dropped by the last close(). Every Database handed to
	 * entities is this object, so entities work only while the open count is above zero.
	 */
	private transient Database mOpenDatabase;
	private transient Thread mOpeningThread;
	/**
	 * Number of open() calls not yet matched by close(); 0 means closed.
	 */
	private transient int mOpenCount;

	// ---------- 实体的状态 ----------
	private transient Database mDatabase;
	/**
	 * Value of the _id column for this entity and the key used by update() and delete(). It is 0
	 * until insert() succeeds or a query selects _id.
	 */
	private transient long mRowId;

	public ActiveRecordBase() {
	}

	/**
	 * 创建数据库句柄。数据库在第一次open时创建，表为entityTypes中每个实体类各一张。
	 */
	public static ActiveRecordBase createInstance(Context context, String databaseName, int databaseVersion,
			Class<?>... entityTypes) {
		ActiveRecordBase arb = new ActiveRecordBase();
		arb.mOpenHelper = new OpenHelper(context, databaseName, databaseVersion, entityTypes);
		return arb;
	}

	// ======================= 数据库句柄 =======================

	/**
	 * 打开数据库。可以多次（也可以在多个线程中）打开，每次open对应一次close，最后一次close才真正关闭。
	 */
	public synchronized void open() throws ActiveRecordException {
		// Only the first of nested opens creates the connection; later ones just raise the count.
		// For example, open, open, close leaves the count at 1 and the connection usable.
		if (mOpenCount == 0) {
			try {
				mOpenDatabase = new Database(mOpenHelper.getWritableDatabase());
			} catch (SQLException e) {
				throw new ActiveRecordException("打开数据库失败", e);
			}
		}
		mOpenCount++;
		// Records the latest opener, even when it is a nested call from another thread.
		mOpeningThread = Thread.currentThread();
	}

	/**
	 * 关闭一次open。open失败后调用（调用者都在finally里关闭）时什么也不做。
	 */
	public synchronized void close() {
		// Extra close calls are ignored, so the count never goes negative.
		if (mOpenCount == 0) {
			return;
		}
		mOpenCount--;
		// Clears the opener only if this thread is the one recorded; a close from another thread
		// leaves it in place.
		if (mOpeningThread == Thread.currentThread()) {
			mOpeningThread = null;
		}
		if (mOpenCount == 0) {
			// Closing the helper closes the underlying SQLiteDatabase, so any Database still held
			// by entities is closed from here on.
			mOpenHelper.close();
			mOpenDatabase = null;
			mOpeningThread = null;
		}
	}

	public synchronized boolean isOpen() {
		return mOpenDatabase != null && mOpenDatabase.getSQLiteDatabase().isOpen();
	}

	/**
	 * 最近一次打开数据库、且尚未关闭的线程（SyncDBQueue据此判断嵌套操作）
	 */
	public synchronized Thread getOpeningThread() {
		return mOpeningThread;
	}

	/**
	 * 当前打开的数据库连接，未打开时为null
	 */
	public synchronized Database getDatabase() {
		return mOpenDatabase;
	}

	public <T extends ActiveRecordBase> List<T> find(Class<T> type, boolean distinct, String whereClause,
			String[] whereArgs, String groupBy, String having, String orderBy, String limit)
			throws ActiveRecordException {
		return query(type, distinct, null, whereClause, whereArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 查出column列等于value的所有行
	 */
	public <T extends ActiveRecordBase> List<T> findByColumn(Class<T> type, String column, String value)
			throws ActiveRecordException {
		// The column name is pasted into the SQL text, while the value is bound as an argument.
		return query(type, false, null, column + " = ?", new String[] { value }, null, null, null, null);
	}

	/**
	 * 只查出columns中的列（"*"为全部列），实体中其余字段保持默认值
	 */
	public <T extends ActiveRecordBase> List<T> findColumnByWhere(boolean distinct, Class<T> type,
			String[] columns, String whereClause, String[] whereArgs, String groupBy, String orderBy,
			String limit) throws ActiveRecordException {
		return query(type, distinct, columns, whereClause, whereArgs, groupBy, null, orderBy, limit);
	}

	/**
	 * 按条件删除，返回删除的行数
	 */
	public <T extends ActiveRecordBase> int delete(Class<T> type, String whereClause, String[] whereArgs)
			throws ActiveRecordException {
		// Requires a prior open(), or openDatabase throws. A null whereClause deletes every row of
		// the table.
		SQLiteDatabase db = openDatabase().getSQLiteDatabase();
		try {
			return db.delete(getTableName(type), whereClause, whereArgs);
		} catch (SQLException e) {
			throw new ActiveRecordException("删除失败: " + getTableName(type), e);
		} catch (IllegalArgumentException e) {
			throw new ActiveRecordException("删除失败: " + getTableName(type), e);
		}
	}

	/**
	 * Reads the connection under the same lock that open and close use; the returned object is
	 * then used outside the lock.
	 */
	private synchronized Database openDatabase() throws ActiveRecordException {
		if (mOpenDatabase == null) {
			throw new ActiveRecordException("数据库未打开");
		}
		return mOpenDatabase;
	}

	private <T extends ActiveRecordBase> List<T> query(Class<T> type, boolean distinct, String[] columns,
			String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit)
			throws ActiveRecordException {
		Database database = openDatabase();
		String table = getTableName(type);
		Map<String, Field> fields = getColumnFields(type);
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			// A null columns array selects every column, which is what find and findByColumn pass.
			c = database.getSQLiteDatabase().query(distinct, table, columns, whereClause, whereArgs, groupBy,
					having, orderBy, limit);
			while (c.moveToNext()) {
				// Needs an accessible no-argument constructor. Otherwise InstantiationException or
				// IllegalAccessException is raised, and both are turned into
				// ActiveRecordException.
				T entity = type.newInstance();
				ActiveRecordBase record = entity;
				record.mDatabase = database;
				for (int i = 0; i < c.getColumnCount(); i++) {
					String column = c.getColumnName(i);
					// The row key goes to mRowId rather than to a field; if _id is not among the
					// selected columns, mRowId stays 0.
					if (ROW_ID.equalsIgnoreCase(column)) {
						record.mRowId = c.getLong(i);
					} else {
						// Cursor names are upper-cased with Locale.US to match the keys made by
						// toUpperSnake. Result columns with no matching field, such as aliases or
						// aggregates, are skipped.
						Field field = fields.get(column.toUpperCase(Locale.US));
						if (field != null) {
							readField(entity, field, c, i);
						}
					}
				}
				result.add(entity);
			}
			return result;
		} catch (SQLException e) {
			throw new ActiveRecordException("查询失败: " + table, e);
		} catch (IllegalArgumentException e) {
			throw new ActiveRecordException("查询失败: " + table, e);
		} catch (InstantiationException e) {
			throw new ActiveRecordException("无法创建实体: " + type.getName(), e);
		} catch (IllegalAccessException e) {
			throw new ActiveRecordException("无法创建实体: " + type.getName(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// ======================= 实体 =======================

	/**
	 * 实体读写所用的数据库连接，通常是 db.getDatabase()
	 */
	public void setDatabase(Database database) {
		mDatabase = database;
	}

	/**
	 * 插入一行，返回行主键，插入失败时为-1
	 */
	public long insert() throws ActiveRecordException {
		SQLiteDatabase db = entityDatabase();
		// SQLiteDatabase.insert reports failure as -1 instead of throwing, so mRowId keeps its
		// previous value in that case.
		long rowId = db.insert(getTableName(getClass()), null, toContentValues());
		if (rowId != -1) {
			mRowId = rowId;
		}
		return rowId;
	}

	/**
	 * 按行主键把所有字段写回，返回更新的行数
	 */
	public int update() throws ActiveRecordException {
		SQLiteDatabase db = entityDatabase();
		try {
			// Writes every column, not just the changed ones, to the row whose _id equals mRowId.
			return db.update(getTableName(getClass()), toContentValues(), ROW_ID + " = ?",
					new String[] { String.valueOf(mRowId) });
		} catch (SQLException e) {
			throw new ActiveRecordException("更新失败: " + getTableName(getClass()), e);
		}
	}

	/**
	 * 按行主键删除本行，删除了一行时返回true
	 */
	public boolean delete() throws ActiveRecordException {
		SQLiteDatabase db = entityDatabase();
		try {
			return db.delete(getTableName(getClass()), ROW_ID + " = ?",
					new String[] { String.valueOf(mRowId) }) > 0;
		} catch (SQLException e) {
			throw new ActiveRecordException("删除失败: " + getTableName(getClass()), e);
		}
	}

	private SQLiteDatabase entityDatabase() throws ActiveRecordException {
		if (mDatabase == null) {
			throw new ActiveRecordException("实体未设置数据库: " + getClass().getName());
		}
		return mDatabase.getSQLiteDatabase();
	}

	private ContentValues toContentValues() throws ActiveRecordException {
		ContentValues values = new ContentValues();
		// Iterates in the same column order that getColumnFields gives to CREATE TABLE.
		for (Map.Entry<String, Field> entry : getColumnFields(getClass()).entrySet()) {
			Object value;
			try {
				value = entry.getValue().get(this);
			} catch (IllegalAccessException e) {
				throw new ActiveRecordException("无法读取字段: " + entry.getValue().getName(), e);
			}
			String column = entry.getKey();
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0, matching the INTEGER column type and readField's
				// non-zero test.
				values.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Long) {
				values.put(column, ((Number) value).longValue());
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else {
				// Any other type, for example float or an enum, is stored as its toString text.
				// readField does not set such fields, so they keep their defaults when loaded.
				values.put(column, value.toString());
			}
		}
		return values;
	}

	private static void readField(Object entity, Field field, Cursor c, int index) throws IllegalAccessException {
		Class<?> t = field.getType();
		// Only boxed fields use this null check; a primitive field receives whatever the cursor
		// getter returns for NULL. A field of a type not listed below is left untouched.
		boolean isNull = c.isNull(index);
		if (t == String.class) {
			field.set(entity, c.getString(index));
		} else if (t == int.class) {
			field.setInt(entity, c.getInt(index));
		} else if (t == Integer.class) {
			field.set(entity, isNull ? null : Integer.valueOf(c.getInt(index)));
		} else if (t == long.class) {
			field.setLong(entity, c.getLong(index));
		} else if (t == Long.class) {
			field.set(entity, isNull ? null : Long.valueOf(c.getLong(index)));
		} else if (t == double.class) {
			field.setDouble(entity, c.getDouble(index));
		} else if (t == Double.class) {
			field.set(entity, isNull ? null : Double.valueOf(c.getDouble(index)));
		} else if (t == boolean.class) {
			field.setBoolean(entity, c.getInt(index) != 0);
		} else if (t == Boolean.class) {
			field.set(entity, isNull ? null : Boolean.valueOf(c.getInt(index) != 0));
		}
	}

	// ======================= 表结构 =======================

	/**
	 * 类名转成表名：UserDetailInfo → USER_DETAIL_INFO
	 */
	static String getTableName(Class<?> type) {
		return toUpperSnake(type.getSimpleName());
	}

	/**
	 * 实体类（含其父类，直到ActiveRecordBase为止）的非static、非transient字段，按 列名 → 字段
	 */
	static Map<String, Field> getColumnFields(Class<?> type) {
		Map<String, Field> fields = COLUMN_FIELDS.get(type);
		if (fields == null) {
			fields = new LinkedHashMap<String, Field>();
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			// Collects the class and its superclasses, up to but not including ActiveRecordBase.
			// Inserting at the front puts the topmost class first, so parent columns come first in
			// the table.
			for (Class<?> k = type; k != null && k != ActiveRecordBase.class; k = k.getSuperclass()) {
				hierarchy.add(0, k);
			}
			for (Class<?> k : hierarchy) {
				for (Field field : k.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Static, transient and synthetic fields are skipped. This is why the base
					// class's own state, which is all transient, never becomes a column.
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
						continue;
					}
					field.setAccessible(true);
					// Two fields whose names map to the same column, for example in a parent and a
					// subclass, share one entry: the subclass field replaces the earlier one but
					// keeps its position.
					fields.put(toUpperSnake(field.getName()), field);
				}
			}
			// Threads that miss the cache at the same time each build an equal map, and the last
			// put wins.
			COLUMN_FIELDS.put(type, fields);
		}
		return fields;
	}

	private static String toUpperSnake(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// Inserts an underscore only where an uppercase letter follows a non-uppercase one, so
			// runs of capitals stay together: userID becomes USER_ID and URLPath becomes URLPATH.
			if (Character.isUpperCase(ch) && i > 0 && !Character.isUpperCase(name.charAt(i - 1))) {
				sb.append('_');
			}
			sb.append(Character.toUpperCase(ch));
		}
		return sb.toString();
	}

	/**
	 * Integers and booleans become INTEGER, doubles become REAL, and everything else TEXT,
	 * matching how toContentValues stores them.
	 */
	private static String getColumnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	/**
	 * 为每个实体类建一张表
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		private final Class<?>[] mEntityTypes;

		OpenHelper(Context context, String name, int version, Class<?>[] entityTypes) {
			super(context, name, null, version);
			mEntityTypes = entityTypes;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (Class<?> type : mEntityTypes) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
				// For fields long id and String atTime, this produces (_id INTEGER PRIMARY KEY
				// AUTOINCREMENT, ID INTEGER, AT_TIME TEXT).
				sql.append(getTableName(type)).append(" (").append(ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Map.Entry<String, Field> entry : getColumnFields(type).entrySet()) {
					sql.append(", ").append(entry.getKey()).append(' ').append(getColumnType(entry.getValue().getType()));
				}
				sql.append(")");
				Log.i(TAG, sql.toString());
				db.execSQL(sql.toString());
			}
		}

		/**
		 * 版本变化时重建所有表，原有数据丢弃
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (Class<?> type : mEntityTypes) {
				// Drops only the tables of the entity classes currently listed, then recreates
				// them, discarding their rows.
				db.execSQL("DROP TABLE IF EXISTS " + getTableName(type));
			}
			onCreate(db);
		}
	}
}
