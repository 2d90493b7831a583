/*
 * Static helpers backed by shared preferences. Upload URLs are built by appending fixed paths to
 * the stored fileServerUrl. Per-conversation new-message flags are saved under the conversation
 * key joined with the stored USER_ACCOUNT, so each account keeps its own settings. The eager
 * singleton holds no state, and every helper is static.
 */
package cn.sytalor.dc.xmpp;

import cn.sytalor.dc.preference.SharedPreferenceUtil;

public final class XmppUtil {

    private static XmppUtil instance = new XmppUtil();

    private XmppUtil() {

    }

    public static XmppUtil getInstance() {
        return instance;
    }

    /**
     * 获取文件上传的url
     */
    public static String getFilesUplodUrl() {
        // With no fileServerUrl stored, the result is only the path "/fms/filesUpload".
        return SharedPreferenceUtil.getString(
                "fileServerUrl", "")
                + "/fms/filesUpload";
    }

    /**
     * 获取图片上传的url
     */
    public static String getImagesUplodUrl() {
        return SharedPreferenceUtil.getString(
                "fileServerUrl", "")
                + "/fms/imagesUpload";
    }

    /**
     * 保存新消息标志到本地参数文件
     *
     * @param key   会话的jid（一对一或群）
     * @param value 是否开启新消息提醒
     */
    public static void saveNewMessage(String key, boolean value) {

        String nickName = SharedPreferenceUtil.getString(
                "USER_ACCOUNT", "");
        SharedPreferenceUtil.putBoolean(key + nickName, value);
    }

    /**
     * 从本地参数文件中获取新消息标志
     *
     * @param key 会话的jid（一对一或群）
     * @return 是否开启新消息提醒，默认开启
     */
    public static boolean isOpenNewMessage(String key) {

        String nickName = SharedPreferenceUtil.getString(
                "USER_ACCOUNT", "");
        // Returns true when no flag was ever saved for this key and account.
        return SharedPreferenceUtil.getBoolean(key + nickName, true);
    }
}
