/*
 * Holds one shared list of ShowRedPointObserver subscribers and exposes six notify methods. Each
 * notify method calls exactly one of the six callbacks on every subscriber. notifyHideHomeRedPoint
 * and notifyShowHomeRedPoint map to hideHomeRedBtn and showHomeRedBtn, and the other four each
 * target one named red point. getInstance lazily creates the sole publisher. registObserver and
 * unregistObserver key subscribers by runtime class name, so each class has at most one entry.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示红点（发布者）
 */
public class ShowRedPointSubject {
    /**
     * Volatile so the lazily built singleton is safely published to threads that skip the
     * synchronized block.
     */
    private static volatile ShowRedPointSubject instance;//发布者对象
    /**
     * Notification follows this list's order, and a class that re-registers is moved to the end.
     */
    private List<ShowRedPointObserver> observerList;

    private ShowRedPointSubject() {
        observerList = new ArrayList<ShowRedPointObserver>();
    }

    public static ShowRedPointSubject getInstance() {
        if (instance == null) {
            synchronized (ShowRedPointSubject.class) {
                if (instance == null) {
                    instance = new ShowRedPointSubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(ShowRedPointObserver observer) {
        List<ShowRedPointObserver> removeList = new ArrayList<ShowRedPointObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            ShowRedPointObserver oInstance = observerList.get(k);
            // Example: [W1, V1] with registObserver(W2) produces [V1, W2]. W1 is removed because
            // it shares W2's class name, which keeps one entry per class and justifies the break.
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
    public void unregistObserver(ShowRedPointObserver observer) {
        List<ShowRedPointObserver> removeList = new ArrayList<ShowRedPointObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            ShowRedPointObserver oInstance = observerList.get(k);
            // Matching ignores identity: any object of the subscribed class removes it, and an
            // unknown class changes nothing.
            if (oInstance.getClass().getName().equals(observer.getClass().getName())) {
                removeList.add(oInstance);
                break;
            }
        }
        observerList.removeAll(removeList);
    }


    /**
     * 通知云健康中心咨询红点
     */
    public void notifyShowZXPoint() {
        // The observer count is captured once and each subscriber gets showZXRedPointMethod in
        // turn.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            ShowRedPointObserver observerInstance = observerList.get(k);
            observerInstance.showZXRedPointMethod();
        }
    }

    /**
     * 通知云健康中心远程诊断红点
     */
    public void notifyShowYCZDPoint() {
        // Calls only showYCZDRedPointMethod; the other red-point callbacks are untouched.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            ShowRedPointObserver observerInstance = observerList.get(k);
            observerInstance.showYCZDRedPointMethod();
        }
    }

    /**
     * 通知云健康中心评估建议红点
     */
    public void notifyShowPGJYPoint() {
        // Calls only showPGJYRedPointMethod on each subscriber.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            ShowRedPointObserver observerInstance = observerList.get(k);
            observerInstance.showPGJYRedPointMethod();
        }
    }

    /**
     * 通知云健康中心签约红点
     */
    public void notifyShowMFTWPoint() {
        // Calls only showMFTWRedPointMethod on each subscriber.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            ShowRedPointObserver observerInstance = observerList.get(k);
            observerInstance.showMFTWRedPointMethod();
        }
    }

    /**
     * 通知隐藏首页"我的"红点
     */
    public void notifyHideHomeRedPoint() {
        // The counterpart of notifyShowHomeRedPoint. This subject keeps no visibility state, so
        // the caller decides which of the two to send.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            ShowRedPointObserver observerInstance = observerList.get(k);
            observerInstance.hideHomeRedBtn();
        }
    }

    /**
     * 通知显示首页"我的"红点
     */
    public void notifyShowHomeRedPoint() {
        // Calls showHomeRedBtn on each subscriber, even if a previous call already showed the
        // point.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            ShowRedPointObserver observerInstance = observerList.get(k);
            observerInstance.showHomeRedBtn();
        }
    }

}
