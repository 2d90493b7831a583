/*
 * Declares one no-argument callback triggered by RefreshRemoteDiagnosisServiceDataSubject.
 */
package cn.sytalor.dc.util;

/**
 * 远程服务
 * 				   —— 远程服务UI 订阅者接口 ——
 *
 */
public interface RefreshRemoteDiagnosisServiceDataObserver {

	void refreshChangeRemoteDiagnosisData();
}
