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
import cn.sytalor.dc.db.helper.DcInfoDatabaseHelper;
import cn.sytalor.dc.util.MyLog;

import java.util.ArrayList;

/**
 * 免费咨询记录数据提供者
 *
 */
public class FreeAskMessageProvider extends ContentProvider {

    /** The database that lies underneath this content provider */
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Created when the provider is constructed, so it posts to that thread's Looper. The delayed
     * notifications in notifyChange() run there.
     */
    private Handler mNotifyHandler = new Handler();
    /**
     * The authority is the symbolic name for the provider class
     */
    public static final String AUTHORITY = "cn.sytalor.dc.freeAskMessages";

    /**
     * A UriMatcher instance
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * URI ID for route: /free_ask_messages
     */
    private static final int FREE_ASK_MESSAGES = 1;

    /**
     * URI ID for route: /free_ask_messages/{ID}
     */
    private static final int FREE_ASK_MESSAGES_ID = 2;

    /**
     * Every change notification goes to this table URI, whichever row URI the change came through.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/free_ask_messages");

    /**
     * This column list leaves out _ID, so a cursor queried with it has no _id column.
     */
    public static String[] CONTACT_QUERY = {
            FreeAskMessageConstants.USER_ID,
            FreeAskMessageConstants.SERVICE_LOG_ID,
            FreeAskMessageConstants.USER_ACCOUNT,
            FreeAskMessageConstants.USER_NAME,
            FreeAskMessageConstants.USER_HEADIMAGE,
            FreeAskMessageConstants.SERVICE_PROVIDER_ACCOUNT,
            FreeAskMessageConstants.SERVICE_PROVIDER_NAME,
            FreeAskMessageConstants.SERVICE_PROVIDER_HEADIMAGE,
            FreeAskMessageConstants.SERVICE_STATUS,
            FreeAskMessageConstants.EVALUATE_STATUS,
            FreeAskMessageConstants.ILLNESS_TYPE_ID,
            FreeAskMessageConstants.ILLNESS_TYPE_NAME,
            FreeAskMessageConstants.APPLY_TIME,
            FreeAskMessageConstants.PROBLEM };

    // Create and initialize URI matcher.
    static {
        // "#" matches only a segment of digits. A row URI with any other id falls through to
        // NO_MATCH and is rejected with IllegalArgumentException.
        URI_MATCHER.addURI(AUTHORITY, "free_ask_messages", FREE_ASK_MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "free_ask_messages/#",
                FREE_ASK_MESSAGES_ID);
    }

