/*
 * Shows a list of health records in one of two modes picked in onCreate from the launching intent:
 * a paged list for a userAccount, or a one-off list built from dataIds shown under userName. Both
 * request methods use one lazily created AsyncHttpClientUtils, turn each HealthRecordInfo in the
 * response into a map in recordList, and refresh the adapter that shares that list. In paged mode,
 * the list's refresh and load-more callbacks call getHealthRecords again. The isRefresh and
 * isLoadMore flags tell the result handler which indicator to stop. pagingResult keeps the last
 * page so load-more knows which page to ask for next. Tapping a row opens the detail screen, and
 * the base-record button forwards the sfzh, userId and isValidateSfzh values kept from the last
 * paged response.
 */
package cn.sytalor.dc.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetHealthFriendRecordsMessage;
import cn.sytalor.dc.platform.GetHealthRecordsMessage;
import cn.sytalor.dc.platform.bean.HealthRecordInfo;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyOrderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 健康档案首页,默认主账号的记录
 */
public class HealthRecordsActivity extends BaseActivity {
    private static final int PAGE_SIZE = 50;
    @InjectView(R.id.base_record)
    TextView baseRecordBtn;
    @InjectView(R.id.health_top_lay)
    RelativeLayout healthTopLay;
    @InjectView(R.id.list)
    MyOrderListView mListView;
    @InjectView(R.id.auth_state)
    TextView authStateTv;
    @InjectView(R.id.name)
    TextView nameTv;

