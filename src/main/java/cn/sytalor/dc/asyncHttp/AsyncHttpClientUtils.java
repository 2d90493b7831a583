/*
 * Wraps an android-async-http client and acts as its own response handler. The httpPost methods
 * turn a BaseMessage into JSON with GsonUtil and post it. The onStart, onSuccess, onFailure and
 * onFinish callbacks then show and dismiss an optional ProgressDialog and report the outcome to a
 * PlatformExecuteListener, tagged with the request type, and to a PostResultListener. A response
 * succeeds when its "result" is "0". The values "002" and "003" start a token refresh and are
 * reported as failures. Because one instance is the handler for every request it sends, the type
 * field is shared and is overwritten by each new post.
 */
package cn.sytalor.dc.asyncHttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import cn.sytalor.dc.R;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.platform.BaseMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpClientUtils extends AsyncHttpResponseHandler {
    private final String TAG = getClass().getSimpleName();

    /**
     * Stays empty in this code, so buildUrl ends at the port and each post appends its own path.
     */
    private String baseUrl = "";
    /**
     * Milliseconds, applied to the client by both main constructors.
     */
    private int timeout = 15000;
    private String loadingContent;
    private Context context;
    // 初始化
    private AsyncHttpClient client;
    // alert对话框
    private ProgressDialog mProgDialog;
    private PostResultListener postResultListener;
    private PlatformExecuteListener platformResultListener;
    // 是否初始化进度条
    private boolean isShowProgressDialog;
    /**
     * Passed back to the platform listener in every callback; a later post on the same instance
     * replaces it for any request still in flight.
     */
    private String type = "";

    /**
     * An empty or null loadingContent falls back to the default loading text. The dialog is built
     * only when isShowProgressDialog is true, so mProgDialog stays null otherwise, which is why
     * every dialog access is guarded by that flag.
     */
    public AsyncHttpClientUtils(Context context, PlatformExecuteListener postResultListener,
            boolean isShowProgressDialog, String loadingContent) {
        if (!TextUtils.isEmpty(loadingContent)) {
            this.loadingContent = loadingContent;
        } else {
            this.loadingContent = context.getResources().getString(R.string.sys_loading_tip);
        }
        client = new AsyncHttpClient();
        // 设置请求的超时时间
        client.setTimeout(timeout);

        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
        this.platformResultListener = postResultListener;
        if (this.isShowProgressDialog) {
            initProgressDialog();
        }
    }

    /**
     * No platform listener is set here, so results reach callers only through setOnResultListener.
     */
    public AsyncHttpClientUtils(Context context, boolean isShowProgressDialog) {
        client = new AsyncHttpClient();
        // 设置请求的超时时间
        client.setTimeout(timeout);

        this.context = context;
        this.loadingContent = context.getResources().getString(R.string.sys_loading_tip);
        this.isShowProgressDialog = isShowProgressDialog;
        if (this.isShowProgressDialog) {
            initProgressDialog();
        }
    }

    public void setOnResultListener(PostResultListener postResultListener) {
        this.postResultListener = postResultListener;
    }

    public interface PostResultListener {
        /**
         * On failure, returnStr is the server reason or a failure message, and pagingResult is
         * null.
         */
        void onResult(boolean isSuccess, String returnStr, PagingResult pagingResult);
    }

    /**
     * Fields stay 0 when the response omits the matching key.
     */
    public class PagingResult implements Serializable {
        private static final long serialVersionUID = 1L;

        int totalCount;
        int pageCount;
        int pageNum;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean hasNextPage() {
            // For example, pageNum 2 with pageCount 5 gives true, 5 with 5 gives false, and the
            // all-zero default gives false.
            return pageNum < pageCount;
        }
    }

    public AsyncHttpClientUtils(Context context, PlatformExecuteListener postResultListener,
            String loadingContent) {
        this(context, postResultListener, true, loadingContent);
        this.loadingContent = context.getResources().getString(R.string.sys_loading_tip);

    }

    public AsyncHttpClientUtils(Context context) {
        // Delegates with the progress dialog enabled.
        this(context, true);
        this.loadingContent = context.getResources().getString(R.string.sys_loading_tip);

    }

    /**
     * 设置对话框的提示语
     * 
     * @param str
     */
    public void setDialogMessage(String str) {
        // Guarded because mProgDialog exists only when the dialog was enabled.
        if (isShowProgressDialog) {
            mProgDialog.setMessage(str);
        }
    }

    private String buildUrl() {

        return SharedPreferenceUtil.getString("HTTP_SCHEME", "http") + "://"
                + SharedPreferenceUtil.getString("HTTP_SERVER", "api.server.example") + ":"
                + SharedPreferenceUtil.getString("HTTP_PORT", "80") + baseUrl;

    }

    /**
     * A null type becomes "". When getNetworkState returns 0, only a toast is shown: nothing is
     * sent, no listener is called and the dialog never appears. Otherwise the post is asynchronous
     * and the outcome arrives later through this object's callbacks.
     */
    public void httpPost(String type, String httpurl, BaseMessage message) {
        if (type == null) {
            this.type = "";
        } else {
            this.type = type;
        }

        int netWorkState = ToolUtil.getNetworkState(context);

        if (netWorkState == 0) {
            String showText = context.getResources().getString(R.string.net_error_tip);
            ToolUtil.showLongToast(context, showText);
        } else {
            try {
                StringEntity stringEntity = new StringEntity(GsonUtil.bean2json(message), "UTF-8");
                client.post(context, buildUrl() + httpurl, stringEntity, "application/json", this);
                MyLog.info(TAG, "httpurl = " + buildUrl() + httpurl);
                MyLog.info(TAG, "message = " + GsonUtil.bean2json(message));
            } catch (Exception e) {
                e.printStackTrace();
                if (isShowProgressDialog) {
                    mProgDialog.dismiss();
                }
                if (platformResultListener != null) {
                    platformResultListener.onPlatformException(type, e);
                }
            }
        }

    }
    /**
     * Same flow as httpPost, except it posts to a fixed base URL instead of buildUrl.
     */
    public void httpPostTest(String type, String httpurl, BaseMessage message) {
        if (type == null) {
            this.type = "";
        } else {
            this.type = type;
        }

        int netWorkState = ToolUtil.getNetworkState(context);

        if (netWorkState == 0) {
            String showText = context.getResources().getString(R.string.net_error_tip);
            ToolUtil.showLongToast(context, showText);
        } else {
            try {
                StringEntity stringEntity = new StringEntity(GsonUtil.bean2json(message), "UTF-8");
                String url = "http://192.168.0.23:8080";

                client.post(context, url + httpurl, stringEntity, "application/json", this);
                MyLog.info(TAG, "httpurl = " + url + httpurl);
                MyLog.info(TAG, "message = " + GsonUtil.bean2json(message));
            } catch (Exception e) {
                e.printStackTrace();
                if (platformResultListener != null) {
                    platformResultListener.onPlatformException(type, e);
                }
            }
        }

    }
    /**
     * Same flow as httpPostTest, with a different fixed base URL.
     */
    public void httpPostRJ(String type, String httpurl, BaseMessage message) {
        if (type == null) {
            this.type = "";
        } else {
            this.type = type;
        }
        
        int netWorkState = ToolUtil.getNetworkState(context);
        
        if (netWorkState == 0) {
            String showText = context.getResources().getString(R.string.net_error_tip);
            ToolUtil.showLongToast(context, showText);
        } else {
            try {
                StringEntity stringEntity = new StringEntity(GsonUtil.bean2json(message), "UTF-8");
                String url = "http://192.168.0.91:8080";
                
                client.post(context, url + httpurl, stringEntity, "application/json", this);
                MyLog.info(TAG, "httpurl = " + url + httpurl);
                MyLog.info(TAG, "message = " + GsonUtil.bean2json(message));
            } catch (Exception e) {
                e.printStackTrace();
                if (platformResultListener != null) {
                    platformResultListener.onPlatformException(type, e);
                }
            }
        }
        
    }

    /**
     * 初始化对话框
     */
    private void initProgressDialog() {
        // Uses loadingContent, so each constructor sets that field before calling this.
        mProgDialog = new ProgressDialog(context);
        // 设置进度条风格，风格为圆形，旋转的
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 的进度条是否不明确
        mProgDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回键取消
        mProgDialog.setCancelable(true);
        // 设置ProgressDialog 提示信息
        mProgDialog.setMessage(loadingContent);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShowProgressDialog) {
            mProgDialog.show();
        }
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);

        MyLog.info(TAG, "response=" + response);
        if (isShowProgressDialog) {
            mProgDialog.dismiss();
        }
        if (response != null && !TextUtils.isEmpty(response)) {
            try {
                // A missing "result" or "reason" key throws JSONException and sends control to the
                // catch below. For example, {"result":"0","reason":"ok","pageNum":1,"pageCount":3}
                // fills pageNum 1 and pageCount 3, so hasNextPage is true, and both listeners
                // receive the whole response string.
                JSONObject jsonObject = new JSONObject(response);
                String rspResult = jsonObject.getString("result");
                String rspReason = jsonObject.getString("reason");
                PagingResult pagingResult = new PagingResult();

                if ("0".equals(rspResult)) {
                    if (jsonObject.has("pageCount")) {
                        pagingResult.setPageCount(jsonObject.getInt("pageCount"));
                    }

                    if (jsonObject.has("pageNum")) {
                        pagingResult.setPageNum(jsonObject.getInt("pageNum"));
                    }

                    if (jsonObject.has("totalCount")) {
                        pagingResult.setTotalCount(jsonObject.getInt("totalCount"));
                    }
                    if (null != platformResultListener) {
                        // 成功，在后面直接执行自定义操作的方法
                        platformResultListener.onPlatformExecuted(true, type, response,
                                pagingResult);
                    }
                    if (postResultListener != null) {
                        // 成功，在后面直接执行自定义操作的方法
                        postResultListener.onResult(true, response, pagingResult);
                    }
                } else if ("002".equals(rspResult) || "003".equals(rspResult)) {
                    // 获取Token
                    new Thread() {
                        public void run() {
                            try {
                                MyAllConfigsDataAndDoctorAuthInfo.getInstance().refreshTockenCode(
                                        context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                    }.start();
                    if (null != platformResultListener) {
                        platformResultListener.onPlatformExecuted(false, type, rspReason, null);
                    }
                    if (null != postResultListener) {
                        postResultListener.onResult(false, rspReason, null);
                    }
                } else {
                    if (null != platformResultListener) {
                        platformResultListener.onPlatformExecuted(false, type, rspReason, null);
                    }
                    if (null != postResultListener) {
                        postResultListener.onResult(false, rspReason, null);
                    }
                }
            } catch (JSONException e) {
                // The platform listener gets the parse exception itself, while the post listener
                // gets a generic failure message.
                if (null != platformResultListener) {
                    platformResultListener.onPlatformException(type, e);
                }
                if (postResultListener != null) {
                    postResultListener.onResult(
                            false,
                            context.getResources().getString(R.string.toast_service_response_failure),
                            null);
                }
            }

        } else {
            // An empty body is reported only to the post listener; the platform listener still
            // hears onPlatformFinishAll from onFinish.
            if (postResultListener != null) {
                postResultListener.onResult(
                        false,
                        context.getResources().getString(R.string.toast_service_response_failure),
                        null);
            }
        }

    }

    @Override
    public void onFailure(Throwable error, String failureSrc) {
        super.onFailure(error, failureSrc);
        // Dismisses the dialog, then passes the library's error to the platform listener and the
        // failure text to the post listener.
        if (isShowProgressDialog) {
            mProgDialog.dismiss();
        }
        if (null != platformResultListener) {
            platformResultListener.onPlatformException(type, (Exception) error);
        }
        if (postResultListener != null) {
            // 失败,非检测到的异常
            postResultListener.onResult(false, failureSrc, null);
        }
        MyLog.info(TAG, "failureSrc=" + failureSrc);

    }

    @Override
    public void onFinish() {
        // The library calls this after either success or failure, so onPlatformFinishAll fires
        // once per completed request; dismissing the dialog again here is harmless.
        super.onFinish();
        if (isShowProgressDialog) {
            mProgDialog.dismiss();
        }
        // 完成后调用以此接口
        if (null != platformResultListener) {
            platformResultListener.onPlatformFinishAll(type);
        }
    }
}
