/*
 * Shows a doctor's service evaluation records fetched from the server and lets the user filter
 * them by evaluation grade and by service type through two drop-down popup lists. onCreate builds
 * both popups and, when an account extra is present, posts the request. The response callback
 * stores the records in listData, and refreshUI binds them to the main list and fills both popup
 * lists. Picking an entry in either popup updates that popup's keyword field and calls
 * searchListData with both current keywords, which rebuilds the shown list from listData. No
 * adapter is set on the popup lists until a non-empty response has arrived, so the popups show no
 * entries before that.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.HistoryEvaluateListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetDocSerCommList;
import cn.sytalor.dc.platform.GetDocSerCommList.DocSerCommListBean;
import cn.sytalor.dc.platform.GetDocSerCommList.DocSerCommListResponse;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 评价记录
 */
public class HistoryEvaluateListActivity extends BaseActivity implements PlatformExecuteListener {
    /**
     * Account read from the "dcAcount" intent extra and sent with the request; when it is missing
     * or empty, no request is made and the page stays empty.
     */
    private String dcAccount;
    private HistoryEvaluateListAdapter myAdapter;
    @InjectView(R.id.list_view_id)
    ListView evaluateListView;
    /**
     * Tag handed to httpPost and compared in onPlatformExecuted to route the matching response.
     */
    private final String GET_DOC_SERCOMMLIST = "getDocSerCommList";
    @InjectView(R.id.all_service_layout_id)
    RelativeLayout serviceTypeLayout;
    @InjectView(R.id.all_evaluate_layout_id)
    RelativeLayout evaluateTypeLayout;
    @InjectView(R.id.service_type_text_id)
    TextView serviceTypeText;
    @InjectView(R.id.evaluate_type_text_id)
    TextView evaluateTypeText;
    /**
     * Anchor view; both popups drop down directly below it.
     */
    private View parentView;
    private PopupWindow popu;
    private ListView listView;
    private PopupWindow evaluatePopu;
    private ListView evaListView;
    /**
     * Rows for the service popup's SimpleAdapter, one map per label under the key "serviceType";
     * the item click handler reads the label back by position.
     */
    private List<HashMap<String, String>> data;
    /**
     * Rows for the evaluation popup, one map per label under the key "evaluateType".
     */
    private List<HashMap<String, String>> evaluateData;
    private List<String> evaluateTypeList;//全部评价、非常满意、满意、一般、不满意、非常不满意
    private List<String> serviceTypeList;//全部服务、评估建议、免费提问、咨询、远程诊断
    /**
     * Full, unfiltered record list from the last successful response; every filter pass starts
     * from it.
     */
    private List<DocSerCommListBean> listData;
    /**
     * Reused filter buffers, cleared at the start of each search and then handed to the adapter,
     * so the adapter keeps referring to these same list objects between searches.
     */
    private List<DocSerCommListBean> searchResultListData = new ArrayList<DocSerCommListBean>();
    private List<DocSerCommListBean> searchResultListDataSecond = new ArrayList<DocSerCommListBean>();
    /**
     * Current selections; both are passed to every search, so changing one popup keeps the other
     * popup's choice.
     */
    private String serviceTypeKeyword = "全部服务";//默认显示为全部服务
    private String evaluateTypeKeyword = "全部评价";//默认显示为全部评价

    @Override
    public void onPlatformExecuted(boolean succss, String api, String result, PagingResult page) {
        // Only a successful getDocSerCommList response is handled; a null parse result or an empty
        // record list leaves the main list and both popups unchanged.
        if(succss){
            if(api.equals(GET_DOC_SERCOMMLIST)){//根据医生账号从接口服务端获取当前客户的评价记录
                DocSerCommListResponse rsp = GsonUtil.json2bean(result, DocSerCommListResponse.class);
                if(rsp != null){
                    listData = rsp.getDoctorEvaluateList();
                    // An empty list skips refreshUI, so the popups also stay without entries.
                    if(listData != null && listData.size() > 0){
                        refreshUI();// 设置适配器
                    }
                }
            }
        }
    }

    /**
     * Failures are ignored here; nothing is shown to the user by this class.
     */
    @Override
    public void onPlatformException(String exceptionApi, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String api) {

    }

