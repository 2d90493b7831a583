/*
 * Guice Provider that opens the dc_record.db ActiveRecord database, with the five listed entity
 * classes as its tables.
 */
package cn.sytalor.dc.db;

import android.app.Application;

import cn.sytalor.dc.db.entitys.FamilyManagementData;
import cn.sytalor.dc.db.entitys.UpdateStatusData;
import cn.sytalor.dc.db.entitys.UserDetailInfo;
import cn.sytalor.dc.db.entitys.ZztjAlarmInfo;
import cn.sytalor.dc.db.entitys.ZztjEntity;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.torvebex.activerecord.ActiveRecordBase;

/**
 * 提供ORM数据库句柄（ConfigureModule中绑定为单例），表为各ActiveRecord实体
 */
public class DatabaseProvider implements Provider<ActiveRecordBase> {

    public static final String DATABASE_NAME = "dc_record.db";

    /**
     * 版本变化时所有表重建，原有数据丢弃
     */
    public static final int DATABASE_VERSION = 1;

    private final Application application;

    @Inject
    public DatabaseProvider(Application application) {
        this.application = application;
    }

    @Override
    public ActiveRecordBase get() {
        // Each call runs createInstance again; the class list here fixes which entity classes the
        // database is opened with.
        return ActiveRecordBase.createInstance(application, DATABASE_NAME, DATABASE_VERSION,
                ZztjEntity.class, ZztjAlarmInfo.class, UserDetailInfo.class,
                FamilyManagementData.class, UpdateStatusData.class);
    }
}
