/*
 * Shows the doctor's list of new free-question requests and opens a chat for the one tapped.
 * Attaching triggers getNewQuiz. It clears the local free-ask message store and posts a request,
 * and the response handler rebuilds askLogs from the JSON "list" array. registerListAdapter then
 * builds a fresh NewQuizAdapter over that shared list. Pull-to-refresh and getDataToQuiz (when the
 * adapter is empty) rerun the same path, and isDataLoading stops refreshes from overlapping until
 * a response arrives. The host must be a MainActivity, since it is cast on attach and supplies the
 * XMPP service to the adapter.
 */
package cn.sytalor.dc.activity.freeQuiz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.activity.MainActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.adapter.NewQuizAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.FreeAskMessageProvider;
import cn.sytalor.dc.platform.FindNewFreeAskLogsByDoctor;
import cn.sytalor.dc.platform.bean.FindNewFreeAskLogs;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class NewQuizFragment extends BaseFragment  {

    @InjectView(R.id.new_quiz_lv)
    MyListView listView;
    private static final String TAG = "NewQuizFragment";
    NewQuizAdapter adapter;
    int size;
    private MainActivity activity;
    /**
     * Rebuilt in place by each response (cleared, then refilled) and handed to every new adapter
     * that registerListAdapter creates.
     */
    private List<FindNewFreeAskLogs> askLogs;

    /**
     * True from a pull-to-refresh until the next response handler finishes. Only onRefresh sets
     * it, so fetches started from onAttach or getDataToQuiz do not block a refresh.
     */
    private boolean isDataLoading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other host activity. This reference is
        // later used for the content resolver, the HTTP client and the XMPP service.
        this.activity = (MainActivity) activity;
        // The list is created before the first fetch so the response handler has somewhere to
        // write. The adapter is still null at this point, so getNewQuiz skips its requery step.
        askLogs = new ArrayList<>();
        getNewQuiz();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.new_quiz_layout, container, false);
        return view;
    }

    /**
     * 切换至新问题列表时,判断列表的个数,如果为0,从新获取新问题列表
     */
    public void getDataToQuiz() {
        // Does nothing before an adapter exists. Once one does, a refetch happens only when it
        // shows zero rows, so switching back to a populated list sends no request.
        if (null != adapter) {
            int dataSize = adapter.getCount();
            if (dataSize == 0) {
                getNewQuiz();
            }
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(activity, true);
        // The request body comes from FindNewFreeAskLogsByDoctor. The listener set right after
        // receives the result, whether the request succeeded or failed.
        clientUtils.httpPost("", "/hrs/servlet/findNewFreeAskLogsByDoctor",
                new FindNewFreeAskLogsByDoctor());
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    try {
                        JSONObject array = new JSONObject(json);
                        JSONArray objects = array.getJSONArray("list");
                        // Reached only after the body and its "list" array parsed. A JSONException
                        // at a later element leaves the list holding the elements before it, and
                        // no new adapter is set.
                        askLogs.clear();
                        for (int i = 0; i < objects.length(); i++) {
                            JSONObject object = objects.getJSONObject(i);
                            String s = SharedPreferenceUtil.getString(
                                        "USER_ID", "")
                                        + "";

                            // Each field is required: getString throws JSONException on a missing
                            // key, which ends the loop at that element.
                            String serviceLogId = object.getString("serviceLogId") + "";
                            String userAccount = object.getString("userAccount") + "";
                            String userName = object.getString("userName") + "";
                            String userHeadImage = object.getString("userHeadImage") + "";
                            String serviceProviderAccount = object.getString("serviceProviderAccount") + "";
                            String serviceProviderName = object.getString("serviceProviderName") + "";
                            String serviceProviderHeadImage = object.getString("serviceProviderHeadImage") + "";
                            String serviceStatus = object.getString("serviceStatus") + "";
                            String evaluateStatus = object.getString("evaluateStatus") + "";
                            String illnessTypeId = object.getString("illnessTypeId") + "";
                            String illnessTypeName = object.getString("illnessTypeName") + "";
                            String applyTime = object.getString("applyTime") + "";
                            String problem = object.getString("problem") + "";

                            FindNewFreeAskLogs freeAskLogs = new FindNewFreeAskLogs();
                            freeAskLogs.setApplyTime(applyTime);
                            freeAskLogs.setServiceStatus(serviceStatus);
                            freeAskLogs.setProblem(problem);
                            freeAskLogs.setServiceLogId(serviceLogId);
                            freeAskLogs.setUserAccount(userAccount);
                            freeAskLogs.setUserHeadImage(userHeadImage);
                            freeAskLogs.setUserName(userName);
                            freeAskLogs.setServiceProviderAccount(serviceProviderAccount);
                            freeAskLogs.setServiceProviderName(serviceProviderName);
                            freeAskLogs.setServiceProviderHeadImage(serviceProviderHeadImage);
                            freeAskLogs.setEvaluateStatus(evaluateStatus);
                            freeAskLogs.setIllnessTypeId(illnessTypeId);
                            freeAskLogs.setIllnessTypeName(illnessTypeName);

                            askLogs.add(freeAskLogs);

                        }
                        // A fresh adapter replaces the old one after each successful load instead
                        // of the old one being notified.
                        registerListAdapter();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("TAG", "refreshAll出错:" + json);
                }
                // Runs on success, on failure and after a caught JSONException, so the refresh
                // indicator stops and isDataLoading is cleared in each of those cases.
                resetListViewScrollStatus();
                setLoadFinish();
            }

        });
    }


    private void resetListViewScrollStatus() {
        listView.stopRefresh();
    }

    private void setLoadFinish() {
        isDataLoading = false;
    }

    /**
     * Counts rows in the free-ask message store. An empty or null keyword queries with no
     * selection, which counts every row; otherwise a user_id selection built from the trimmed
     * keyword is used.
     */
    public int requery(String keyword) {
        int count = 0;
        String includeWhere = null;
        String[] includeArgs = null;
        if (!TextUtils.isEmpty(keyword)) {
            includeWhere = "user_id = ? ";
            includeArgs = new String[]{
                    keyword.trim(), keyword.trim()
            };
        }

        Cursor childCursor = activity.getContentResolver().query(FreeAskMessageProvider.CONTENT_URI,
                FreeAskMessageProvider.CONTACT_QUERY, includeWhere, includeArgs, null);
        // Steps through the cursor one row at a time. An empty result is after-last at once, so 0
        // is returned.
        childCursor.moveToFirst();
        while (!childCursor.isAfterLast()) {

            FindNewFreeAskLogs childContact = new FindNewFreeAskLogs();
            childCursor.moveToNext();
            count++;
        }
        childCursor.close();
        return count;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListView();

        // Gives the list an adapter right away over askLogs as it stands, before the first
        // response replaces it.
        registerListAdapter();
    }

    private void initViews() {
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Row positions are offset by one, so position 1 is adapter item 0. The
                        // tapped row's user account becomes the chat intent's data URI, and its
                        // name, avatar, service log id and status go in as extras.
                        String userJid = adapter.getItem(position - 1).getUserAccount();
                        String alias = adapter.getItem(position - 1).getUserName();
                        String avatarUrl = adapter.getItem(position - 1).getUserHeadImage();
                        String serviceLogId = adapter.getItem(position - 1).getServiceLogId();
                        String serviceLogStatus = adapter.getItem(position - 1).getServiceStatus();
                        Intent chatIntent = new Intent(getActivity(),
                                ChatActivity.class);
                        Uri userNameUri = Uri.parse(userJid);
                        chatIntent.setData(userNameUri);

                        chatIntent.putExtra("alias", alias);
                        chatIntent.putExtra("avatar", avatarUrl);
                        chatIntent.putExtra("service_id", serviceLogId);
                        // The service type is fixed to "mftw" for every chat opened from this
                        // list.
                        chatIntent.putExtra("service_type", "mftw");
                        chatIntent.putExtra("service_status", serviceLogStatus);

                        startActivity(chatIntent);

                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * 清空数据库
     * 获取新问题列表
     */
    public void getNewQuiz() {
        if (null != adapter) {
            // Lets an existing adapter requery before the local store is cleared. This is skipped
            // on the first load from onAttach.
            adapter.requeryToUpdate();

        }
        // Passes no selection, so every row at CONTENT_URI is removed before the fresh list is
        // requested.
        activity.getContentResolver().delete(FreeAskMessageProvider.CONTENT_URI, null, null);
        getData();
    }


    private void registerListAdapter() {
        adapter = new NewQuizAdapter(activity,
                activity.getXMPPService(), askLogs);
        listView.setAdapter(adapter);
    }

    private void initListView() {
        //刷新listView事件处理
        MyListViewListener ShopListenerListView = new MyListViewListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while a refresh is in flight. setLoadFinish clears the flag in the
                // response handler.
                if (!isDataLoading) {
                    isDataLoading = true;
                    getNewQuiz();

                }
            }

            @Override
            public void onLoadMore() {
            }
        };
        // Without a listener, pulls on the list trigger no fetch.
        if (null != listView) {
            listView.setListener(ShopListenerListView);
        }
    }

}
