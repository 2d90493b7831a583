/*
 * Maintains one shared list of RefreshHomeFragmentUIObserver subscribers and calls
 * requestDataAgain on each of them when notifyRequestDataAgain is invoked. getInstance lazily
 * creates the only publisher. registObserver removes any earlier subscriber of the same runtime
 * class before appending the new one, so each class is subscribed at most once. unregistObserver
 * removes by that class match.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新首页界面  发布者
 */
public class RefreshHomeFragmentUISubject {
    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully initialised
     * object.
     */
    private static volatile RefreshHomeFragmentUISubject instance;//发布者对象
    private List<RefreshHomeFragmentUIObserver> observerList;

    private RefreshHomeFragmentUISubject() {
        observerList = new ArrayList<RefreshHomeFragmentUIObserver>();
    }

    public static RefreshHomeFragmentUISubject getInstance() {
        if (instance == null) {
            synchronized (RefreshHomeFragmentUISubject.class) {
                if (instance == null) {
                    instance = new RefreshHomeFragmentUISubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(RefreshHomeFragmentUIObserver observer) {
        List<RefreshHomeFragmentUIObserver> removeList = new ArrayList<RefreshHomeFragmentUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshHomeFragmentUIObserver oInstance = observerList.get(k);
            // Example: [H1] plus registObserver(H2) leaves [H2]. A second fragment object of the
            // same class displaces the first.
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
    public void unregistObserver(RefreshHomeFragmentUIObserver observer) {
        List<RefreshHomeFragmentUIObserver> removeList = new ArrayList<RefreshHomeFragmentUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshHomeFragmentUIObserver oInstance = observerList.get(k);
            // Nothing is removed when no subscriber shares the argument's class name.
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
    public void notifyRequestDataAgain() {
        // Subscribers are called one after another on the calling thread; an exception from one
        // stops the rest.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshHomeFragmentUIObserver observerInstance = observerList.get(k);
            observerInstance.requestDataAgain();
        }
    }
}
