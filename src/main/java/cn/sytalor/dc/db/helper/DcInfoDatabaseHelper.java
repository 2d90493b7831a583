/*
 * Creates and versions the local SQLite file dc_data.db, which holds a team-member table and a
 * free-question table, each keyed by an autoincrement _id and tagged with user_id. A version
 * change drops both tables and creates them again empty. Static helpers add the current account to
 * a where clause or selection and to its arguments, so queries only reach that user's rows.
 */
package cn.sytalor.dc.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.util.MyLog;

/**
 * dc的本地数据库辅助类<br>
 */
public class DcInfoDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
     * every stored row.
     */
    public static final int DATABASE_VERSION = 12;

    public static final String DATABASE_NAME = "dc_data.db";

    public static final String TAG = "DcInfoDatabaseHelper";

    public DcInfoDatabaseHelper(final Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // 创建团队成员数据库表
        String teamManagermentMessageSql = "CREATE TABLE teamManager_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,dcAccount TEXT,dcAvaterPath TEXT,dcName TEXT,dcPhone TEXT,dcCode TEXT,dcSex TEXT" + " );";
        MyLog.info(
                TAG,
                "创建团队成员管理表！");
        db.execSQL(teamManagermentMessageSql);
        // 创建免费提问管理数据库表
        String freeAskMessageSql = "CREATE TABLE free_ask_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,serviceLogId TEXT,userAccount TEXT,userName TEXT,userHeadImage TEXT,serviceProviderAccount TEXT,serviceProviderName TEXT,serviceProviderHeadImage TEXT,serviceStatus TEXT,evaluateStatus TEXT,illnessTypeId TEXT,illnessTypeName TEXT,applyTime TEXT,problem TEXT"
                + " );";
        MyLog.info(
                TAG,
                "创建免费提问管理表！");
        db.execSQL(freeAskMessageSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // oldVersion and newVersion are ignored, so every upgrade recreates the tables and loses
        // their data.
        recreateTables(db);
    }

    /**
     * 重建所有的表<br>
     */
    public void recreateTables(SQLiteDatabase db)
    {
        MyLog.info(
                TAG,
                "重建数据库 ");
        // IF EXISTS lets the rebuild run even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS teamManager_messages");
        db.execSQL("DROP TABLE IF EXISTS free_ask_messages");
        onCreate(db);
    }

    /**
     * 往where之后添加一个条件。只有当前实例的用户才有操作数据库的条件<br>
     */
    public static String buildWhere(String where)
    {
        // The result starts with one ? for the account, so it must be paired with buildWhereArgs,
        // which puts the account first. A non-empty where also matches rows with an empty USER_ID:
        // a=? becomes (USER_ID = ? or USER_ID = '') and (a=?).
        if (where == null || where.isEmpty())
            return "USER_ID = ? ";
        else
            return "(USER_ID = ? or USER_ID = '') and (" + where + ")";
    }

    /**
     * 返回给where参数使用的选择条件。只有当前实例的用户才有操作数据库的条件<br>
     */
    public static String buildSelection(String selection)
    {
        // The account is inlined as a literal here, so this selection needs no extra argument.
        if (selection == null || selection.isEmpty())
            return "USER_ID = '"
                    + DoctorClientApplication.getInstance().getUserAccount() + "' ";
        else
            return "USER_ID = '"
                    + DoctorClientApplication.getInstance().getUserAccount() + "' and " + "(" + selection
                    + ")";
    }

    /**
     * 往whereArgs之前添加一个参数。其中参数就是当前实例的用户名称<br>
     */
    public static String[] buildWhereArgs(String[] whereArgs)
    {
        String[] newWhereArgsStrings = null;
        if (whereArgs == null || whereArgs.length == 0)
            newWhereArgsStrings = new String[]{DoctorClientApplication
                    .getInstance().getUserAccount()};
        else
        {
            // The account goes first to fill the leading ? from buildWhere, so {x} becomes
            // {account, x}.
            newWhereArgsStrings = new String[whereArgs.length + 1];
            newWhereArgsStrings[0] = DoctorClientApplication.getInstance()
                    .getUserAccount();
            System.arraycopy(whereArgs, 0, newWhereArgsStrings, 1,
                    whereArgs.length);
        }
        return newWhereArgsStrings;
    }

}