    private HealthRecordAdapter adapter;
    /**
     * Backing list owned by the adapter as well: the request callbacks add to it and then call
     * notifyDataSetChanged, so it must be the same instance passed to HealthRecordAdapter in
     * initListView.
     */
    private List<Map<String, Object>> recordList;
    private String userAccount;
    private String userId;
    private AsyncHttpClientUtils httpClientUtils;
    /**
     * Last paging state from a successful paged response; onLoadMore reads its page number, so
     * load-more relies on at least one earlier successful load.
     */
    private AsyncHttpClientUtils.PagingResult pagingResult;
    /**
     * Set by onRefresh and onLoadMore, and cleared in the result handler after it stops the
     * matching list indicator.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private String sfzh;
    private boolean isValidateSfzh;
    private String userName;
    private List<String> dataIds;
    /**
     * True only in the dataIds mode, where the header view is removed, so row clicks need no
     * position shift.
     */
    private boolean isChatLooking = false;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_health_records);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_health_records);

        initListView();

        baseRecordBtn.setOnClickListener(this);

        // With userAccount present, the paged mode wins even if dataIds is also given. If neither
        // branch matches, nothing is loaded and the list stays empty.
        userAccount = getIntent().getStringExtra("userAccount");
        userName = getIntent().getStringExtra("userName");
        dataIds = getIntent().getStringArrayListExtra("dataIds");
        if (userAccount != null) {
            getHealthRecords(PAGE_SIZE, 1);
        } else if (dataIds != null && userName != null) {
            healthTopLay.setVisibility(View.GONE);
            isChatLooking = true;
            // In the dataIds mode there is no paging, so the header and footer are taken off and
            // the top layout is hidden.
            mListView.removeFooterView();
            mListView.removeHeaderView();
            getHealthRecordsById(dataIds);
        }
    }

    public void initListView() {
        recordList = new ArrayList<Map<String, Object>>();
        adapter = new HealthRecordAdapter(this, recordList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 非聊天查看时列表带有头部视图,位置需减一
                if(!isChatLooking ){
                    position --;
                }
                Intent intent = new Intent(HealthRecordsActivity.this, HealthRecordDetailActivity.class);
                // The "id" and "type" map entries are written by both request callbacks, so every
                // row has them.
                intent.putExtra("id", recordList.get(position).get("id").toString());
                intent.putExtra("type", recordList.get(position).get("type").toString());
                startActivity(intent);
            }
        });
        mListView.setListener(new MyListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                getHealthRecords(PAGE_SIZE, 1);
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // Requests the page after the last one received, for example page 3 when
                // pagingResult reports page 2.
                getHealthRecords(PAGE_SIZE, pagingResult.getPageNum() + 1);
            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_record:
                Intent baseIntent = new Intent(this, HealthBaseRecordActivity.class);
                // These values come from the last paged response and stay null or false until one
                // succeeds, or in the dataIds mode.
                baseIntent.putExtra("sfzh", sfzh);
                baseIntent.putExtra("userId", userId);
                baseIntent.putExtra("isValidateSfzh", isValidateSfzh);
                baseIntent.putExtra("isFromFamilyManagement", false);
                startActivity(baseIntent);
                break;
            default:
                break;
        }
    }
    /**
     * Expects a non-empty list, since the first id is read before the loop. The ids are joined
     * with ";", for example ["a","b","c"] becomes "a;b;c".
     */
    public void getHealthRecordsById(List<String>dataIds){
        if (httpClientUtils == null) {
            httpClientUtils = new AsyncHttpClientUtils(this, true);
        }
        StringBuilder ids = new StringBuilder();
        ids.append(dataIds.get(0));
        for (int i = 1; i < dataIds.size(); i++) {
            ids.append(";");
            ids.append(dataIds.get(i));
        }

        httpClientUtils.httpPost(null, "/hrs/servlet/findUserBlListByIds", new GetHealthFriendRecordsMessage(ids.toString()));
        httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                // Unlike the paged handler, this one does not check isSuccess and goes straight to
                // parsing the json.
                GetHealthRecordsMessage.HealthRecordsResponse rsp = GsonUtil.json2bean(json, GetHealthRecordsMessage.HealthRecordsResponse.class);
                if (rsp.isOk()) {
                    for (HealthRecordInfo userBL : rsp.getList()) {
                        HashMap<String, Object> mMap = new HashMap<>();
                        mMap.put("id", userBL.getId());
                        mMap.put("name", userName);
                        mMap.put("type", userBL.getType());
                        // String.replace removes every occurrence of "00:00" in the date text, not
                        // only the trailing one, and leaves any separator before it.
                        if (userBL.getOperDate().endsWith("00:00")) {
                            mMap.put("operDate", userBL.getOperDate().replace("00:00", ""));
                        } else {
                            mMap.put("operDate", userBL.getOperDate());
                        }
                        mMap.put("hospitalName", userBL.getHospitalName());
                        mMap.put("typeName", userBL.getTypeName());
                        mMap.put("diagName", userBL.getDiagName());
                        recordList.add(mMap);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Does nothing without userAccount, so the refresh and load-more callbacks have no effect in
     * the dataIds mode.
     */
    public void getHealthRecords(int pageSize, int pageNum) {
        if (userAccount != null) {
            if (httpClientUtils == null) {
                httpClientUtils = new AsyncHttpClientUtils(this, true);
            }

            httpClientUtils.httpPost(null, "/hrs/servlet/findUserBlListByDefault", new GetHealthRecordsMessage(userAccount, pageSize, pageNum));
            httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
                @Override
                public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                    // The indicators are stopped before isSuccess is checked, so a failed request
                    // still ends the refresh or load-more animation.
                    if (isRefresh) {
                        isRefresh = false;
                        mListView.stopRefresh();
                    } else if (isLoadMore) {
                        isLoadMore = false;
                        mListView.stopLoadMore();
                    }
                    if (isSuccess) {
                        // The footer stays only while more pages exist, so load-more cannot be
                        // started past the last page.
                        if (pagingResult.hasNextPage()) {
                            mListView.addFooterView();
                        } else {
                            mListView.removeFooterView();
                        }
                        HealthRecordsActivity.this.pagingResult = pagingResult;

                        // Page 1 replaces the list, which happens on the first load and on every
                        // pull-to-refresh. Later pages append to it.
                        if (pagingResult.getPageNum() == 1) {
                            recordList.clear();
                        }
                        GetHealthRecordsMessage.HealthRecordsResponse rsp = GsonUtil.json2bean(json, GetHealthRecordsMessage.HealthRecordsResponse.class);
                        if (rsp.isOk()) {
                            String name = rsp.getDefaultUserName();
                            // Only the exact string "1" counts as validated. Null or any other
                            // value gives false.
                            if(rsp.getValidateSfzh() != null && rsp.getValidateSfzh().equals("1")){
                                isValidateSfzh = true;
                            }else{
                                isValidateSfzh = false;
                            }

                            // userId and sfzh are taken from the first record. An empty page keeps
                            // the values from an earlier response.
                            if (rsp.getList().size() > 0) {
                                userId = rsp.getList().get(0).getId();
                                sfzh = rsp.getList().get(0).getIdenno();
                            }

                            if (isValidateSfzh) {
                                authStateTv.setText("已验证");
                            } else {
                                authStateTv.setText("未验证");
                            }
                            nameTv.setText(name);
                            for (HealthRecordInfo userBL : rsp.getList()) {
                                HashMap<String, Object> mMap = new HashMap<String, Object>();
                                mMap.put("id", userBL.getId());
                                mMap.put("name", name);
                                mMap.put("type", userBL.getType());
                                if (userBL.getOperDate().endsWith("00:00")) {
                                    mMap.put("operDate", userBL.getOperDate().replace("00:00", ""));
                                } else {
                                    mMap.put("operDate", userBL.getOperDate());
                                }
                                mMap.put("hospitalName", userBL.getHospitalName());
                                mMap.put("typeName", userBL.getTypeName());
                                mMap.put("diagName", userBL.getDiagName());
                                recordList.add(mMap);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

}
