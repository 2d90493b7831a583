/*
 * Callback run on every registered observer when the subject sends a refresh.
 */
package cn.sytalor.dc.util;

public interface RefreshChangeGoodUIObserver {
	public void refreshGoodUI();
}
