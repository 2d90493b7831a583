/*
 * Holds one shared list of RefreshGoodUIObserver subscribers and exposes five notify methods. Each
 * notify method calls exactly one matching callback on every subscriber, passing the good id
 * through unchanged. notifyChangeDeleteInfo reaches deleteGoodInfo, while
 * notifySearchResultDeleteInfo reaches searchResultDeleteGoodInfo, so list and search-result views
 * are told apart by which method the caller picks. Subscribers come and go through registObserver
 * and unregistObserver, which match on runtime class name, and the single instance comes from
 * getInstance.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 更改列表商品状态  发布者
 */
public class RefreshGoodUISubject {
    /**
     * Volatile so that getInstance's double-checked locking is sound under the Java memory model.
     */
    private static volatile RefreshGoodUISubject instance;//发布者对象
    /**
     * Invariant: no two entries share a runtime class name, because registObserver is the only
     * place entries are added.
     */
    private List<RefreshGoodUIObserver> observerList;

    private RefreshGoodUISubject() {
        observerList = new ArrayList<RefreshGoodUIObserver>();
    }

    public static RefreshGoodUISubject getInstance() {
        if (instance == null) {
            synchronized (RefreshGoodUISubject.class) {
                if (instance == null) {
                    instance = new RefreshGoodUISubject();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅消息
     */
    public void registObserver(RefreshGoodUIObserver observer) {
        List<RefreshGoodUIObserver> removeList = new ArrayList<RefreshGoodUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshGoodUIObserver oInstance = observerList.get(k);
            // Example: [L1, S1] plus registObserver(L2) becomes [S1, L2]. The old L1 is removed by
            // class-name match and the newcomer goes last, so it is notified after S1.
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
    public void unregistObserver(RefreshGoodUIObserver observer) {
        List<RefreshGoodUIObserver> removeList = new ArrayList<RefreshGoodUIObserver>();
        for (int k = 0; k < observerList.size(); k++) {
            RefreshGoodUIObserver oInstance = observerList.get(k);
            // Unsubscribing uses the same class-name match, so the argument need not be the exact
            // registered object.
            if (oInstance.getClass().getName().equals(observer.getClass().getName())) {
                removeList.add(oInstance);
                break;
            }
        }
        observerList.removeAll(removeList);
    }


    /**
     * 通知接受者更改已售罄 或者 上架
     */
    public void notifyChangeGoodSoldOutState(String goodId) {
        // Size is sampled once before iterating. Every subscriber receives the same goodId.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshGoodUIObserver observerInstance = observerList.get(k);
            observerInstance.changeGoodSoldOutState(goodId);
        }
    }

    /**
     * 通知接受者更改 审核结果为已发布
     */
    public void notifyChangeGoodPutAwayState(String goodId) {
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshGoodUIObserver observerInstance = observerList.get(k);
            observerInstance.changeGoodPutAwayState(goodId);
        }
    }

    /**
     * 通知接受者 删除 已发布的商品
     */
    public void notifyChangeDeleteInfo(String goodId) {
        // Routes to deleteGoodInfo, not searchResultDeleteGoodInfo. Callers must pick this method
        // or notifySearchResultDeleteInfo according to which view should react.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshGoodUIObserver observerInstance = observerList.get(k);
            observerInstance.deleteGoodInfo(goodId);
        }
    }

    /**
     * 通知接受者 删除 搜索结果界面的商品
     */
    public void notifySearchResultDeleteInfo(String goodId) {
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshGoodUIObserver observerInstance = observerList.get(k);
            observerInstance.searchResultDeleteGoodInfo(goodId);
        }
    }
    /**
     * 通知接受者更改 搜索结果界面商品状态
     */
    public void notifySearchResultChangeStatusInfo(String goodId,int changeStatus) {
        // changeStatus is forwarded as-is; this subject gives its values no meaning.
        int observerSize = observerList.size();
        for (int k = 0; k < observerSize; k++) {
            RefreshGoodUIObserver observerInstance = observerList.get(k);
            observerInstance.searchResultChangeGoodStatus(goodId,changeStatus);
        }
    }
}
