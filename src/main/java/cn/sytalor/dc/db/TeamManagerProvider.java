/*
 * Serves one SQLite table of team manager entries through a ContentProvider, addressed either as
 * the whole collection or as one row by a numeric id. query, insert, update and delete first
 * resolve the URI through the shared UriMatcher, then use the database helper created in onCreate.
 * After a write they send a throttled change notification on CONTENT_URI, which uses a shared
 * Handler and the last_notify timestamp. Insert stamps each row with the application's current
 * user account and requires dcAccount. The static helpers let an Activity look up, insert, update
 * or delete rows by a trimmed dcAccount through the ContentResolver, returning row counts or the
 * private result codes.
 */
package cn.sytalor.dc.db;

import android.app.Activity;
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
import android.util.Log;

import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.helper.DcInfoDatabaseHelper;
import cn.sytalor.dc.util.MyLog;

import java.util.ArrayList;

public class TeamManagerProvider extends ContentProvider{

	/**
	 * Set only in onCreate; every CRUD method dereferences it, so the provider must have been
	 * created before any request.
	 */
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs the provider; notifyChange uses it to queue deferred notifications.
	 */
	private Handler mNotifyHandler = new Handler();
	public static final String AUTHORITY = "cn.sytalor.dc.teamManagerMessages";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/teamManager_messages");

	private static final int TEAM_MANAGEMENT_MESSAGES = 1;
	private static final int TEAM_MANAGEMENT_MESSAGES_ID = 2;
	/**
	 * Result codes returned as plain ints by the static helpers: 100001 from updateInfoByDcAccount
	 * when no row has the account, 100002 from insertInfo when one already does; the rest mark
	 * success or failure of the actual write.
	 */
	private static final int UPDATE_FAIL_ACCOUNT_NOT_EXIST_INT = 100001;
	private static final int INSERT_FAIL_ACCOUNT_EXIST_INT = 100002;
	private static final int INSERT_SUCCESS_INT = 100003;
	private static final int INSERT_FAIL_INT = 100004;
	private static final int UPDATE_SUCCESS_INT = 100005;
	private static final int UPDATE_FAIL_INT = 100006;
	private static final UriMatcher URI_MATCHER;
	/**
	 * Projection used by requeryAccountIsExist; only whether a row comes back matters, not which
	 * columns it holds.
	 */
	private static String[] CONTACT_QUERY = new String[] {
		TeamManagerMessageConstants.USER_ID, TeamManagerMessageConstants.DC_ACCOUNT, TeamManagerMessageConstants.DC_AVATER_PATH,
		TeamManagerMessageConstants.DC_NAME, TeamManagerMessageConstants.DC_PHONE, TeamManagerMessageConstants.DC_SEX,
		TeamManagerMessageConstants.DC_CODE
	};
	
	/**
	 * Column names and MIME types for the table; the private constructor keeps it a holder of
	 * constants, and BaseColumns supplies the _ID column the id URLs filter on.
	 */
	public static final class TeamManagerMessageConstants implements BaseColumns {
		
		public static final String TABLE_NAME = "teamManager_messages";
		private TeamManagerMessageConstants() {}