    /**
     *为ListView加载适配器
     */
    private void refreshUI(){
        // Binds the full listData, whatever the current keywords are.
        myAdapter.setList(listData);
        evaluateListView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();

        //初始化service popuwindow数据
        initData();
        //初始化evaluate popuwindow数据
        initEvaluateData();
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.history_evaluate_list_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("评价记录");
        Intent intent = getIntent();
        //进入该界面获得的参数有：
        //dcAcount`医生账号
        myAdapter = new HistoryEvaluateListAdapter(HistoryEvaluateListActivity.this);
        if(intent != null){
            dcAccount = intent.getStringExtra("dcAcount");
            if(!TextUtils.isEmpty(dcAccount)){
                getDocSerCommListMethod();//根据医生账号从接口服务端获取当前客户的评价记录
            }
        }
        parentView = findViewById(R.id.search_title_layout_id);//点击后popupwindow显示的view
        final View contentView = LayoutInflater.from(this).inflate(R.layout.sick_popu_layout, null);//popupwindow 布局
        // Full-size popup, so taps around the list land on contentView, where the touch listener
        // below decides whether to dismiss.
        popu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwin_default_bg));
        popu.update();
        popu.setOutsideTouchable(true);
        popu.setTouchable(true);
        popu.setFocusable(true);
        listView = (ListView) contentView.findViewById(R.id.sick_listview_1);

        // The cast requires the list's parent in sick_popu_layout to be a RelativeLayout; any
        // other parent type would throw ClassCastException here.
        LayoutParams layoutParams = (LayoutParams) listView.getLayoutParams();
        int screenWidth = ToolUtil.getScreenWidth(this);
        // Half the screen width, e.g. a 1080-pixel-wide screen gives 540; the height is a fixed
        // 400 pixels.
        layoutParams.width = screenWidth / 2;
        layoutParams.height = 400;
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ListView popLayout = (ListView) contentView.findViewById(R.id.sick_listview_1);
                int top = popLayout.getTop();
                int bottom = popLayout.getBottom();
                int y= (int) event.getY();
                // Only the finger-lift event is checked, and only vertically: with a list spanning
                // y 0 to 400, a lift at y 600 dismisses, while a lift at y 200 beside the list
                // does not.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if (y<top || y>bottom) {
                        popu.dismiss();
                    }
                }
                // Consumes every touch on the backdrop, including those that do not dismiss.
                return true;
            }
        });
        // Same construction as the service popup, but with the evaluation layout and the list id
        // sick_listview_0.
        final View evaluatePopuView = LayoutInflater.from(this).inflate(R.layout.evaluate_type_popu_layout, null);//popupwindow 布局
        evaluatePopu = new PopupWindow(evaluatePopuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        evaluatePopu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwin_default_bg));
        evaluatePopu.update();
        evaluatePopu.setOutsideTouchable(true);
        evaluatePopu.setTouchable(true);
        evaluatePopu.setFocusable(true);
        evaListView = (ListView) evaluatePopuView.findViewById(R.id.sick_listview_0);

        // Same size rule and cast requirement as the service list.
        LayoutParams evaluatePopuLayoutParams = (LayoutParams) evaListView.getLayoutParams();
        evaluatePopuLayoutParams.width = screenWidth / 2;
        evaluatePopuLayoutParams.height = 400;
        evaluatePopuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ListView popLayout0 = (ListView) evaluatePopuView.findViewById(R.id.sick_listview_0);
                int top = popLayout0.getTop();
                int bottom = popLayout0.getBottom();
                int y= (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if (y<top || y>bottom) {
                        evaluatePopu.dismiss();
                    }
                }
                return true;
            }
        });
        // Both header layouts route their clicks to this activity's onClick.
        evaluateTypeLayout.setOnClickListener(this);
        serviceTypeLayout.setOnClickListener(this);
    }

    /**
     * 获取评价记录
     *
     */
    public void getDocSerCommListMethod() {
        String progressDialogContent = getResources().getString(R.string.service_of_progress_content);
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
        GetDocSerCommList data = new GetDocSerCommList(dcAccount);
        // The response arrives in onPlatformExecuted under the GET_DOC_SERCOMMLIST tag.
        clientUtils.httpPost(GET_DOC_SERCOMMLIST, "/hrs/servlet/getDocSerCommList", data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.all_evaluate_layout_id:
                // Toggle: a second tap on the same header closes that popup instead of reopening
                // it.
                if (evaluatePopu.isShowing()) {
                    evaluatePopu.dismiss();
                } else {
                    evaluatePopu.showAsDropDown(parentView);
                }
                break;
            case R.id.all_service_layout_id:
                if (popu.isShowing()) {
                    popu.dismiss();
                } else {
                    popu.showAsDropDown(parentView);
                }
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideView() {
        // peekDecorView returns null before the window decor exists; in that case nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    //初始化service popuwindow数据
    private void initData() {
        // Builds rows only when records exist.
        if(listData != null && listData.size() > 0){
            data = new ArrayList<HashMap<String, String>>();
            serviceTypeList = new ArrayList<String>();
            // Entry order fixes the positions used by the click handler; the first label is the
            // "all" keyword that searchListData matches literally.
            serviceTypeList.add("全部服务");
            serviceTypeList.add("评估建议");
            serviceTypeList.add("免费提问");
            serviceTypeList.add("咨询");
            serviceTypeList.add("远程诊断");
            if(serviceTypeList != null && serviceTypeList.size() > 0){
                for (int i = 0; i < serviceTypeList.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("serviceType", serviceTypeList.get(i));
                    data.add(map);
                }
            }
            // Each row binds its "serviceType" value to text_id in sick_list_item.
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.sick_list_item,
                    new String[] { "serviceType" }, new int[] { R.id.text_id });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The label is read by position, and data mirrors serviceTypeList order, so
                    // position 1 gives the second label.
                    serviceTypeKeyword = data.get(position).get("serviceType");
                    if(myAdapter != null){
                        // Passes the evaluation popup's current keyword too, so both filters
                        // combine.
                        searchListData(evaluateTypeKeyword, serviceTypeKeyword);
                    }

                    popu.dismiss();
                }
            });
        }
    }


    //初始化evaluate popuwindow数据
    private void initEvaluateData() {
        if(listData != null && listData.size() > 0){
            evaluateData = new ArrayList<HashMap<String, String>>();
            evaluateTypeList = new ArrayList<String>();
            // These labels must match the strings compared in searchListData exactly; each label
            // after the first maps to a grade there.
            evaluateTypeList.add("全部评价");
            evaluateTypeList.add("非常满意");
            evaluateTypeList.add("满意");
            evaluateTypeList.add("一般");
            evaluateTypeList.add("不满意");
            evaluateTypeList.add("非常不满意");
            if(evaluateTypeList != null && evaluateTypeList.size() > 0){
                for (int i = 0; i < evaluateTypeList.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("evaluateType", evaluateTypeList.get(i));
                    evaluateData.add(map);
                }
            }
            SimpleAdapter adapter = new SimpleAdapter(this, evaluateData, R.layout.sick_list_item,
                    new String[] { "evaluateType" }, new int[] { R.id.text_id });
            evaListView.setAdapter(adapter);
            evaListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The label is read by position from evaluateData, which mirrors
                    // evaluateTypeList order.
                    evaluateTypeKeyword = evaluateData.get(position).get("evaluateType");
                    Log.i("kkk", "evaluateTypeKeyword..." + evaluateTypeKeyword);
                    if(myAdapter != null){
                        // Passes the service popup's current keyword too, so both filters combine.
                        searchListData(evaluateTypeKeyword, serviceTypeKeyword);
                    }

                    evaluatePopu.dismiss();
                }
            });
        }

    }

    /**
     * 根据评价类型和服务类型搜索数据源并刷新界面适配器内容
     */
    private void searchListData(String evaluateTypeKeyword, String serviceTypeKeyword) {
        // The adapter may still hold one of these buffers from the previous search, so clearing
        // empties its content until setList and notifyDataSetChanged below.
        if(searchResultListData != null && searchResultListData.size() > 0){
            searchResultListData.clear();
        }
        if(searchResultListDataSecond != null && searchResultListDataSecond.size() > 0){
            searchResultListDataSecond.clear();
        }
        // Both "all" keywords show listData itself and reset the two header labels.
        if(evaluateTypeKeyword.equals("全部评价") && serviceTypeKeyword.equals("全部服务")){//全部评价+全部服务：显示全部数据
            myAdapter.setList(listData);
            myAdapter.notifyDataSetChanged();
            evaluateTypeText.setText("全部评价");
            serviceTypeText.setText("全部服务");
        }else if(!evaluateTypeKeyword.equals("全部评价") && serviceTypeKeyword.equals("全部服务")){//评价服务不为空+服务类型为全部服务：按评价服务类型搜索
            // Maps each grade label to a digit string, from 非常满意 to "5" down to 非常不满意 to "1";
            // records match only when getEvaluateGrade returns exactly that string.
            String evaluateGrade = null;
            if(evaluateTypeKeyword.equals("非常满意")){
                evaluateGrade = "5";
            }else if(evaluateTypeKeyword.equals("满意")){
                evaluateGrade = "4";
            }else if(evaluateTypeKeyword.equals("一般")){
                evaluateGrade = "3";
            }else if(evaluateTypeKeyword.equals("不满意")){
                evaluateGrade = "2";
            }else if(evaluateTypeKeyword.equals("非常不满意")){
                evaluateGrade = "1";
            }
            // Example: grades "5", "4" and "4" with the keyword 满意 keep the last two records.
            for (int i = 0; i < listData.size(); i++) {
                DocSerCommListBean bean = listData.get(i);
                if(evaluateGrade.equals(bean.getEvaluateGrade())){
                    Log.i("kkk", "bean.getEvaluateGrade()..." + bean.getEvaluateGrade());
                    searchResultListData.add(bean);
                }
            }
            myAdapter.setList(searchResultListData);
            myAdapter.notifyDataSetChanged();
            // The header texts mirror the selected keywords.
            evaluateTypeText.setText(evaluateTypeKeyword);
            serviceTypeText.setText("全部服务");
        }else if(evaluateTypeKeyword.equals("全部评价") && !serviceTypeKeyword.equals("全部服务")){//评价服务为空+服务类型为具体类型：按服务类型搜索
            for (int i = 0; i < listData.size(); i++) {
                DocSerCommListBean bean = listData.get(i);
                if(serviceTypeKeyword.equals(bean.getServiceName())){
                    searchResultListData.add(bean);
                }
            }
            myAdapter.setList(searchResultListData);
            myAdapter.notifyDataSetChanged();
            evaluateTypeText.setText("全部评价");
            serviceTypeText.setText(serviceTypeKeyword);
        }else if(!evaluateTypeKeyword.equals("全部评价") && !serviceTypeKeyword.equals("全部服务")){//评价服务不为空+服务类型为具体类型：按评价服务+服务类型搜索
            String evaluateGrade = null;
            if(evaluateTypeKeyword.equals("非常满意")){
                evaluateGrade = "5";
            }else if(evaluateTypeKeyword.equals("满意")){
                evaluateGrade = "4";
            }else if(evaluateTypeKeyword.equals("一般")){
                evaluateGrade = "3";
            }else if(evaluateTypeKeyword.equals("不满意")){
                evaluateGrade = "2";
            }else if(evaluateTypeKeyword.equals("非常不满意")){
                evaluateGrade = "1";
            }
            for (int i = 0; i < listData.size(); i++) {
                DocSerCommListBean bean = listData.get(i);
                if(evaluateGrade.equals(bean.getEvaluateGrade())){
                    searchResultListData.add(bean);
                }
            }
            // Example: records (5, 咨询), (4, 咨询) and (4, 免费提问) with 满意 and 咨询 keep two records in
            // the first pass and one in the second.
            for (int j = 0; j < searchResultListData.size(); j++) {
                DocSerCommListBean bean = searchResultListData.get(j);
                if(serviceTypeKeyword.equals(bean.getServiceName())){
                    searchResultListDataSecond.add(bean);
                }
            }
            myAdapter.setList(searchResultListDataSecond);
            myAdapter.notifyDataSetChanged();
            evaluateTypeText.setText(evaluateTypeKeyword);
            serviceTypeText.setText(serviceTypeKeyword);
        }
    }
}
