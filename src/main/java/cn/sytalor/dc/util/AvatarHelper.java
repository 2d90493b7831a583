/*
 * Keeps the avatar_url column of the contact and chat-room contact tables in step with the
 * user-info server, and reads cached avatar bitmaps. refresh asks the server about one account,
 * and on a usable reply it can show the picture in a view before writing the path through
 * updateAvatar. refreshAll asks about a batch and writes each returned path the same way. Both
 * requests are asynchronous, so the database changes happen later in the result listener, not
 * before the call returns.
 */
package cn.sytalor.dc.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.List;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.ChatRoomContactProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.SearchAllUserInformation;
import cn.sytalor.dc.platform.ViewUserInfo;

/**
 * 头像缓存更新工具类
 */
public class AvatarHelper {

    public static final String TAG = "AvatarHelper";

    /**
     * 获取头像
     */
    public static Bitmap getAavatar(Context context, String avatarUrl){
        // Only looks up the local ImageCache under the generalImage group, keyed by the URL; no
        // download is started.
        return ImageCache.getInstance(context).getCache("generalImage", avatarUrl);
    }
    
    /**
     * 刷新头像
     */
    public static void refresh(final Context context, final String jid, final ImageView imageView) {
        // The jid must contain an @. The account is the text before it, so for 1001@host the
        // server is asked about 1001, while a jid with no @ makes substring throw.
        final String userAccount = jid.substring(0, jid.indexOf("@"));
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context, false);
        ViewUserInfo viewUserInfo = new ViewUserInfo(userAccount);
        clientUtils.httpPost(null, "/uums/servlet/viewUserInfoServlet", viewUserInfo);
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    ViewUserInfo.ViewUserInfoResponse rsp = (ViewUserInfo.ViewUserInfoResponse) GsonUtil.json2bean(result,
                            ViewUserInfo.ViewUserInfoResponse.class);
                    // Only a successful reply with a non-empty image path changes anything; other
                    // replies are dropped without logging.
                    if (rsp.isOk() && !TextUtils.isEmpty(rsp.getImagePath())) {
                        if (imageView != null) {
                            // The path is stored as the view's tag under this resource key before
                            // the image is loaded into the view.
                            imageView.setTag(R.string.app_health_records, rsp.getImagePath());
                            PhotoUtils.showImageRound(imageView, rsp.getImagePath());
                        }
                        updateAvatar(context, jid, rsp.getImagePath());
                    }
                }
            }
        });
    }

    /**
     * Passing no view means only the stored avatar_url is refreshed.
     */
    public static void refresh(final Context context, String jid) {
        refresh(context, jid, null);
    }

    /**
     * 批量更新头像信息
     */
    public static void refreshAll(final Context context, String nodesContent, final String serviceName){
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context, false);
        SearchAllUserInformation searchAllUserInformation = new SearchAllUserInformation(nodesContent);
        clientUtils.httpPost(null, "/uums/servlet/searchAllUserInfoServlet", searchAllUserInformation);
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    SearchAllUserInformation.SearchAllUserInformationResponse rsp = (SearchAllUserInformation.SearchAllUserInformationResponse) GsonUtil.json2bean(result,
                            SearchAllUserInformation.SearchAllUserInformationResponse.class);
                    if(rsp.isOk()){
                        List<SearchAllUserInformation.UserInformationBean> list = rsp.getList();
                        for(SearchAllUserInformation.UserInformationBean userInformationBean : list){
                            // Each returned account is turned back into a jid by appending @ and
                            // serviceName, so account 1001 with service host gives 1001@host. The
                            // image path is written as received, even if empty.
                            updateAvatar(context, userInformationBean.getUserAccount()+"@"+serviceName, userInformationBean.getImagePath());
                        }
                    }else{
                        MyLog.error(TAG, "refreshAll失败:"+rsp.getReason());
                    }

                } else {
                    MyLog.error(TAG, "refreshAll出错:"+result);
                }
            }
        });
    }

    /**
     * Writes the same path to every row with this jid in both tables; a null or blank jid leaves
     * both untouched.
     */
    public static void updateAvatar(Context context, String jid, String imagePath) {
        if (jid != null && jid.trim().length() > 0) {
            ContentValues cv = new ContentValues();
            cv.put("avatar_url", imagePath);
            context.getContentResolver().update(ContactProvider.CONTENT_URI, cv, "jid =?", new String[]{jid});
            context.getContentResolver().update(ChatRoomContactProvider.CONTENT_URI, cv, "jid= ? ", new String[]{jid});
        }
    }
}
