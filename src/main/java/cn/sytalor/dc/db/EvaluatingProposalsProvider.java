/*
 * Serves one SQLite message table through an Android ContentProvider, accepting two URI shapes:
 * the whole table, and the table followed by a numeric row id. onCreate builds the
 * ChatDatabaseHelper that every other method opens databases through, so it has to run before any
 * query or write. Delete, update and query pass the caller's filter through ChatDatabaseHelper
 * build methods first. Insert stamps the current user account and checks for required columns.
 * Writes report changes through notifyChange, which throttles resolver notifications on
 * CONTENT_URI using a shared Handler and the last_notify timestamp.
 */
package cn.sytalor.dc.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.helper.ChatDatabaseHelper;
import cn.sytalor.dc.util.MyLog;

import java.util.ArrayList;

public class EvaluatingProposalsProvider extends ContentProvider {

	public static final String AUTHORITY = "cn.sytalor.dc.evaluatingProposalsMessages";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + EvaluatingProposalsMessageConstants.TABLE_NAME);

	private static final UriMatcher URI_MATCHER;
	/**
	 * UriMatcher match codes: 1 is the whole table and 2 is a single row.
	 */
	private static final int EVALUATING_PROPOSALS_MESSAGES = 1;
	private static final int EVALUATING_PROPOSALS_MESSAGE_ID = 2;

	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Notifies on CONTENT_URI with no observer excluded, even when only one row URI changed.
	 */
	private Runnable mNotifyChange = new Runnable() {
		@Override
		public void run() {
			getContext().getContentResolver()
					.notifyChange(CONTENT_URI, null);
		}
	};
	/**
	 * Created without a Looper argument, so it posts to the Looper of the thread that constructs
	 * the provider.
	 */
	private Handler mNotifyHandler = new Handler();

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		URI_MATCHER.addURI(AUTHORITY,
				EvaluatingProposalsMessageConstants.TABLE_NAME,
				EVALUATING_PROPOSALS_MESSAGES);
		// The "#" wildcard accepts only a numeric segment. For example,
		// .../evaluatingProposals_messages/7 matches code 2, while
		// .../evaluatingProposals_messages/abc gives NO_MATCH and the calling method throws.
		URI_MATCHER.addURI(AUTHORITY,
				EvaluatingProposalsMessageConstants.TABLE_NAME + "/#",
				EVALUATING_PROPOSALS_MESSAGE_ID);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

		int count = 0;
		// The where text and whereArgs were already rewritten by ChatDatabaseHelper above, so both
		// branches work on the rewritten filter.
		switch (URI_MATCHER.match(url)) {
		case EVALUATING_PROPOSALS_MESSAGES: {
			count = db.delete(
					EvaluatingProposalsMessageConstants.TABLE_NAME, where,
					whereArgs);
			break;
		}
		case EVALUATING_PROPOSALS_MESSAGE_ID: {
			// Segment 0 is the table name and segment 1 is the id. With id 7 and caller filter
			// "x=?", the clause becomes "_id=7 AND (x=?)", and the whereArgs still line up with
			// the "?" in the filter.
			String segment = url.getPathSegments().get(1);
			if (TextUtils.isEmpty(where)) {
				where = EvaluatingProposalsMessageConstants._ID + "="
						+ segment;
			} else {
				where = EvaluatingProposalsMessageConstants._ID + "=" + segment
						+ " AND (" + where + ")";
			}
			count = db.delete(
					EvaluatingProposalsMessageConstants.TABLE_NAME, where,
					whereArgs);
			break;
		}
		default: {
			throw new IllegalArgumentException("Cannot delete from URL: "
					+ url);
		}
		}

		// Runs even when count is 0, unlike update.
		notifyChange();

		return count;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Only the table URI is accepted, so an item URI such as .../7 throws here.
		if (URI_MATCHER.match(url) != EVALUATING_PROPOSALS_MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		// Copies the caller's values so the USER_ID stamp below does not change the caller's
		// object; null input starts from an empty set.
		ContentValues values = null;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Any USER_ID the caller supplied is overwritten with the application's account, which
		// also means the USER_ID requirement below is always met.
		values.put(EvaluatingProposalsMessageConstants.USER_ID,
				DoctorClientApplication.getInstance().getUserAccount());

		ArrayList<String> requiredColumns = EvaluatingProposalsMessageConstants
				.getRequiredColumns();

		// Throws on the first missing required column, before any database is opened.
		for (String colName : requiredColumns) {
			if (values.containsKey(colName) == false) {

				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = 0;
		// USER_DATE is the null-column hack SQLite uses when values is empty. Here that never
		// happens, because USER_ID has just been put.
		rowId = db.insert(EvaluatingProposalsMessageConstants.TABLE_NAME,
				EvaluatingProposalsMessageConstants.USER_DATE, values);

		// SQLiteDatabase.insert returns -1 on failure, so any non-negative id counts as success.
		if (rowId >= 0) {
			Uri noteUri = ContentUris.withAppendedId(
					CONTENT_URI, rowId);
			notifyChange();
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new ChatDatabaseHelper(getContext());
		// Returning true reports the provider as loaded; the database itself is opened lazily by
		// the get*Database calls.
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		// Only the selection text goes through the helper; selectionArgs are passed on unchanged.
		selection = ChatDatabaseHelper.buildSelection(selection);
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		int match = URI_MATCHER.match(url);
		switch (match) {
		case EVALUATING_PROPOSALS_MESSAGES: {
			qBuilder.setTables(EvaluatingProposalsMessageConstants.TABLE_NAME);
			break;
		}
		case EVALUATING_PROPOSALS_MESSAGE_ID: {
			qBuilder.setTables(EvaluatingProposalsMessageConstants.TABLE_NAME);
			// SQLiteQueryBuilder ANDs this "_id=<segment>" clause with the caller's selection, so
			// a row query can still be narrowed further.
			qBuilder.appendWhere(EvaluatingProposalsMessageConstants._ID
					+ "=");

			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy;
		// A null or empty order falls back to "_id DESC", which lists the newest rows first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = EvaluatingProposalsMessageConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				null, null, orderBy);

		if (ret == null) {
			MyLog.info(getClass().getName(),
					"SystemMessgeProvider.query: failed");
		} else {
			// The cursor watches the URI it was queried with, while notifyChange always fires on
			// CONTENT_URI.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {

		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

		int count = 0;
		long rowId = 0;
		
		int match = URI_MATCHER.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (match) {
		case EVALUATING_PROPOSALS_MESSAGES: {
			count = db.update(
					EvaluatingProposalsMessageConstants.TABLE_NAME, values,
					where, whereArgs);
			break;
		}
		// A row update ignores the caller's where and whereArgs and filters by the id alone.
		case EVALUATING_PROPOSALS_MESSAGE_ID: {
			String segment = url.getPathSegments().get(1);
			// The "#" match guarantees digits only, but a segment too long for a long makes
			// parseLong throw NumberFormatException.
			rowId = Long.parseLong(segment);
			count = db.update(
					EvaluatingProposalsMessageConstants.TABLE_NAME, values,
					EvaluatingProposalsMessageConstants._ID + "=" + rowId, null);
			break;
		}
		default: {
			throw new UnsupportedOperationException("Cannot update URL: "
					+ url);
		}
		}
		// rowId stays 0 for table-wide updates.
		MyLog.info(getClass().getName(), "*** notifyChange() rowId: " + rowId + " url " + url);

		// Notifies only when at least one row actually changed.
		if (count > 0) {
			notifyChange();
		}

		return count;
	}

	/**
	 * Wall-clock milliseconds of the latest notifyChange call, whether that call notified at once
	 * or deferred.
	 */
	long last_notify = 0;

	/**
	 * Cancels any pending notification, then notifies immediately if more than 500 ms have passed
	 * since the previous call, or else defers it by 200 ms. For calls at 1000, 1100 and 1250 ms:
	 * the call at 1000 fires at once, the one posted at 1100 is cancelled at 1250, and a single
	 * notification runs at 1450.
	 */
	private void notifyChange() {
		mNotifyHandler.removeCallbacks(mNotifyChange);
		long ts = System.currentTimeMillis();
		if (ts > last_notify + 500) {
			mNotifyChange.run();
		} else {
			mNotifyHandler.postDelayed(mNotifyChange, 200);
		}
		last_notify = ts;
	}

	@Override
	public String getType(Uri url) {
		// Maps the table URI to the dir MIME type and a row URI to the item type.
		int match = URI_MATCHER.match(url);
		switch (match) {
		case EVALUATING_PROPOSALS_MESSAGES:
			return EvaluatingProposalsMessageConstants.CONTENT_TYPE;

		case EVALUATING_PROPOSALS_MESSAGE_ID:
			return EvaluatingProposalsMessageConstants.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	/**
	 * 
	 * 智诊消息表字段的定义和获取的类
	 *
	 */
	public static final class EvaluatingProposalsMessageConstants implements
			BaseColumns {

		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "evaluatingProposals_messages";

		/**
		 * The MIME type of {@link EvaluatingProposalsProvider#CONTENT_URI} providing a directory of messages.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.evaluatingProposalmessage";

		/**
		 * The MIME type of a {@link EvaluatingProposalsProvider#CONTENT_URI} subdirectory of a single
		 * message.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.evaluatingProposalmessage";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		/**
		 * 记录id
		 */
		public static final String RECORD_ID = "id";

		/**
		 * 医生账号
		 */
		public static final String USER_ID = "user_id";

		/**
		 * 医生名字
		 */
		public static final String USER_NAME = "userName";

		/**
		 * 医生账号
		 */
		public static final String USER_ACCOUNT = "userAccount";

		/**
		 * 医生手机号
		 */
		public static final String USER_PHONE = "mobile";

		/**
		 * 消息内容
		 */
		public static final String USER_MESSAGE = "messageContent";

		/**
		 * 是否是智诊提交的信息
		 */
		public static final String USER_ZZTJMESSAGETYPE = "zztjmessagetype";
		
		/**
		 * 消息时间
		 */
		public static final String USER_DATE = "date";
		
		/**
		 * 智诊团聊所发送的内容
		 */
		public static final String SEND_MESSAGE_CONTENT = "sendMessageContent";
		
		/**
		 * 发送状态
		 */
		public static final String DELIVERY_STATUS = "delivery_status";

		/**
		 * 是否是智诊消息
		 */
		public static final String IS_EVALUATINGPROPOSALS = "IsEvaluatingProposals";

		/**
		 * 获取必须存在的字段
		 */
		public static ArrayList<String> getRequiredColumns() {

			// Builds a new list on every call, so a caller may change the one it gets. The list
			// names seven columns, and USER_DATE, SEND_MESSAGE_CONTENT and IS_EVALUATINGPROPOSALS
			// are not among them.
			ArrayList<String> tmpList = new ArrayList<String>();

			// insert always stamps USER_ID before this check runs, so the check for it never fails
			// there.
			tmpList.add(EvaluatingProposalsMessageConstants.USER_ID);

			tmpList.add(EvaluatingProposalsMessageConstants.USER_NAME);
			tmpList.add(EvaluatingProposalsMessageConstants.USER_ACCOUNT);
			tmpList.add(EvaluatingProposalsMessageConstants.USER_PHONE);
			tmpList.add(EvaluatingProposalsMessageConstants.USER_MESSAGE);

			tmpList.add(EvaluatingProposalsMessageConstants.USER_ZZTJMESSAGETYPE);
			tmpList.add(EvaluatingProposalsMessageConstants.DELIVERY_STATUS);

			return tmpList;

		}

		// 构造函数私有化
		private EvaluatingProposalsMessageConstants() {
		}
	}

}
