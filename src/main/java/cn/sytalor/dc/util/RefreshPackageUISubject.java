/*
 * Keeps one shared list of RefreshPackageUIObserver subscribers and offers three notify methods.
 * notifyChangePackageSoldOutState, notifyChangePackagePutAwayState and
 * notifyChangePackageDeleteInfo each call only their own callback on every subscriber with the
 * given package id. The single publisher is obtained through getInstance. Subscriptions are keyed
 * by runtime class name: registering replaces any existing subscriber of the same class, and
 * unregistering removes it.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 更改套餐状态  发布者
 *
 */
public class RefreshPackageUISubject {
    /**
     * Volatile, so the instance assigned inside the synchronized block is seen whole by threads
     * checking it without the lock.
     */
    private static volatile RefreshPackageUISubject instance;//发布者对象
    /**
     * Holds at most one subscriber per class name, ordered by most recent registration last.
     */
    private List<RefreshPackageUIObserver> observerList;

    private RefreshPackageUISubject() {
        observerList = new ArrayList<RefreshPackageUIObserver>();
    }

    public static RefreshPackageUISubject getInstance() {
        if (instance == null) {
            synchronized (RefreshPackageUISubject.class) {
                if (instance == null) {
                    instance = new RefreshPackageUISubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(RefreshPackageUIObserver observer) {
        List<RefreshPackageUIObserver> removeList = new ArrayList<RefreshPackageUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshPackageUIObserver oInstance = observerList.get(k);
            // Example: [M1, N1] and registObserver(M2) gives [N1, M2]. Registering M1 again gives
            // [N1, M1] and never a duplicate entry.
            if (oInstance.getClass().getName().equals(observer.getClass().getName())) {
                removeList.add(oInstance);
                break;
            }
        }
        observerList.removeAll(removeList);
        observerList.add(observer);
    }

    /**
     * 消息取消订阅
     */
    public void unregistObserver(RefreshPackageUIObserver observer) {
        List<RefreshPackageUIObserver> removeList = new ArrayList<RefreshPackageUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshPackageUIObserver oInstance = observerList.get(k);
            // Because only the class name is compared, an unregistered object of a subscribed
            // class still removes that subscriber.
            if (oInstance.getClass().getName().equals(observer.getClass().getName())) {
                removeList.add(oInstance);
                break;
            }
        }
        observerList.removeAll(removeList);
    }


    /**
     * 通知接受者 更改套餐已下架为售罄
     */
    public void notifyChangePackageSoldOutState(String packageId) {
        // Subscribers receive changePackageSoldOutState in list order, all with the same
        // packageId.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshPackageUIObserver observerInstance = observerList.get(k);
            observerInstance.changePackageSoldOutState(packageId);
        }
    }

    /**
     * 通知接受者 更改套餐审核通过为已发布
     */
    public void notifyChangePackagePutAwayState(String packageId) {
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshPackageUIObserver observerInstance = observerList.get(k);
            // Each subscriber decides what to do with packageId; this loop only forwards it.
            observerInstance.changePackagePutAwayState(packageId);
        }
    }

    /**
     * 通知接受者 删除已发布套餐
     */
    public void notifyChangePackageDeleteInfo(String packageId) {
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshPackageUIObserver observerInstance = observerList.get(k);
            // Delete maps to deletePackageInfo. No other callback is triggered by this method.
            observerInstance.deletePackageInfo(packageId);
        }
    }
}
