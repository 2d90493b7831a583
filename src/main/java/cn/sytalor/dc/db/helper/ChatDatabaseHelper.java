/*
 * Builds and migrates the local SQLite chat database, chat.db, and supplies helpers that scope
 * queries to the logged-in account. onCreate creates eight tables plus two indexes on chats.
 * onUpgrade adds missing columns to chats for old versions 16 and 17; for any other old version it
 * drops every table and calls onCreate again. The static helpers prepend a user_id condition to a
 * caller's selection: buildWhere and buildWhereArgs are used as a pair, and buildSelection inlines
 * the account instead.
 */
package cn.sytalor.dc.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.util.MyLog;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "ChatDatabaseHelper";

    public static final String DATABASE_NAME = "chat.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open. The chats table built in onCreate already has the columns that the ALTER paths
     * add, so fresh and upgraded databases end up with the same schema.
     */
    public static final int DATABASE_VERSION = 20;

    public ChatDatabaseHelper(Context context) {
        // The null cursor factory selects the default cursors. The file is opened lazily, on the
        // first getReadableDatabase or getWritableDatabase call, and that is when onCreate or
        // onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        MyLog.info(TAG,"开始创建聊天数据库！");
        String chatSQL = "CREATE TABLE chats (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "user_id TEXT,"
                + "jid TEXT," + "type INTEGER," + "date INTEGER," + "direction INTEGER," + "message TEXT," + "delivery_status INTEGER,"
                + "room_name TEXT," + "room_jid TEXT," + "service_id TEXT," + "service_type TEXT," + "show_status INTEGER,"
                + "packet_id TEXT" + ");";

        MyLog.info(TAG,"创建聊天记录表！");
        sqLiteDatabase.execSQL(chatSQL);

        // Create indexes for 'chats' table
        MyLog.info(TAG,"创建聊天记录索引！");
        // These indexes speed up lookups by packet_id and sorting by date. Dropping chats in
        // recreateTables also drops them in SQLite, so recreating them here does not collide.
        sqLiteDatabase.execSQL("create index idxchats0 on chats(packet_id)");
        sqLiteDatabase.execSQL("create index idxchats1 on chats(date)");

        String chatRoomSQL = "CREATE TABLE chatrooms (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT,"
                + "jid TEXT," + "name TEXT," + "occupantsCount INTEGER,"
                + "subject TEXT," + "natural_name TEXT," + "last_message TEXT, "
                + "last_date INTEGER, description TEXT" + ");";

        MyLog.info(TAG,"创建聊天室记录表！");
        sqLiteDatabase.execSQL(chatRoomSQL);

        String conferenceMessageSQL = "CREATE TABLE multiuserchat (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT,"
                + "jid TEXT," + "type INTEGER," + "date INTEGER,"
                + "direction INTEGER," + "message TEXT," + "delivery_status INTEGER,"
                + "room_name TEXT," + "room_jid TEXT," + "packet_id TEXT" + ");";

        MyLog.info(TAG,"创建多人聊天记录表！");
        sqLiteDatabase.execSQL(conferenceMessageSQL);

        String groupsSQL = "CREATE TABLE groups (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT,"
                + "group_name TEXT"
                + ");";

        MyLog.info(TAG,"创建群分组表！");
        sqLiteDatabase.execSQL(groupsSQL);

        String contactsSQL = "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,jid TEXT , alias TEXT, status_mode INTEGER, status_message TEXT, last_message TEXT, last_date INTEGER, avatar_url TEXT, group_name TEXT" + ");";
        MyLog.info(TAG,"创建联系人表！");
        sqLiteDatabase.execSQL(contactsSQL);

        String systemMessageSQL = "CREATE TABLE system_messages (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT,"
                + "type INTEGER," + "date INTEGER,"
                + "tag_id TEXT," + "title TEXT,"
                + "message TEXT," + "delivery_status INTEGER," + "packet_id TEXT" + ");";
        MyLog.info(TAG,"创建系统消息表！");
        sqLiteDatabase.execSQL(systemMessageSQL);

        // chatroomcontacts repeats the contacts columns and adds member_type, room_name and
        // room_jid.
        createChatRoomContactTable(sqLiteDatabase);

        // 远程监护消息表（EvaluatingProposalsProvider）
        String evaluatingProposalsSQL = "CREATE TABLE evaluatingProposals_messages (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT," + "id TEXT," + "userName TEXT," + "userAccount TEXT," + "mobile TEXT,"
                + "messageContent TEXT," + "zztjmessagetype TEXT," + "date TEXT," + "sendMessageContent TEXT,"
                + "delivery_status INTEGER," + "IsEvaluatingProposals TEXT" + ");";
        // Unlike the other tables, this one stores date as TEXT rather than INTEGER.
        sqLiteDatabase.execSQL(evaluatingProposalsSQL);
    }

    /**
     * 创建群聊联系人表
     */
    private void createChatRoomContactTable(SQLiteDatabase sqLiteDatabase) {
        String contactsSQL = "CREATE TABLE chatroomcontacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,jid TEXT , alias TEXT, status_mode INTEGER, status_message TEXT, last_message TEXT, last_date INTEGER, avatar_url TEXT, member_type TEXT, room_name TEXT, room_jid TEXT" + ");";
        MyLog.info(TAG,"创建群聊联系人表！");
        sqLiteDatabase.execSQL(contactsSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        MyLog.info(TAG,"数据库版本升级: from " + oldVersion + " to " + newVersion);

        // From 16 the chats table gains service_id and service_type, then show_status. From 17 it
        // gains only show_status. Any other old version, for example 15 or 19, goes to
        // recreateTables, which discards all stored rows.
        switch (oldVersion) {
            case 16:
                updateAlterTable(sqLiteDatabase);
                // falls through to add the show_status column as well
            case 17:
                updateAlterTableShowStatus(sqLiteDatabase);
                break;
            case 21:
                break;
            default:
                recreateTables(sqLiteDatabase);
                break;
        }
    }

    /**
     * ALTER TABLE ADD fails if the column already exists, so this must only run on a chats table
     * that still lacks these columns, as it does on the version-16 path.
     */
    public void updateAlterTable(SQLiteDatabase db) {
        Log.i(TAG, "聊天数据库增加字段 ");
        db.execSQL("ALTER TABLE  chats ADD service_id TEXT");
        db.execSQL("ALTER TABLE  chats ADD service_type TEXT");

        Log.i(TAG, "聊天数据库增加字段成功 ");
    }

    public void updateAlterTableShowStatus(SQLiteDatabase db) {
        Log.i(TAG, "聊天数据库增加字段 ");
        db.execSQL("ALTER TABLE  chats ADD show_status INTEGER");

        Log.i(TAG, "聊天数据库增加字段成功 ");
    }

    public void recreateTables(SQLiteDatabase db) {
        MyLog.info(TAG,"重建聊天数据库 ");
        // IF EXISTS keeps the drops from failing when an older schema lacks a table. This list
        // must cover every table onCreate creates, because its CREATE TABLE statements have no IF
        // NOT EXISTS and would throw on a leftover table.
        db.execSQL("DROP TABLE IF EXISTS chats");
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS chatrooms");
        db.execSQL("DROP TABLE IF EXISTS multiuserchat");
        db.execSQL("DROP TABLE IF EXISTS system_messages");
        db.execSQL("DROP TABLE IF EXISTS chatroomcontacts");
        db.execSQL("DROP TABLE IF EXISTS evaluatingProposals_messages");

        onCreate(db);
    }

    // 构建查询语句
    public static String buildWhere(String where) {
        // The account placeholder always comes first, which matches buildWhereArgs putting the
        // account at index 0. With a caller clause, rows whose USER_ID is an empty string also
        // match.
        if (where == null || where.isEmpty()) {
            return "USER_ID = ? ";
        }
        // The caller clause is parenthesised, so an OR inside it cannot bypass the user condition.
        // For example, "jid = ?" with {"a@x"} pairs with the args {account, "a@x"}.
        return "(USER_ID = ? or USER_ID = '') and (" + where + ")";
    }

    // 构建查询参数
    public static String[] buildWhereArgs(String[] whereArgs) {
        String[] newWhereArgsStrings;
        // With no caller args, the result holds only the account, for the lone placeholder in
        // buildWhere. With two caller args, it grows to three elements and the caller args shift
        // to indexes 1 and 2.
        if (whereArgs == null || whereArgs.length == 0) {
            newWhereArgsStrings = new String[] { DoctorClientApplication.getInstance().getUserAccount() };
        }
        else {
            newWhereArgsStrings = new String[whereArgs.length + 1];
            newWhereArgsStrings[0] = DoctorClientApplication.getInstance().getUserAccount();
            System.arraycopy(whereArgs, 0, newWhereArgsStrings, 1, whereArgs.length);
        }
        return newWhereArgsStrings;
    }

    // 构建查询语句
    public static String buildSelection(String selection) {
        // escape single quotes so the account cannot break out of the SQL literal
        String account = String.valueOf(DoctorClientApplication.getInstance().getUserAccount()).replace("'", "''");
        // The account is inlined as a literal here, so the caller's selection args are passed
        // through unchanged. String.valueOf turns a null account into the text "null".
        if (selection == null || selection.isEmpty()) {
            return "USER_ID = '" + account + "' ";
        } else {
            return "USER_ID = '" + account + "' and (" + selection + ")";
        }
    }
}
