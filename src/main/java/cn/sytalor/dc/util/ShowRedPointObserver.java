/*
 * Declares six no-argument callbacks, four for named red points and a hide/show pair for the home
 * one.
 */
package cn.sytalor.dc.util;

/**
 * 显示红点（订阅者接口）
 *
 */
public interface ShowRedPointObserver {
    void showZXRedPointMethod();
    void showYCZDRedPointMethod();
    void showPGJYRedPointMethod();
    void showMFTWRedPointMethod();
    void hideHomeRedBtn();
    void showHomeRedBtn();
}
