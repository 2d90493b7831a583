package cn.sytalor.dc.util;

/**
 * 刷新管理页面变更套餐界面 订阅者
 *
 */
public interface RefreshChangePackageUIObserver {

    /**
     * Called synchronously, once per notifyRefreshChangePackageUI call, in registration order.
     */
    void refreshPackageUI();
}
