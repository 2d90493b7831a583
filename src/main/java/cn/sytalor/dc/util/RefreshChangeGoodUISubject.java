/*
 * Keeps one process-wide list of refresh observers, at most one per concrete class, and calls each
 * in list order when notified.
 */
package cn.sytalor.dc.util;

import java.util.ArrayList;
import java.util.List;

public class RefreshChangeGoodUISubject {
	private static volatile RefreshChangeGoodUISubject instance;

	private List<RefreshChangeGoodUIObserver> observerList = new ArrayList<RefreshChangeGoodUIObserver>();

	private RefreshChangeGoodUISubject() {
	}

	public static RefreshChangeGoodUISubject getInstance() {
		// Double-checked locking: the volatile field lets callers skip the lock once the instance
		// has been published.
		if (instance == null) {
			synchronized (RefreshChangeGoodUISubject.class) {
				if (instance == null) {
					instance = new RefreshChangeGoodUISubject();
				}
			}
		}
		return instance;
	}

	// An observer of the same class replaces the one already registered
	public void registObserver (RefreshChangeGoodUIObserver observer) {
		for (int k=0; k<observerList.size(); ++k) {
			RefreshChangeGoodUIObserver item = observerList.get(k);
			
			if (item.getClass().getName()
					.equals(observer.getClass().getName())) {
				// The old observer is removed and the new one appended, so re-registering a class
				// moves it to the end of the notify order.
				observerList.remove(item);
				break;
			}
		}
		observerList.add (observer);
	}

	public void unregistObserver (RefreshChangeGoodUIObserver observer) {
		for (int k=0; k<observerList.size(); ++k) {
			RefreshChangeGoodUIObserver item = observerList.get(k);

			// Matching is by class name, so any instance of the same class removes the registered
			// one, even if it is a different object.
			if (item.getClass().getName()
					.equals(observer.getClass().getName())) {
				observerList.remove(item);
				break;
			}
		}
	}

	public void notifyRefreshChangeGoodUI () {
		int size = observerList.size();

		for (int k=0; k < size; ++k) {
			RefreshChangeGoodUIObserver observer = observerList.get(k);

			observer.refreshGoodUI();
		}
	}
}