		/**
		 * The MIME type of a directory of team manager messages.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dc.teamManagerMessages";

		/**
		 * The MIME type of a single team manager message.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dc.teamManagerMessages";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		public static final String USER_ID = "user_id";
		
		public static final String DC_ACCOUNT = "dcAccount";
		
		public static final String DC_AVATER_PATH = "dcAvaterPath";
		
		public static final String DC_SEX = "dcSex";
	
		public static final String DC_PHONE = "dcPhone";
	
		public static final String DC_NAME = "dcName";
	
		public static final String DC_CODE = "dcCode";
		
		/**
		 * Builds a new list on each call, holding only DC_ACCOUNT, so insert rejects any row
		 * without an account.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(DC_ACCOUNT);
			return tmpList;
		}
	}
	
	static {
		// Paths are "teamManager_messages" (code 1) and "teamManager_messages/#" (code 2); "#"
		// accepts only a numeric segment, so get(1) is always digits, and any other path gives
		// NO_MATCH, which each method turns into an exception.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "teamManager_messages", TEAM_MANAGEMENT_MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, "teamManager_messages/#", TEAM_MANAGEMENT_MESSAGES_ID);
	}
	
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		where = DcInfoDatabaseHelper.buildWhere(where);
		whereArgs = DcInfoDatabaseHelper.buildWhereArgs(whereArgs);
		int count;
		switch (URI_MATCHER.match(url)) {
			case TEAM_MANAGEMENT_MESSAGES:
				count = db.delete(TeamManagerMessageConstants.TABLE_NAME, where, whereArgs);
				break;
			case TEAM_MANAGEMENT_MESSAGES_ID:
				String SystemMessageId = url.getPathSegments().get(1);
				// The caller's filter is ANDed onto the id: for ".../teamManager_messages/7" with
				// where "dcAccount = ?" the statement uses "_id=7 AND (dcAccount = ?)"; the
				// parentheses keep an OR in the caller's clause from escaping the id test.
				count = db.delete(TeamManagerMessageConstants.TABLE_NAME, TextUtils.isEmpty(where) ? TeamManagerMessageConstants._ID + "=" + SystemMessageId
									: TeamManagerMessageConstants._ID + "=" + SystemMessageId + " AND ("	+ where + ")", whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Cannot delete from URL: "	+ url);
		}
		// Unlike update, delete notifies even when no row was removed.
		notifyChange();
		return count;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (URI_MATCHER.match(url) != TEAM_MANAGEMENT_MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		ContentValues values;
		if (initialValues != null) {
			// Copied so the USER_ID put below does not change the caller's object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Overwrites any USER_ID the caller sent, so the stored owner is always the current
		// application user account.
		values.put(TeamManagerMessageConstants.USER_ID, DoctorClientApplication.getInstance().getUserAccount());

		for (String colName : TeamManagerMessageConstants.getRequiredColumns()) {
			if (values.containsKey(colName) == false) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// DC_ACCOUNT is the null-column hack for an empty row, though the required-column check
		// above means values always hold at least dcAccount and USER_ID here.
		long rowId = db.insert(TeamManagerMessageConstants.TABLE_NAME, TeamManagerMessageConstants.DC_ACCOUNT, values);
		// SQLiteDatabase.insert returns -1 on failure; that is turned into an exception, so a
		// normal return always carries a real row id.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		notifyChange();
		return noteUri;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
		Log.i("kkk", "/selection/......"+selection);
		// Only selection is rewritten; selectionArgs is passed through unchanged, so the two must
		// still line up after buildSelection.
		selection = DcInfoDatabaseHelper.buildSelection(selection);
		Log.i("kkk", "/selection//////"+selection);
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		int match = URI_MATCHER.match(url);
		switch (match) {
			case TEAM_MANAGEMENT_MESSAGES:
				qBuilder.setTables(TeamManagerMessageConstants.TABLE_NAME);
				break;
			case TEAM_MANAGEMENT_MESSAGES_ID:
				qBuilder.setTables(TeamManagerMessageConstants.TABLE_NAME);
				// The two appendWhere calls build "_id=<id>"; SQLiteQueryBuilder ANDs this with
				// the caller's selection.
				qBuilder.appendWhere(TeamManagerMessageConstants._ID + "=");
				qBuilder.appendWhere(url.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		String orderBy;
		// A null or empty sortOrder falls back to "_id DESC", newest rows first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = TeamManagerMessageConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null, orderBy);
		if (ret == null) {
			MyLog.info(this.getClass().getName(), "SystemMessgeProvider.query: failed");
		} else {
			// Registers the cursor for the exact URL it was queried with, so a loader holding it
			// reloads on content changes.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		where = DcInfoDatabaseHelper.buildWhere(where);
		whereArgs = DcInfoDatabaseHelper.buildWhereArgs(whereArgs);
		int count;
		long rowId = 0;
		int match = URI_MATCHER.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (match) {
			case TEAM_MANAGEMENT_MESSAGES:
				count = db.update(TeamManagerMessageConstants.TABLE_NAME, values, where, whereArgs);
				break;
			case TEAM_MANAGEMENT_MESSAGES_ID:
				String SystemMessageId = url.getPathSegments().get(1);
				rowId = Long.parseLong(SystemMessageId);
				// With an id URL the caller's where and whereArgs are not used; only _id picks the
				// row.
				count = db.update(TeamManagerMessageConstants.TABLE_NAME, values, TeamManagerMessageConstants._ID + "=" + rowId, null);
				break;
			default:
				throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// rowId stays 0 for the collection URL and is logged only.
		MyLog.info(getClass().getName(), "*** notifyChange() rowId: " + rowId + " url " + url);
		// Skips the notification when nothing changed, so an update that matched no row wakes no
		// observers.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DcInfoDatabaseHelper(getContext());
		return true;
	}

	// Throttles change notifications: immediate if the last one was over 500 ms ago, otherwise deferred.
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

	private Runnable mNotifyChange = new Runnable() {
		@Override
		public void run() {
			// Always notifies the collection URI, whichever row or URL was written.
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
	};
	
	/**
	 * Milliseconds from System.currentTimeMillis of the last notifyChange call; starting at 0
	 * makes the first write notify immediately.
	 */
	long last_notify = 0;
	
