/*
 * Callback contract for request outcomes: a result with paging data and a clear-all flag, an
 * exception tagged by its source, and a completion signal per source tag.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;

/**
 * 网络监听接口
 */

public interface PlatformExecuteListener {
    void onPlatformExecuted(boolean clearAll, String from, String reason, AsyncHttpClientUtils.PagingResult object);

    void onPlatformException(String tag, Exception e);

    void onPlatformFinishAll(String fromTag);
}