    /**
     * Handle incoming queries
     *
     * @param uri
     *            The contents provider URI to watch
     * @param projectionIn
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     *
     * @see android.content.ContentProvider#query(android.net.Uri,
     *      java.lang.String[], java.lang.String, java.lang.String[],
     *      java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {

        String s = DcInfoDatabaseHelper.buildSelection(selection);
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(uri);

        switch (match) {
            case FREE_ASK_MESSAGES:
                qBuilder.setTables(FreeAskMessageConstants.TABLE_NAME);
                break;

            case FREE_ASK_MESSAGES_ID:
                qBuilder.setTables(FreeAskMessageConstants.TABLE_NAME);
                // The id segment is appended unquoted. That works because the "#" pattern lets
                // only digits reach here, e.g. "_id=42". SQLiteQueryBuilder ANDs this with the
                // caller's selection.
                qBuilder.appendWhere("_id=");
                qBuilder.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;

        // An empty or null sort order falls back to newest applyTime first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = FreeAskMessageConstants.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qBuilder.query(db, projectionIn, s, selectionArgs, null,
                null, orderBy);

        if (ret == null) {
            MyLog.info(this.getClass().getName(),
                    "SystemMessgeProvider.query: failed");
        } else {
            // The cursor watches the URI it was queried with, while notifyChange() always signals
            // CONTENT_URI.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    /**
     * Handle incoming inserts
     *
     * @param uri
     * @param initialValues
     *
     * @see android.content.ContentProvider#insert(android.net.Uri,
     *      android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        if (URI_MATCHER.match(uri) != FREE_ASK_MESSAGES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();
        // user_id is always overwritten with the current account, so a caller's value never
        // survives.
        values.put("user_id", DoctorClientApplication.getInstance().getUserAccount());

        // Every required column must be present, or the insert fails before the database is
        // opened. A present key with a null value still passes this check.
        for (String colName : FreeAskMessageConstants.getRequiredColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Required columns guarantee values is never empty, so the userAccount null-column hack
        // never comes into play.
        long rowId = db.insert(FreeAskMessageConstants.TABLE_NAME,
                FreeAskMessageConstants.USER_ACCOUNT, values);

        // SQLiteDatabase.insert reports failure as -1. That is turned into an exception, so a null
        // URI is never returned.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        notifyChange();

        return noteUri;
    }

    /**
     * Handle incoming deletes
     *
     * @param uri
     * @param where
     * @param whereArgs
     *
     * @see android.content.ContentProvider#delete(android.net.Uri,
     *      java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String s = DcInfoDatabaseHelper.buildWhere(where);
        String[] sA = DcInfoDatabaseHelper.buildWhereArgs(whereArgs);
        int count;

        switch (URI_MATCHER.match(uri)) {
            case FREE_ASK_MESSAGES:
                count = db.delete(FreeAskMessageConstants.TABLE_NAME,
                        s, sA);
                break;

            case FREE_ASK_MESSAGES_ID:
                // The segment is digits only (see the "#" pattern). For id 7 with where "a=?", the
                // clause becomes "_id=7 AND (a=?)", and the caller's arguments are still bound.
                String segment = uri.getPathSegments().get(1);
                count = db
                        .delete(
                                FreeAskMessageConstants.TABLE_NAME,
                                TextUtils.isEmpty(s) ? "_id="
                                        + segment : "_id=" + segment
                                        + " AND (" + s + ")", sA);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: "
                        + uri);
        }

        // Observers are notified even when nothing was deleted, unlike update(), which notifies
        // only on count > 0.
        notifyChange();

        return count;
    }

    /**
     * Handle incoming updates
     *
     * @param uri
     * @param values
     * @param where
     * @param whereArgs
     *
     * @see android.content.ContentProvider#update(android.net.Uri,
     *      android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {

        String s = DcInfoDatabaseHelper.buildWhere(where);
        String[] sA = DcInfoDatabaseHelper.buildWhereArgs(whereArgs);

        int count;
        int match = URI_MATCHER.match(uri);
        // This stays 0 for a table-wide update. It is used only in the log line below.
        long rowId = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {
            case FREE_ASK_MESSAGES:
                count = db.update(FreeAskMessageConstants.TABLE_NAME,
                        values, s, sA);
                break;

            case FREE_ASK_MESSAGES_ID:
                String segment = uri.getPathSegments().get(1);
                // "#" accepts digits of any length, so an id longer than a long can hold throws
                // NumberFormatException here.
                rowId = Long.parseLong(segment);
                // For a row URI, the id is ANDed with the caller's where, and whereArgs are bound.
                count = db.update(FreeAskMessageConstants.TABLE_NAME,
                        values, TextUtils.isEmpty(s) ? FreeAskMessageConstants._ID + "=" + rowId
                                : FreeAskMessageConstants._ID + "=" + rowId + " AND (" + s + ")", sA);
                break;

            default:
                throw new UnsupportedOperationException("Cannot update URL: "
                        + uri);
        }

        MyLog.info(this.getClass().getName(), "*** notifyChange() rowId: " + rowId + " url " + uri);

        if (count > 0) {
            notifyChange();
        }

        return count;

    }

    /**
     * onCreate
     *
     * @return boolean
     *
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the database; that happens on the first
        // get...Database() call.
        mOpenHelper = new DcInfoDatabaseHelper(getContext());
        return true;
    }

    /**
     * Time in ms of the last notifyChange() call, not of the last notification actually sent.
     */
    long last_notify = 0;

