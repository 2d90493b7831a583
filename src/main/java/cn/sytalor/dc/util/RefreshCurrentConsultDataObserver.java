/*
 * Declares the two callbacks that RefreshCurrentConsultDataSubject invokes on its subscribers.
 */
package cn.sytalor.dc.util;

/**
 * 刷新远程会诊界面数据 订阅者接口
 *
 */
public interface RefreshCurrentConsultDataObserver {

    void refreshChangeData();

    void refreshHistoryData();
}
