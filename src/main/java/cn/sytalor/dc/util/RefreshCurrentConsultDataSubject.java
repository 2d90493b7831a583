/*
 * Holds a single shared list of RefreshCurrentConsultDataObserver subscribers and broadcasts one
 * of two refresh callbacks to all of them. notifyRefreshDataUI triggers refreshChangeData and
 * notifyRefreshHistoryDataUI triggers refreshHistoryData. A subscriber gets only the callback that
 * belongs to the notify method called. The sole instance comes from getInstance. Registration keys
 * on runtime class name, so a class has at most one live subscriber.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新远程会诊界面数据 发布者
 *
 */
public class RefreshCurrentConsultDataSubject {
    /**
     * Volatile field read outside the lock in getInstance; the second null check inside the lock
     * stops two threads from each creating an instance.
     */
    private static volatile RefreshCurrentConsultDataSubject instance;//发布者对象
    /**
     * Subscribers are notified in list order. A class that registers again moves to the end.
     */
    private List<RefreshCurrentConsultDataObserver> observerList;

    private RefreshCurrentConsultDataSubject() {
        observerList = new ArrayList<RefreshCurrentConsultDataObserver>();
    }

    public static RefreshCurrentConsultDataSubject getInstance() {
        if (instance == null) {
            synchronized (RefreshCurrentConsultDataSubject.class) {
                if (instance == null) {
                    instance = new RefreshCurrentConsultDataSubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(RefreshCurrentConsultDataObserver observer) {
        List<RefreshCurrentConsultDataObserver> removeList = new ArrayList<RefreshCurrentConsultDataObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshCurrentConsultDataObserver oInstance = observerList.get(k);
            // Example: with [A1, B1] registered, registObserver(A2) finds A1 by class name,
            // removes it, and appends A2 to give [B1, A2]. Calling it again with the same object
            // simply re-appends it.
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
    public void unregistObserver(RefreshCurrentConsultDataObserver observer) {
        List<RefreshCurrentConsultDataObserver> removeList = new ArrayList<RefreshCurrentConsultDataObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshCurrentConsultDataObserver oInstance = observerList.get(k);
            // Removal keys on class name, so passing a fresh object of the subscribed class still
            // unsubscribes the old one. A class that was never registered leaves the list
            // unchanged.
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
    public void notifyRefreshDataUI() {
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshCurrentConsultDataObserver observerInstance = observerList.get(k);
            observerInstance.refreshChangeData();
        }
    }

    /**
     * 通知接受者
     */
    public void notifyRefreshHistoryDataUI() {
        // Same fan-out as notifyRefreshDataUI, but it reaches the history callback instead.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshCurrentConsultDataObserver observerInstance = observerList.get(k);
            observerInstance.refreshHistoryData();
        }
    }
}
