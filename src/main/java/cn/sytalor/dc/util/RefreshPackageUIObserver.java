/*
 * Declares three package callbacks, each given a package id by RefreshPackageUISubject.
 */
package cn.sytalor.dc.util;

/**
 * 更改套餐套餐状态  订阅者
 *
 */
public interface RefreshPackageUIObserver {

    void changePackageSoldOutState(String packageId);

    void changePackagePutAwayState(String packageId);

    void deletePackageInfo(String packageId);
}
