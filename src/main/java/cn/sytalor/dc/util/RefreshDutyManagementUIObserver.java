/*
 * Declares the single no-argument callback that RefreshDutyManagementUISubject broadcasts.
 */
package cn.sytalor.dc.util;

/**
 * 刷新排班管理页面 订阅者
 *
 */
public interface RefreshDutyManagementUIObserver {

    void refreshDutyManagementUI();
}
