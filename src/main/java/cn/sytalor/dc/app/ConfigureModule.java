/*
 * Binds ActiveRecordBase to DatabaseProvider as an eager singleton, so Guice builds the database
 * object once when the injector is created.
 */
package cn.sytalor.dc.app;

import cn.sytalor.dc.db.DatabaseProvider;

import com.google.inject.AbstractModule;

import org.torvebex.activerecord.ActiveRecordBase;

/**
 * Guice 配置管理包
 *
 * @ClassName: ConfigureModule
 */
public class ConfigureModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ActiveRecordBase.class).toProvider(DatabaseProvider.class).asEagerSingleton();
    }

}
