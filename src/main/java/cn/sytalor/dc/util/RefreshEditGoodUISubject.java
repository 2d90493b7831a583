/*
 * Broadcasts a list of Path objects and a string to every registered RefreshEditGoodUIObserver
 * through notifyRefreshEditGoodUI. The sole publisher comes from getInstance. registObserver keeps
 * at most one subscriber per runtime class name by evicting an older one of the same class before
 * appending. unregistObserver removes by that same class-name match.
 */
package cn.sytalor.dc.util;

import cn.sytalor.dc.platform.bean.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新编辑商品页面  发布者
 *
 */
public class RefreshEditGoodUISubject {
    /**
     * Volatile, paired with the synchronized block in getInstance, so lazy creation happens once.
     */
    private static volatile RefreshEditGoodUISubject instance;//发布者对象
    private List<RefreshEditGoodUIObserver> observerList;

    private RefreshEditGoodUISubject() {
        observerList = new ArrayList<RefreshEditGoodUIObserver>();
    }

    public static RefreshEditGoodUISubject getInstance() {
        if (instance == null) {
            synchronized (RefreshEditGoodUISubject.class) {
                if (instance == null) {
                    instance = new RefreshEditGoodUISubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(RefreshEditGoodUIObserver observer) {
        List<RefreshEditGoodUIObserver> removeList = new ArrayList<RefreshEditGoodUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshEditGoodUIObserver oInstance = observerList.get(k);
            // Example: subscribers [P1, Q1] and registObserver(P2) yields [Q1, P2]. P1 is dropped
            // because its class name matches.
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
    public void unregistObserver(RefreshEditGoodUIObserver observer) {
        List<RefreshEditGoodUIObserver> removeList = new ArrayList<RefreshEditGoodUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshEditGoodUIObserver oInstance = observerList.get(k);
            // Identity is not checked, so any object of the subscribed class unregisters it.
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
    public void notifyRefreshEditGoodUI(ArrayList<Path> goodsPicsList, String data) {
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshEditGoodUIObserver observerInstance = observerList.get(k);
            // Every subscriber gets the same ArrayList reference, so a change one subscriber makes
            // to it is visible to the subscribers called after it.
            observerInstance.refreshUI(goodsPicsList, data);
        }
    }
}
