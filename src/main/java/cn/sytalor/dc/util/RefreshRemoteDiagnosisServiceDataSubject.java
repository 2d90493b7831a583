/*
 * Publishes a refresh signal to every RefreshRemoteDiagnosisServiceDataObserver in one shared list
 * through notifyRefreshRemoteDiagnosisDataUI. The list lives in a single lazily created instance
 * reached via getInstance. registObserver drops any subscriber with the same runtime class name
 * before appending the new one. unregistObserver removes that class's subscriber, so each class
 * has at most one entry.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程服务
 * 				   —— 远程服务UI 发布者 ——
 *
 */
public class RefreshRemoteDiagnosisServiceDataSubject {
	/**
	 * Volatile so that double-checked locking in getInstance creates and publishes exactly one
	 * object.
	 */
	private static volatile RefreshRemoteDiagnosisServiceDataSubject instance;//发布者对象
	private List<RefreshRemoteDiagnosisServiceDataObserver> observerList;

	private RefreshRemoteDiagnosisServiceDataSubject() {
		observerList = new ArrayList<RefreshRemoteDiagnosisServiceDataObserver>();
	}

	public static RefreshRemoteDiagnosisServiceDataSubject getInstance() {
		if (instance == null) {
			synchronized (RefreshRemoteDiagnosisServiceDataSubject.class) {
				if (instance == null) {
					instance = new RefreshRemoteDiagnosisServiceDataSubject();
				}
			}
		}
		return instance;
	}

	/**
	 * 增加订阅者 订阅消息
	 */
	public void registObserver(RefreshRemoteDiagnosisServiceDataObserver observer) {
		List<RefreshRemoteDiagnosisServiceDataObserver> removeList = new ArrayList<RefreshRemoteDiagnosisServiceDataObserver>();
		for (int k = 0; k < observerList.size(); k++) {
			RefreshRemoteDiagnosisServiceDataObserver oInstance = observerList.get(k);
			// Example: [R1, T1] and registObserver(R2) becomes [T1, R2]. The earlier R1 is
			// discarded by class-name match, and the break is safe because only one R entry can
			// exist.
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
	public void unregistObserver(RefreshRemoteDiagnosisServiceDataObserver observer) {
		List<RefreshRemoteDiagnosisServiceDataObserver> removeList = new ArrayList<RefreshRemoteDiagnosisServiceDataObserver>();
		for (int k = 0; k < observerList.size(); k++) {
			RefreshRemoteDiagnosisServiceDataObserver oInstance = observerList.get(k);
			// A different object of the same class is enough to unsubscribe.
			if (oInstance.getClass().getName().equals(observer.getClass().getName())) {
				removeList.add(oInstance);
				break;
			}
		}
		observerList.removeAll(removeList);
	}


	/**
	 * 通知远程诊断数据UI
	 */
	public void notifyRefreshRemoteDiagnosisDataUI() {
		// With an empty list the loop body never runs and the call does nothing.
		int observerSize = observerList.size();
		for (int k = 0; k < observerSize; k++) {
			RefreshRemoteDiagnosisServiceDataObserver observerInstance = observerList.get(k);
			observerInstance.refreshChangeRemoteDiagnosisData();
		}
	}
}