	/**
	 * Returns true when the query yields at least one row. A null or empty account leaves the
	 * filter null, so the answer is then whether the table holds any row at all.
	 */
	public static boolean requeryAccountIsExist(String newAccount, Activity mActivity) {
		boolean isExist = false;
		String includeWhere = null;
		String[] includeArgs = null;
		if (!TextUtils.isEmpty(newAccount)) {
			includeWhere = TeamManagerMessageConstants.DC_ACCOUNT + " = ? ";
			includeArgs = new String[] { newAccount.trim() };
		}
		Cursor childCursor = mActivity.getContentResolver().query(TeamManagerProvider.CONTENT_URI,
				CONTACT_QUERY, includeWhere, includeArgs, null);
		if (childCursor.moveToFirst()) {
			isExist = true;
		} 
		childCursor.close();
		return isExist;
	}
	
	/**
	 * With a null or empty account no filter is given and the delete runs on the whole collection
	 * URL. The resolver notification here comes on top of the provider's throttled one.
	 */
	public static int deleteInfoByDcAccount( String newAccount, Activity mActivity){
		String includeWhere = null;
		String[] includeArgs = null;
		if (!TextUtils.isEmpty(newAccount)) {
			includeWhere = TeamManagerMessageConstants.DC_ACCOUNT + " = ? ";
			includeArgs = new String[] { newAccount.trim() };
		}
		int dcoument = mActivity.getContentResolver().delete(CONTENT_URI, includeWhere, includeArgs);
		mActivity.getContentResolver().notifyChange(CONTENT_URI, null);
		return dcoument;
	}
	
	public static int updateInfoByDcAccount( String newAccount, ContentValues values, Activity mActivity){
		String includeWhere = null;
		String[] includeArgs = null;
		if (!TextUtils.isEmpty(newAccount)) {
			includeWhere = TeamManagerMessageConstants.DC_ACCOUNT + " = ? ";
			includeArgs = new String[] { newAccount.trim() };
		}
		// The existence check and the update are separate resolver calls, both filtered by the
		// same trimmed account.
		boolean isExist = requeryAccountIsExist(newAccount, mActivity);
		int retCode = UPDATE_SUCCESS_INT;
		if( isExist ){
			int number = mActivity.getContentResolver().update(TeamManagerProvider.CONTENT_URI, values, includeWhere, includeArgs);
			if (number > 0) {
				retCode = UPDATE_SUCCESS_INT;
			} else {
				retCode = UPDATE_FAIL_INT;
			}
		} else {
			retCode = UPDATE_FAIL_ACCOUNT_NOT_EXIST_INT;
		}
		return retCode;
	}
	
	/**
	 * newAccount is used only for the duplicate check; the inserted values must carry dcAccount
	 * themselves, or the provider's insert throws for the missing column.
	 */
	public static int insertInfo( String newAccount,ContentValues values, Activity mActivity) {
		boolean isExist = requeryAccountIsExist(newAccount, mActivity);
		int retCode = INSERT_SUCCESS_INT;
		if( isExist ){
			retCode = INSERT_FAIL_ACCOUNT_EXIST_INT;
		}else{
			Uri url = mActivity.getContentResolver().insert(TeamManagerProvider.CONTENT_URI, values);
			if (!TextUtils.isEmpty(url.toString())) {
				retCode = INSERT_SUCCESS_INT;
			} else {
				retCode = INSERT_FAIL_INT;
			}
		}
		return retCode;
	}
	
	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		String str;
		switch (match) {
			case TEAM_MANAGEMENT_MESSAGES:
				str = "vnd.android.cursor.dir/vnd.dc.teamManagerMessages";
				break;
			case TEAM_MANAGEMENT_MESSAGES_ID:
				str = "vnd.android.cursor.item/vnd.dc.teamManagerMessages";
				break;
			default:
				throw new IllegalArgumentException("Unknown URL");
		}
		return str;
	}
}
