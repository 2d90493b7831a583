package cn.sytalor.dc.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sytalor.dc.R;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.helper.ChatDatabaseHelper;
import cn.sytalor.dc.util.MyLog;

import java.util.ArrayList;

/**
 * 分组记录数据提供者
 *
 */
public class GroupProvider extends ContentProvider {

    /**
     * Log tag
     */
    private static final String TAG = "GroupProvider";

    /** The database that lies underneath this content provider */
    private SQLiteOpenHelper mOpenHelper;
    /**
     * The authority is the symbolic name for the provider class
     */
    public static final String AUTHORITY = "cn.sytalor.dc.Groups";

    /**
     * A UriMatcher instance
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * URI ID for route: /groups
     */
    private static final int GROUPS = 1;

    /**
     * URI ID for route: /groups/{ID}
     */
    private static final int GROUP_ID = 2;

    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/groups");

    // Create and initialize URI matcher.
    static {
        URI_MATCHER.addURI(AUTHORITY, "groups", GROUPS);
        // "*" matches any single segment, not only digits. Non-numeric ids reach the GROUP_ID
        // branches, which is why query and delete escape the segment.
        URI_MATCHER.addURI(AUTHORITY, "groups/*", GROUP_ID);
    }

    /**
     * Handle incoming queries
     *
     * @param uri
     * @param projectionIn
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     *
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {

        String s = ChatDatabaseHelper.buildSelection(selection);
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(uri);

        // Never set, so queries are never grouped.
        String groupBy = null;

        switch (match) {
        case GROUPS:
            qBuilder.setTables(GroupConstants.TABLE_NAME);
            break;

        case GROUP_ID:
            qBuilder.setTables(GroupConstants.TABLE_NAME);
            qBuilder.appendWhere("_id=");
            // The id is quoted as an SQL string literal, e.g. "_id='5'", so any text in the
            // segment stays a single value.
            qBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;

        // The default order applies only to the table URI. A row query with no sort order runs
        // without ORDER BY.
        if (TextUtils.isEmpty(sortOrder) && match == GROUPS) {
            orderBy = GroupConstants.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qBuilder.query(db, projectionIn, s, selectionArgs,
                groupBy, null, orderBy);

        if (ret == null) {
            infoLog("GroupProvider.query: failed");
        } else {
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
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        if (URI_MATCHER.match(uri) != GROUPS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();
        // user_id is always replaced with the current account. This also satisfies the USER_ID
        // required column, so in practice only group_name is enforced.
        values.put("user_id", DoctorClientApplication.getInstance().getUserAccount());

        // Calling a static method of GroupConstants first runs its static initializers. Those read
        // strings from the application instance, so that instance must already exist.
        for (String colName : GroupConstants.getRequiredColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Because of the required columns, values is never empty here, so the group_name hack
        // never applies.
        long rowId = db.insert(GroupConstants.TABLE_NAME,
                GroupConstants.GROUP_NAME, values);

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
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String s = ChatDatabaseHelper.buildWhere(where);
        String[] sA = ChatDatabaseHelper.buildWhereArgs(whereArgs);
        int count;

        switch (URI_MATCHER.match(uri)) {
        case GROUPS:
            count = db.delete(GroupConstants.TABLE_NAME, s, sA);
            break;

        case GROUP_ID:
            // sqlEscapeString wraps the segment in single quotes and doubles any inner quote, e.g.
            // a'b becomes 'a''b'.
            String segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
            count = db
                    .delete(
                            GroupConstants.TABLE_NAME,
                            TextUtils.isEmpty(s) ? "_id="
                                    + segment : "_id=" + segment
                                    + " AND (" + s + ")", sA);
            break;

        default:
            throw new IllegalArgumentException("Cannot delete from URL: "
                    + uri);
        }

        // Observers are notified even when count is 0.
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
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {

        String s = ChatDatabaseHelper.buildWhere(where);
        String[] sA = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        int count;
        int match = URI_MATCHER.match(uri);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {
        case GROUPS:
            count = db.update(GroupConstants.TABLE_NAME, values, s, sA);
            break;

        case GROUP_ID:
            String segment = uri.getPathSegments().get(1);
            long rowId = Long.parseLong(segment);
            // The caller's where is ignored for a row URI, and only the id selects the row.
            count = db.update(GroupConstants.TABLE_NAME, values,
                    GroupConstants._ID + "=" + rowId, null);
            break;

        default:
            throw new UnsupportedOperationException("Cannot update URL: "
                    + uri);
        }

        // Observers are notified only when at least one row changed.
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
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    /**============================================================
     * notifyChange implemention
     *============================================================*/
    
