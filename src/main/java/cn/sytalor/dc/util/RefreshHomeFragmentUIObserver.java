/*
 * Declares the single no-argument callback that RefreshHomeFragmentUISubject broadcasts.
 */
package cn.sytalor.dc.util;

/**
 * 刷新首页界面 订阅者接口
 *
 */
public interface RefreshHomeFragmentUIObserver {

    void requestDataAgain();
}