    /**
     * Coalesces bursts of changes. If more than 500 ms have passed since the previous call, it
     * notifies at once; otherwise it notifies 200 ms later. For example, calls at t=0, 100 and 250
     * notify at 0 and once more at 450. A call at 1000 notifies at once.
     */
    private void notifyChange() {
        // Drops any pending delayed notification, so at most one is ever queued.
        mNotifyHandler.removeCallbacks(mNotifyChange);
        long ts = System.currentTimeMillis();
        if (ts > last_notify + 500) {
            mNotifyChange.run();
        } else {
            mNotifyHandler.postDelayed(mNotifyChange, 200);
        }
        // This is updated on every call, so calls kept under 500 ms apart keep pushing the delayed
        // notification back.
        last_notify = ts;

    }

    private Runnable mNotifyChange = new Runnable() {
        public void run() {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };

    /**
     * Return the MIME type based on the incoming URI pattern
     *
     * @param uri
     *
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {

        String s;

        switch (URI_MATCHER.match(uri)) {

            case FREE_ASK_MESSAGES:
                s = FreeAskMessageConstants.CONTENT_TYPE;
                break;

            case FREE_ASK_MESSAGES_ID:
                s = FreeAskMessageConstants.CONTENT_ITEM_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }

        return s;
    }

    /**
     * Convenience class that holds all the constants for the free ask messages table.
     */
    public static final class FreeAskMessageConstants implements BaseColumns {

        /**
         * The name of the table we are manipulating
         */
        public static final String TABLE_NAME = "free_ask_messages";

        /**
         * The user_id field.
         */
        public static final String USER_ID = "user_id";

        /**
         * The service log id
         */
        public static final String SERVICE_LOG_ID = "serviceLogId";

        /**
         * The free ask user
         */
        public static final String USER_ACCOUNT = "userAccount";

        /**
         * user name
         */
        public static final String USER_NAME = "userName";
        /**
         * user headImage
         */
        public static final String USER_HEADIMAGE = "userHeadImage";
        /**
         * The service provider account
         */
        public static final String SERVICE_PROVIDER_ACCOUNT = "serviceProviderAccount";
        /**
         * service provider name
         */
        public static final String SERVICE_PROVIDER_NAME = "serviceProviderName";
        /**
         * service provider head image
         */
        public static final String SERVICE_PROVIDER_HEADIMAGE = "serviceProviderHeadImage";
        /**
         * The service status
         */
        public static final String SERVICE_STATUS = "serviceStatus";
        /**
         * service evaluate status
         */
        public static final String EVALUATE_STATUS = "evaluateStatus";
        /**
         * illnessTypeId
         */
        public static final String ILLNESS_TYPE_ID = "illnessTypeId";
        /**
         * illnessTypeName
         */
        public static final String ILLNESS_TYPE_NAME = "illnessTypeName";
        /**
         * ask somebody apply time
         */
        public static final String APPLY_TIME = "applyTime";

        /**
         * ask somebody problem
         */
        public static final String PROBLEM = "problem";

        /**
         * The MIME type for a content:// URI containing a directory of free ask messages.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dc.freeAskMessages";

        /**
         * The MIME type for a content:// URI containing a single free ask message.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dc.freeAskMessages";

        /**
         * The default sort order for queries containing timestamp fields.
         */
        public static final String DEFAULT_SORT_ORDER = APPLY_TIME + " DESC";

        /**
         * Prevents instantiation.
         */
        private FreeAskMessageConstants() {
        }

        /**
         * Gets a list of all required columns for a new free ask message.
         *
         * @return A list of all the columns that are required when someone is added
         *         to the table.
         */
        public static ArrayList<String> getRequiredColumns() {
            // A new list is built on each call, so callers may change it. user_id, serviceLogId
            // and the service-provider columns are not required.
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(USER_ACCOUNT);
            tmpList.add(USER_NAME);
            tmpList.add(USER_HEADIMAGE);
            tmpList.add(SERVICE_STATUS);
            tmpList.add(EVALUATE_STATUS);
            tmpList.add(ILLNESS_TYPE_ID);
            tmpList.add(ILLNESS_TYPE_NAME);
            tmpList.add(APPLY_TIME);
            tmpList.add(PROBLEM);

            return tmpList;
        }
    };
}
