/*
 * Shared ContentProvider base for the chat.db tables. A subclass passes one table URI, a MIME type
 * and a default sort, and every operation first checks the URI against that single pattern. Query,
 * delete and update pass their selection through ChatDatabaseHelper before SQLite, and insert
 * stamps user_id with the current account. Writes funnel into notifyChange (updates only when a
 * row changed), which throttles notifications on CONTENT_URI so that cursors registered in query
 * can refresh.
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
import android.text.TextUtils;

import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.helper.ChatDatabaseHelper;
import cn.sytalor.dc.util.MyLog;

/**
 * chat.db 中一张表（由 ChatDatabaseHelper 创建）的数据提供者
 *
 * 只有表 URI CONTENT_URI。查询只返回当前账号的行；更新、删除只作用于当前账号的行
 * （有条件时也包括 user_id 为空的行）；插入的行归当前账号。
 */
public abstract class ChatTableProvider extends ContentProvider {

    /**
     * Column filled from DoctorClientApplication.getUserAccount() on every insert.
     */
    private static final String USER_ID = "user_id";

    /**
     * The only match code; any other URI, including one with an appended row id such as
     * .../chats/5, fails checkUri.
     */
    private static final int TABLE = 1;

    private final String TAG = getClass().getSimpleName();

    private final Uri CONTENT_URI;

    private final String TABLE_NAME;

    private final String CONTENT_TYPE;

    /**
     * 调用者没有给出排序时的默认排序
     */
    private final String DEFAULT_SORT_ORDER;

    private final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    protected ChatTableProvider(Uri contentUri, String contentType, String defaultSortOrder) {
        CONTENT_URI = contentUri;
        TABLE_NAME = contentUri.getLastPathSegment();
        CONTENT_TYPE = contentType;
        DEFAULT_SORT_ORDER = defaultSortOrder;
        URI_MATCHER.addURI(contentUri.getAuthority(), TABLE_NAME, TABLE);
    }

    /** The database that lies underneath this content provider */
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Each provider instance opens its own ChatDatabaseHelper on chat.db.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        checkUri(uri);

        // 投影可以含子查询（如 "(select count(*) from chats ...) AS messages"），原样交给SQLite
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(TABLE_NAME);

        // A null or empty sortOrder falls back to the subclass default.
        String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qBuilder.query(db, projectionIn, ChatDatabaseHelper.buildSelection(selection),
                selectionArgs, null, null, orderBy);

        if (ret == null) {
            MyLog.info(TAG, "query: failed");
        } else {
            // Watches the requested URI, which equals CONTENT_URI after checkUri, so notifyChange
            // reaches this cursor.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        checkUri(uri);

        // Copied so that adding user_id does not change the caller's values.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();
        // Overwrites any user_id the caller supplied.
        values.put(USER_ID, DoctorClientApplication.getInstance().getUserAccount());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is raised here as an SQLException.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        notifyChange();
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        checkUri(uri);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(TABLE_NAME, ChatDatabaseHelper.buildWhere(where),
                ChatDatabaseHelper.buildWhereArgs(whereArgs));

        // Notifies even when nothing was deleted.
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        checkUri(uri);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(TABLE_NAME, values, ChatDatabaseHelper.buildWhere(where),
                ChatDatabaseHelper.buildWhereArgs(whereArgs));

        // An update that touches no rows sends no notification.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        return CONTENT_TYPE;
    }

    private void checkUri(Uri uri) {
        if (URI_MATCHER.match(uri) != TABLE) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**============================================================
     * notifyChange implemention
     *============================================================*/

    private long last_notify = 0;

    /**
     * 与其他数据提供者相同的节流：距上次超过500ms立即通知，否则200ms后通知（替换尚未执行的通知）
     */
    private void notifyChange() {
        // Any pending delayed notification is dropped first, so at most one is ever queued.
        mNotifyHandler.removeCallbacks(mNotifyChange);
        long ts = System.currentTimeMillis();
        // Example: a write at 10000 ms after a quiet period notifies at once; writes at 10100 and
        // 10250 each repost the 200 ms delay, so a single notification fires at 10450.
        if (ts > last_notify + 500) {
            mNotifyChange.run();
        } else {
            mNotifyHandler.postDelayed(mNotifyChange, 200);
        }
        // Updated on every call, so writes arriving under 500 ms apart stay deferred, each repost
        // pushing the notification back until 200 ms pass with no write.
        last_notify = ts;
    }

    /**
     * Created with the constructing thread's Looper, so delayed notifications run on that thread.
     */
    private Handler mNotifyHandler = new Handler();

    private Runnable mNotifyChange = new Runnable() {
        public void run() {
            MyLog.debug(TAG, "notifying change");
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };
}
