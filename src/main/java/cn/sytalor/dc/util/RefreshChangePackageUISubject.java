/*
 * Keeps one shared list of RefreshChangePackageUIObserver subscribers and calls refreshPackageUI
 * on each of them when notifyRefreshChangePackageUI runs. Callers reach the object only through
 * getInstance, subscribe with registObserver and leave with unregistObserver. Subscribers are told
 * apart by runtime class name, so the list holds at most one object per class.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新管理页面变更套餐界面  发布者
 *
 */
public class RefreshChangePackageUISubject {
    /**
     * Volatile so the double-checked lazy creation in getInstance hands every thread a fully
     * constructed object.
     */
    private static volatile RefreshChangePackageUISubject instance;//发布者对象
    private List<RefreshChangePackageUIObserver> observerList;

    private RefreshChangePackageUISubject() {
        observerList = new ArrayList<RefreshChangePackageUIObserver>();
    }

    public static RefreshChangePackageUISubject getInstance() {
        if (instance == null) {
            synchronized (RefreshChangePackageUISubject.class) {
                if (instance == null) {
                    instance = new RefreshChangePackageUISubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(RefreshChangePackageUIObserver observer) {
        List<RefreshChangePackageUIObserver> removeList = new ArrayList<RefreshChangePackageUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshChangePackageUIObserver oInstance = observerList.get(k);
            // Matching is by class name, not identity, so registering a second object of class X
            // replaces the first: [X1, Y1] plus X2 becomes [Y1, X2]. Stopping at the first hit is
            // enough because this method never leaves two entries of one class. observer must be
            // non-null whenever the list has entries, since getClass() is called on it.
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
    public void unregistObserver(RefreshChangePackageUIObserver observer) {
        List<RefreshChangePackageUIObserver> removeList = new ArrayList<RefreshChangePackageUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshChangePackageUIObserver oInstance = observerList.get(k);
            // Any object of the registered class removes the entry, even if it is not the object
            // that was registered.
            if (oInstance.getClass().getName().equals(observer.getClass().getName())) {
                removeList.add(oInstance);
                break;
            }
        }
        observerList.removeAll(removeList);
    }


    /**
     * 通知接受者
     */
    public void notifyRefreshChangePackageUI() {
        // The count is read once, before any callback runs.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshChangePackageUIObserver observerInstance = observerList.get(k);
            observerInstance.refreshPackageUI();
        }
    }
}
