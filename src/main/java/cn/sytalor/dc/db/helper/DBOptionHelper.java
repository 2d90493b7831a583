/*
 * Reads and writes user details, vital-sign records (ZztjEntity) and their alarms (ZztjAlarmInfo)
 * in the local database through one injected ActiveRecordBase. Each public method opens the
 * database, does its work and closes it in a finally block, so no method relies on another having
 * opened it first. Queries are built as SQL text with values passed through escape; the list
 * queries bind only the message type as a ? argument. A caught ActiveRecordException is printed
 * and turned into a fallback such as null, -1, 0 or an empty list.
 */
package cn.sytalor.dc.db.helper;

import android.database.Cursor;

import cn.sytalor.dc.db.entitys.UserDetailInfo;
import cn.sytalor.dc.db.entitys.ZztjAlarmInfo;
import cn.sytalor.dc.db.entitys.ZztjEntity;
import cn.sytalor.dc.util.PageInfo;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.torvebex.activerecord.ActiveRecordBase;
import org.torvebex.activerecord.ActiveRecordException;

/**
 * 本地数据库操作
 */
public class DBOptionHelper {

    /**
     * ＯＲＭ框架的对象
     */
    @Inject
    private ActiveRecordBase db;

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escape(String value) {
        // String.valueOf turns a null argument into the text null instead of throwing. Doubling
        // each single quote keeps the value inside one SQL string literal, so O'Neil becomes
        // O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 通过用户id和身份证号码获取用户详细信息
     * @param sfzh 接诊者身份证号
     * @return 当前用户详细信息
     */
    public UserDetailInfo getUserDetailInfo(String sfzh, String userId) {
        try {
            db.open();
            // The IN list always holds userId and adds sfzh only when it is given, so rows whose
            // SFZH equals either value match. With userId u1 and sfzh 110 the clause reads SFZH in
            // ('u1', '110').
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            // No ordering is passed, so when both values match rows, the database decides which
            // row list.get(0) returns.
            List<UserDetailInfo> list = db.findColumnByWhere(false, UserDetailInfo.class,
                    new String[]{"*"}, "SFZH in (" + inClause + ")", null, null, null, null);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            // This finally also runs after the return inside try, so the connection is closed on
            // success, on an empty result and after a caught exception.
            db.close();
        }
        return null;
    }

    /**
     * 通过身份证号码获取用户档案编号
     * @param sfzh 接诊者身份证号
     * @return 用户档案编号
     */
    public String getRecordOrderBySfzh(String sfzh, String userId) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            // Only the DABH column is requested, and only dabh of the first row is used.
            List<UserDetailInfo> list = db.findColumnByWhere(true, UserDetailInfo.class,
                    new String[]{"DABH"}, "SFZH in (" + inClause + ")", null, null, null, null);
            if (list != null && list.size() > 0) {
                return list.get(0).dabh;
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * 保存用户详细信息
     */
    public long insertUserDerailInfo(UserDetailInfo userDetailInfo) {
        try {
            db.open();
            // The result of insert is returned as it is; the -1 below is reached only when the ORM
            // throws.
            return userDetailInfo.insert();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return -1;
    }

    /**
     * 有则更新，没有则插入
     */
    public int updateOrInsertUserDerailInfo(UserDetailInfo userDetailInfo) {
        try {
            db.open();
            // The existing row is looked up by SFZH only. If one is found, the fields of the
            // argument are copied onto that loaded row, so the row keeps its own key, and the row
            // is updated; otherwise the argument itself is inserted.
            List<UserDetailInfo> userDetailInfos = db.findByColumn(
                    UserDetailInfo.class, "SFZH", userDetailInfo.sfzh);
            if (userDetailInfos.size() != 0) {
                UserDetailInfo curInfo = userDetailInfos.get(0);
                curInfo.csrq = userDetailInfo.csrq;
                curInfo.dabh = userDetailInfo.dabh;
                curInfo.dazt = userDetailInfo.dazt;
                curInfo.gzdw = userDetailInfo.gzdw;
                curInfo.hjlb = userDetailInfo.hjlb;
                curInfo.jhr = userDetailInfo.jhr;
                curInfo.jhrdh = userDetailInfo.jhrdh;
                curInfo.jkdajgmc = userDetailInfo.jkdajgmc;
                curInfo.phone = userDetailInfo.phone;
                curInfo.rhxx = userDetailInfo.rhxx;
                curInfo.rqJdrq = userDetailInfo.rqJdrq;
                curInfo.sfzh = userDetailInfo.sfzh;
                curInfo.whcd = userDetailInfo.whcd;
                curInfo.xb = userDetailInfo.xb;
                curInfo.xm = userDetailInfo.xm;
                curInfo.xx = userDetailInfo.xx;
                curInfo.xxdzCjl = userDetailInfo.xxdzCjl;
                curInfo.xxdzXzj = userDetailInfo.xxdzXzj;
                curInfo.xxdzZrc = userDetailInfo.xxdzZrc;
                curInfo.xxhzdz = userDetailInfo.xxhzdz;
                curInfo.ylzh = userDetailInfo.ylzh;
                curInfo.ysJdys = userDetailInfo.ysJdys;
                curInfo.ysZrys = userDetailInfo.ysZrys;
                curInfo.zy = userDetailInfo.zy;
                // Binds the loaded row to the handle that db.open just opened, so the update goes
                // through the connection that finally closes.
                curInfo.setDatabase(db.getDatabase());
                return curInfo.update();
            } else {
                userDetailInfo.setDatabase(db.getDatabase());
                // The update branch returns the result of update, and this branch returns the
                // result of insert cast to int.
                return (int) userDetailInfo.insert();
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return 0;
    }

    /**
     * 保存诊断数据，已存在的数据跳过
     *
     * @return 最后一次插入的结果，没有插入则为-1
     */
    public long insertZztjInfo(ZztjEntity... zztjInfos) {
        // Stays -1 when the array is empty or every entity is already stored; otherwise it holds
        // the result of the last insert only.
        long result = -1;
        // Set only after beginTransaction returns, so finally ends a transaction only when one was
        // begun.
        boolean inTransaction = false;
        try {
            db.open();
            db.getDatabase().beginTransaction();
            inTransaction = true;
            for (ZztjEntity entity : zztjInfos) {
                // An entity whose ID is already stored is skipped, not overwritten.
                List<ZztjEntity> zztjEntities = db.findByColumn(ZztjEntity.class, "ID", entity.id);
                if (zztjEntities != null && zztjEntities.size() > 0) {
                    continue;
                }
                // ORDER_DATE is the first ten characters of atTime. For an AT_TIME shaped
                // yyyy-MM-dd HH:mm:ss, which the range queries below assume, this keeps
                // yyyy-MM-dd, the value that getLatestZztjInfo groups on. An atTime shorter than
                // ten characters throws StringIndexOutOfBoundsException.
                String orderDate = entity.getAtTime().substring(0, 10);
                entity.setOrderDate(orderDate);
                entity.setDatabase(db.getDatabase());
                result = entity.insert();
            }
            //提交事务
            db.getDatabase().setTransactionSuccessful();
        } catch (ActiveRecordException e){
            e.printStackTrace();
        } finally {
            // setTransactionSuccessful is reached only when the loop finishes, so after a caught
            // exception the transaction is ended without being marked successful.
            if (inTransaction) {
                db.getDatabase().endTransaction();
            }
            db.close();
        }
        return result;
    }

    /**
     * Follows the same batch pattern as insertZztjInfo: alarms whose ID is already stored are
     * skipped, and each new alarm gets alarm state 0 and the given userID before it is inserted.
     * The result of the last insert is returned, or -1.
     */
    public long insertZztjAlarmInfo(String userID, ZztjAlarmInfo... zztjAlarmInfos) {
        long result = -1;
        boolean inTransaction = false;
        try {
            db.open();
            db.getDatabase().beginTransaction();
            inTransaction = true;
            for (ZztjAlarmInfo entity : zztjAlarmInfos) {
                // 从本地数据库用id查询是否已存在改信息
                List<ZztjAlarmInfo> zztjEntities = db.findByColumn(ZztjAlarmInfo.class, "ID", entity.id);
                if (zztjEntities != null && zztjEntities.size() > 0) {
                    continue;
                }
                entity.setAlarmState("0");
                entity.userId = userID;
                entity.setDatabase(db.getDatabase());
                result = entity.insert();
            }
            //提交事务
            db.getDatabase().setTransactionSuccessful();
        } catch (ActiveRecordException e){
            e.printStackTrace();
        } finally {
            if (inTransaction) {
                db.getDatabase().endTransaction();
            }
            db.close();
        }
        return result;
    }

    /**
     * 根据messageId删除诊疗数据以及告警提示数据
     */
    public void deleteZztjInfoByMessageId(String id) {
        try {
            db.open();
            // An alarm points at its record through NORMAL_ID, which holds the record's ID, so one
            // id clears the record and its alarms.
            db.getDatabase().execute("delete from ZZTJ_ENTITY where " +
                    "ID = '" + escape(id) + "'");
            db.getDatabase().execute("delete from ZZTJ_ALARM_INFO where " +
                    "NORMAL_ID = '" + escape(id) + "'");
        }  catch (ActiveRecordException e)  {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 根据数据id修改身份证号码以及对应的姓名
     */
    public void updateZztjInfoSfzhById(String id, String sfzh, String userName, String code) {
        try {
            db.open();
            // The record gets new SFZH, USER_NAME and CODE values, while its alarms, found through
            // NORMAL_ID, get only SFZH and USER_NAME.
            String sql = "update ZZTJ_ENTITY set " +
                    "SFZH = '" + escape(sfzh) + "',"
                    + "USER_NAME = '" + escape(userName) + "',"
                    + "CODE = '" + escape(code) + "'"
                    + " where ID = '" + escape(id) + "'";
            String sqlAlarm = "update ZZTJ_ALARM_INFO set " +
                    "SFZH = '" + escape(sfzh) + "',"
                    + "USER_NAME = '" + escape(userName) + "'"
                    + " where NORMAL_ID = '" + escape(id) + "'";
            db.getDatabase().execute(sql);
            db.getDatabase().execute(sqlAlarm);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 获取诊疗数据列表
     */
    public List<ZztjEntity> getZztjInfo(String sfzh, String userId, String type, String month) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            // type is bound to the ? through the argument array, and the other values are inlined
            // as escaped literals. month is a LIKE prefix, so yyyy-MM matches every AT_TIME in
            // that month, and grouping by ORDER_DATE yields one row per day.
            return db.findColumnByWhere(false, ZztjEntity.class,
                    new String[]{"_id", "SP", "DP", "HR", "AT_TIME"},
                    "SFZH in (" + inClause + ") and ZZTJ_MESSAGE_TYPE = ? and " + "AT_TIME like '" + escape(month) + "%'",
                            new String[]{type}, // 声明类型替换问号内容
                            "ORDER_DATE", //根据atTime当天日期分组
                    "AT_TIME desc", // 根据atTime降序获取
                    null);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return Collections.emptyList();
    }

    /**
     * Uses the same filter as getZztjInfo, but returns every row without grouping, oldest first,
     * and loads ID, SERIAL and CODE instead of DP and HR.
     */
    public List<ZztjEntity> getAllZztjInfo(String sfzh, String userId, String type, String month) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            return db.findColumnByWhere(false, ZztjEntity.class,
                    new String[]{"_id", "ID", "SP", "SERIAL", "AT_TIME", "CODE"},
                    "SFZH in (" + inClause + ") and ZZTJ_MESSAGE_TYPE = ? and " + "AT_TIME like '" + escape(month) + "%'",
                    new String[]{type}, // 声明类型替换问号内容
                    null,
            "AT_TIME asc", // 根据atTime升序获取
                    null);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return Collections.emptyList();
    }

    /**
     * Counts the matching rows first so PageInfo carries the total, then loads one page, newest
     * first, with pageLimit passed to the ORM as the limit. type is inlined here rather than bound
     * because the same where text feeds the raw count query, which takes no arguments.
     */
    public PageInfo getAllZztjInfo(String sfzh, String userId, String type, String month, String pageLimit) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            String where = "SFZH in ( " + inClause + ") and " +
                    "ZZTJ_MESSAGE_TYPE = '" + escape(type) + "' and "
                    + "AT_TIME like '" + escape(month) + "%'";
            String sql = "select count(*) from ZZTJ_ENTITY where " + where;

            Cursor c = db.getDatabase().rawQuery(sql);
            PageInfo pageInfo = new PageInfo();
            if (c.getCount() < 0) {
                c.close();
                pageInfo.setCount(0);
                pageInfo.setDates(Collections.<ZztjEntity>emptyList());
                return pageInfo;
            }
            // count(*) returns a single row, so moveToFirst lands on it and getInt(0) reads the
            // total, which can exceed the size of the page.
            c.moveToFirst();
            pageInfo.setCount(c.getInt(0));
            c.close();
            List<ZztjEntity> zztjEntities = db.findColumnByWhere(false, ZztjEntity.class,
                    new String[]{"_id", "SP", "DP", "HR", "AT_TIME"},
                    where, null,
                    null,
                    "AT_TIME desc", // 根据atTime降序获取
                    pageLimit);
            pageInfo.setDates(zztjEntities);
            return pageInfo;
        } catch (ActiveRecordException e) {
            e.printStackTrace();
            // Unlike the list queries, a failure here yields null, so callers must handle a null
            // PageInfo.
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * 获取告警信息列表
     */
    public PageInfo getAllAlarmInfo(String userId, String month, String pageLimit) {
        // Alarms are filtered by USER_ID rather than by SFZH. The sort puts STATUS 0 before 1, and
        // updateAlarmRecordStatus sets STATUS to 1, so unread alarms come first and each group
        // runs newest first.
        try {
            db.open();
            String where = "USER_ID = '" + escape(userId) + "' and AT_TIME like '" + escape(month) + "%'";
            String sql = "select count(*) from ZZTJ_ALARM_INFO where " + where;
            Cursor c = db.getDatabase().rawQuery(sql);
            if (c.getCount() < 0) {
                c.close();
                return null;
            }
            c.moveToFirst();
            PageInfo pageInfo = new PageInfo();
            pageInfo.setCount(c.getInt(0));
            c.close();
            List<ZztjAlarmInfo> zztjAlarmInfos = db.findColumnByWhere(false, ZztjAlarmInfo.class,
                    new String[] {"_id", "SPLI_VALUE", "MESSAGE_TITLE",
                            "MESSAGE_CONTENT", "USER_NAME", "AT_TIME", "STATUS"},
                    where, null, null,
                    "STATUS asc, AT_TIME desc", pageLimit);
            pageInfo.setDates(zztjAlarmInfos);
            return pageInfo;
        } catch (ActiveRecordException e) {
            e.printStackTrace();
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * 获取本地所有未读告警数量
     */
    public int getAllAlarmInfoUnReadNum(String sfzh, String userId, String month) {
        // Counts alarms in the month with STATUS 0, matching SFZH against userId and sfzh as the
        // record queries do, unlike getAllAlarmInfo, which filters on USER_ID.
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            String where = "SFZH in ( " + inClause + ") and " +
                    "AT_TIME like '" + escape(month) + "%' and " +
                    "STATUS = '0'";
            String sql = "select count(_id) from ZZTJ_ALARM_INFO where " + where;
            Cursor c = db.getDatabase().rawQuery(sql);
            // The inner finally closes the cursor even when the count is returned from inside; an
            // empty cursor falls through to 0.
            try {
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            } finally {
                c.close();
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return 0;
    }

    /**
     * 更新告警数据状态
     */
    public void updateAlarmRecordStatus(long _id) {
        try {
            db.open();
            // Setting STATUS to 1 removes the alarm from getAllAlarmInfoUnReadNum and sorts it
            // after the unread alarms in getAllAlarmInfo by month.
            db.getDatabase().execute("update ZZTJ_ALARM_INFO" +
                    " set STATUS = '1' where _id = '" + _id + "'");
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 根据Entity类中id删除告警数据
     */
    public void deleteAlarmRecord(ZztjAlarmInfo... zztjAlarmInfos) {
        try {
            db.open();
            // Each alarm is bound to the open handle before delete. The loop runs without a
            // transaction, so if one delete throws, the earlier deletions stay and the rest are
            // not attempted.
            for (ZztjAlarmInfo zztjAlarmInfo : zztjAlarmInfos) {
                zztjAlarmInfo.setDatabase(db.getDatabase());
                zztjAlarmInfo.delete();
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Clears alarms, then records, then user details, each in its own statement; if one fails, the
     * tables after it are left untouched.
     */
    public void deleteUserData() {
        try {
            db.open();
            db.getDatabase().execute("delete from ZZTJ_ALARM_INFO");
            db.getDatabase().execute("delete from ZZTJ_ENTITY");
            db.getDatabase().execute("delete from USER_DETAIL_INFO");
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 根据id获取诊疗数据
     */
    public ZztjEntity getZztjInfoById(String id) {
        try {
            db.open();
            // If several rows share the ID the first is returned; if none does, null.
            List<ZztjEntity> zztjEntities = db.findByColumn(ZztjEntity.class, "ID", id);
            if (zztjEntities == null || zztjEntities.size() <= 0) {
                return null;
            }
            return zztjEntities.get(0);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return null;
    }

    /**
     *获取一年中每月最新的信息
     */
    public List<ZztjEntity> getZztjInfoByYear(String sfzh, String userId, String type, String year) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            // The subquery keeps the latest AT_TIME of each month, because substr(AT_TIME,1,7) is
            // the yyyy-MM part, within the given year prefix. The outer query then loads the rows
            // with those times, newest first.
            return db.findColumnByWhere(false, ZztjEntity.class,
                    new String[]{"_id", "SP", "DP", "HR", "AT_TIME"},
                    "AT_TIME IN (SELECT max(AT_TIME) FROM ZZTJ_ENTITY"
                            + " WHERE SFZH in (" + inClause + ") and ZZTJ_MESSAGE_TYPE = ? and " +
                            "AT_TIME like '" + escape(year) + "%' GROUP BY substr(AT_TIME,1,7)) ",
                    new String[]{type}, // 声明类型替换问号内容
                    null,
            "AT_TIME desc", // 根据atTime降序获取
                    null);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return Collections.emptyList();
    }

    /**
     *获取一天中每小时最新的信息
     */
    public List<ZztjEntity> getZztjInfoByDay(String sfzh, String userId, String type, String day) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            // substr(AT_TIME,1,13) is the yyyy-MM-dd HH part, so this keeps the latest reading of
            // each hour whose AT_TIME starts with day.
            return db.findColumnByWhere(false, ZztjEntity.class,
                    new String[]{"_id", "SP", "DP", "HR", "AT_TIME"},
                    "AT_TIME IN (SELECT max(AT_TIME) FROM ZZTJ_ENTITY"
                            + " WHERE SFZH in (" + inClause + ") and ZZTJ_MESSAGE_TYPE = ? and " +
                            "AT_TIME like '" + escape(day) + "%' GROUP BY substr(AT_TIME,1,13)) ",
                    new String[]{type}, // 声明类型替换问号内容
                    null,
            "AT_TIME desc", // 根据atTime降序获取
                    null);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return Collections.emptyList();
    }

    /**
     * 根据id修改编码
     */
    public void updateZztjRecordCode(String id, String code) {
        try {
            db.open();
            // Only the record's CODE changes; alarms linked to it through NORMAL_ID keep their
            // values.
            db.getDatabase().execute("update ZZTJ_ENTITY" +
                    " set CODE = '" + escape(code) + "' where ID = '" + escape(id) + "'");
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 获取一段时间内每天最新的信息
     */
    public List<ZztjEntity> getLatestZztjInfo(String sfzh, String userId, String type, String date) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            // Groups by ORDER_DATE, which insertZztjInfo fills with the day part of atTime, so the
            // result holds each day's latest reading among rows whose AT_TIME starts with date.
            return db.findColumnByWhere(false, ZztjEntity.class,
                    new String[]{"_id", "ID", "SP", "DP", "HR", "AT_TIME", "CODE"},
                    "AT_TIME IN (SELECT max(AT_TIME) FROM ZZTJ_ENTITY"
                            + " WHERE SFZH in (" + inClause + ") and ZZTJ_MESSAGE_TYPE = ? and " +
                            "AT_TIME like '" + escape(date) + "%' GROUP BY ORDER_DATE)",
                    new String[]{type}, // 声明类型替换问号内容
                    null,
            "AT_TIME desc", // 根据atTime降序获取
                    null);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return Collections.emptyList();
    }

    /**
     * 获取某一个时间段内生命体征信息列表
     */
    public PageInfo getAllZztjInfo(String sfzh, String userId, String type, String startTime, String endTime, String pageLimit) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            // startTime and endTime are day strings that get 00:00:00 and 23:59:59 appended, so
            // both end days are included in full. BETWEEN compares the text, which follows time
            // order for zero-padded yyyy-MM-dd HH:mm:ss values.
            String where = "SFZH in ( " + inClause + ") and ZZTJ_MESSAGE_TYPE = '" +
                    escape(type) + "' and " + "AT_TIME BETWEEN '" + escape(startTime) + " 00:00:00' AND'"
                    + escape(endTime) + " 23:59:59'";
            String sql = "select count(*) from ZZTJ_ENTITY where " + where;

            Cursor c = db.getDatabase().rawQuery(sql);
            PageInfo pageInfo = new PageInfo();
            if (c.getCount() < 0) {
                c.close();
                pageInfo.setCount(0);
                pageInfo.setDates(Collections.<ZztjEntity>emptyList());
                return pageInfo;
            }
            c.moveToFirst();
            pageInfo.setCount(c.getInt(0));
            c.close();
            List<ZztjEntity> zztjEntities = db.findColumnByWhere(false, ZztjEntity.class,
                    new String[]{"_id", "ID", "SP", "DP", "HR",
                            "AT_TIME", "CODE", "ID", "ZZ_TYPE"},
                    where,
                    null,
                    null,
                    "AT_TIME desc", // 根据atTime降序获取
                    pageLimit);
            pageInfo.setDates(zztjEntities);
            return pageInfo;
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        // Reached only after a caught exception, because both earlier paths return.
        return null;
    }

    /**
     * Counts one user's records of a message type that have the given ZZ_TYPE, over all dates.
     * count(*) always yields one row, so getInt(0) is read without checking moveToFirst.
     */
    public int getZzTypeCount(String sfzh, String userId, String type, String zzType) {
        try {
            db.open();
            String inClause  = "'" + escape(userId) + "'";
            if (sfzh != null) {
                inClause  = inClause + ", '" + escape(sfzh) + "'";
            }
            String where = "SFZH in ( " + inClause + ") and ZZTJ_MESSAGE_TYPE = '" +
                    escape(type) + "' and ZZ_TYPE = '" + escape(zzType) + "'";
            String sql = "select count(*) from ZZTJ_ENTITY where " + where;

            Cursor c = db.getDatabase().rawQuery(sql);
            try {
                c.moveToFirst();
                return c.getInt(0);
            } finally {
                c.close();
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return 0;
    }

    /**
     * 根据时间获取告警信息列表
     */
    public PageInfo getAllAlarmInfo(String userId, String startTime, String endTime, String pageLimit) {
        // Pages alarms the same way as getAllAlarmInfo by month, but over whole days from
        // startTime to endTime. It sorts by ALARM_STATE instead of STATUS and also loads ID.
        try {
            db.open();
            String where = "USER_ID = '" + escape(userId) + "' and AT_TIME"
                    + " BETWEEN '" + escape(startTime) + " 00:00:00' AND'" + escape(endTime) + " 23:59:59'";
            String sql = "select count(*) from ZZTJ_ALARM_INFO where " + where;
            Cursor c = db.getDatabase().rawQuery(sql);
            if (c.getCount() < 0) {
                c.close();
                return null;
            }
            c.moveToFirst();
            PageInfo pageInfo = new PageInfo();
            pageInfo.setCount(c.getInt(0));
            c.close();
            List<ZztjAlarmInfo> zztjAlarmInfos = db.findColumnByWhere(false, ZztjAlarmInfo.class,
                    new String[] {"_id", "SPLI_VALUE", "MESSAGE_TITLE",
                            "MESSAGE_CONTENT", "USER_NAME", "AT_TIME", "ALARM_STATE",
                            "ID"},
                    where, null,
                    null,
                    "ALARM_STATE asc, AT_TIME desc", pageLimit);
            pageInfo.setDates(zztjAlarmInfos);
            return pageInfo;
        } catch (ActiveRecordException e) {
            e.printStackTrace();
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * 获取最后一条生命体征数据时间
     */
    public String getLastTime() {
        // max(AT_TIME) yields one row even for an empty table, and that row's value is null, so a
        // null result means either that no records exist or that the query failed.
        String time = null;
        try {
            db.open();
            String sql = "select max(AT_TIME) from ZZTJ_ENTITY ";
            Cursor c = db.getDatabase().rawQuery(sql);
            if (c.getCount() < 0) {
                c.close();
                return time;
            }
            c.moveToFirst();
            time = c.getString(0);
            c.close();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return time;
    }
}
