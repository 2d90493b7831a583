/*
 * Shares one list of RefreshDutyManagementUIObserver subscribers across the process and calls
 * refreshDutyManagementUI on each of them from notifyRefreshDutyManagementUI. The instance is
 * created lazily on the first getInstance call. registObserver first evicts any subscriber whose
 * runtime class name equals the newcomer's, then appends the newcomer. unregistObserver does the
 * same eviction without appending.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新排班管理页面 发布者
 *
 */
public class RefreshDutyManagementUISubject {
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly built object.
     */
    private static volatile RefreshDutyManagementUISubject instance;//发布者对象
    private List<RefreshDutyManagementUIObserver> observerList;

    private RefreshDutyManagementUISubject() {
        observerList = new ArrayList<RefreshDutyManagementUIObserver>();
    }

    public static RefreshDutyManagementUISubject getInstance() {
        if (instance == null) {
            synchronized (RefreshDutyManagementUISubject.class) {
                if (instance == null) {
                    instance = new RefreshDutyManagementUISubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(RefreshDutyManagementUIObserver observer) {
        List<RefreshDutyManagementUIObserver> removeList = new ArrayList<RefreshDutyManagementUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshDutyManagementUIObserver oInstance = observerList.get(k);
            // Class-name equality means a new object of an already-subscribed class replaces the
            // old one rather than adding a second entry. That keeps one entry per class and lets
            // the loop break after the first hit.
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
    public void unregistObserver(RefreshDutyManagementUIObserver observer) {
        List<RefreshDutyManagementUIObserver> removeList = new ArrayList<RefreshDutyManagementUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshDutyManagementUIObserver oInstance = observerList.get(k);
            // An empty list or an unknown class makes removeAll a no-op.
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
    public void notifyRefreshDutyManagementUI() {
        // Callbacks run synchronously on the caller's thread, in registration order.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshDutyManagementUIObserver observerInstance = observerList.get(k);
            observerInstance.refreshDutyManagementUI();
        }
    }
}