    long last_notify = 0;

    /**
     * Throttles notifications the same way as in FreeAskMessageProvider: at once if more than 500
     * ms since the last call, otherwise 200 ms later, replacing any pending post.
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

    /**
     * Initialized at construction like the other fields, so it binds to the Looper of the thread
     * that creates the provider.
     */
    private Handler mNotifyHandler = new Handler();

    private Runnable mNotifyChange = new Runnable() {
        public void run() {
            MyLog.debug(TAG, "notifying change");
            // Always the table URI, so observers of a single row URI learn of the change through
            // this.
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

        case GROUPS:
            s = GroupConstants.CONTENT_TYPE;
            break;

        case GROUP_ID:
            s = GroupConstants.CONTENT_ITEM_TYPE;
            break;

        default:
            throw new IllegalArgumentException("Unknown URL");
        }

        return s;
    }

    /**
     * Convenience class that holds all the constants for the group table.
     */
    public static final class GroupConstants implements BaseColumns {

        /**
         * The name of the table we are manipulating
         */
        public static final String TABLE_NAME = "groups";

        /**
         * The user_id field.
         */
        public static final String USER_ID = "user_id";

        /**
         * The group name
         */
        public static final String GROUP_NAME = "group_name";

        /**
         * The MIME type for a content:// URI containing a directory of group.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.group";

        /**
         * The MIME type for a content:// URI containing a single group.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.group";

        /**
         * The default sort order for queries.
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";
        /**
         * The default group 
         */
        public static String PERMANENT_GROUP_DEFAULT = DoctorClientApplication.getInstance().getResources().getString(R.string.permanent_group_default);

        /**
         * The family group 
         */
        public static String PERMANENT_GROUP_FAMILY = DoctorClientApplication.getInstance().getResources().getString(R.string.permanent_group_family);

        /**
         * The doctor group 
         */
        public static String PERMANENT_GROUP_DOCTOR = DoctorClientApplication.getInstance().getResources().getString(R.string.permanent_group_doctor);

        /**
         * The customer service group 
         */
        public static String PERMANENT_GROUP_CUSTOMER_SERVICE = DoctorClientApplication.getInstance().getResources().getString(R.string.permanent_group_customer_service);

        /**
         * The my customer group 
         */
        public static String PERMANENT_GROUP_MY_CUSTOMER = DoctorClientApplication.getInstance().getResources().getString(R.string.permanent_group_my_customer);
        
        /**
         * The stranger group 
         */
        public static String PERMANENT_GROUP_STRANGER = DoctorClientApplication.getInstance().getResources().getString(R.string.permanent_group_stranger);

        /**
         * Prevents instantiation.
         */
        private GroupConstants() {
        }

        /**
         * Tests whether a group name is a permanent group 
         * 
         * @param groupName The group name to test
         * @return Whether it is a permanent group.
         */
        public static boolean isPermanentGroup(String groupName) {
            
            boolean rtn = false;
            
            // Only the default, my-customer and stranger groups count as permanent. Family, doctor
            // and customer service do not. A null name gives false.
            if (PERMANENT_GROUP_DEFAULT.equals(groupName) || PERMANENT_GROUP_MY_CUSTOMER.equals(groupName) || PERMANENT_GROUP_STRANGER.equals(groupName)) { 
                rtn = true;        
            }
            
            return rtn;
        }
        
        
        /**
         * Gets a list of all required columns for a new group.
         *
         * @return A list of all the columns that are required when someone is added
         *            to the table.
         */
        public static ArrayList<String> getRequiredColumns() {
            // A new list is built on each call.
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(USER_ID);
            tmpList.add(GROUP_NAME);

            return tmpList;
        }
    };

    /**============================================================
     * infoLog
     *============================================================*/

    private static void infoLog(String data) {
        MyLog.info(TAG, data);
    }
}
