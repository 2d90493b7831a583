/*
 * Lists a doctor's past free-ask service logs page by page, filtered by an optional date and
 * keyword, and opens a chat screen for a tapped row. Every load goes through getData, which posts
 * pageSize, pageNum, date and keyWords and appends each returned item to dataH, the list the
 * adapter was built over. Filter changes clear that list and reset pageNum to 1 first. The adapter
 * and its item click handler are created on the first getAdapter call, which then requests page 1.
 * The isDataLoading flag is set by the list's refresh and load-more callbacks and cleared by
 * setLoadFinish after each response, so those callbacks do not overlap.
 */
package cn.sytalor.dc.activity.freeQuiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.adapter.HistoricalDataAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.SearchFreeAskServiceLogsByDoctor;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class HistoricalDataFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HistoricalDataFragment";
    private HistoricalDataAdapter adapterH;
    MyListViewListener ShopListenerListView;
    /**
     * Rows requested per page; it is sent unchanged with every request.
     */
    int pageSize = 10;
    /**
     * One-based page to request next. Every filter change or refresh resets it to 1, and only
     * onLoadMore raises it.
     */
    int pageNum = 1;
    /**
     * Holds the server's pageCount, not a row count, so it is compared with pageNum to decide
     * whether the footer stays.
     */
    int totalCount = 0;
    int thisPage = 0;
    /**
     * True from the start of a refresh or load-more until setLoadFinish runs in the response
     * handler.
     */
    private boolean isDataLoading;
    /**
     * Null until the first getAdapter call. After that it is the same list the adapter reads, so
     * it is cleared and appended in place and must not be replaced, or the adapter would stop
     * seeing updates.
     */
    ArrayList<HashMap<String, Object>> dataH;
    /**
     * Date filter from the wheel picker, empty when all dates are chosen; it is sent with every
     * request along with keyWords.
     */
    String date = "";
    String keyWords = "";
    @InjectView(R.id.historical_data_lv)
    MyListView listView;
    @InjectView(R.id.search_edit_id)
    EditText searchEdit;
    @InjectView(R.id.historcal_data_lay)
    private LinearLayout historcal_data_lay;
    @InjectView(R.id.search_tv)
    TextView search_tv;
    @InjectView(R.id.cancle_tv)
    TextView cancle_tv;
    @InjectView(R.id.choose_date_image_btn)
    ImageView mCalendarImage;
    @InjectView(R.id.time_layout_id)
    RelativeLayout mCalendarLayout;
    @InjectView(R.id.calendar_btn_id)
    TextView mCalendarTv;
    private Dialog downDialog;
    private WheelMain wheelMain;
    private View timePicker1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.historcal_data_layout, container, false);
        return view;
    }

    /**
     * Called from onViewCreated. initListView must run before addView, because addView hands the
     * listener that initListView builds to the list view.
     */
    public void initEvent() {
        initListView();
        addView();
        mCalendarImage.setOnClickListener(this);
        search_tv.setOnClickListener(this);
        cancle_tv.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        mCalendarLayout.setOnClickListener(this);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the window's soft input mode equals 4, focusing the box shows the
                    // cancel button; with any other mode both buttons are hidden.
                    if (getActivity().getWindow().getAttributes().softInputMode == 4) {
                        search_tv.setVisibility(View.GONE);
                        cancle_tv.setVisibility(View.VISIBLE);
                    } else {
                        search_tv.setVisibility(View.GONE);
                        cancle_tv.setVisibility(View.GONE);
                    }
                }
            }
        });
        //搜索框根据内容展示不同按钮
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    search_tv.setVisibility(View.VISIBLE);
                    cancle_tv.setVisibility(View.GONE);
                } else {
                    search_tv.setVisibility(View.GONE);
                    cancle_tv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Installed once, from the first getAdapter call, so taps only open chats after the adapter
     * exists.
     */
    private void initViews() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are treated as one-based: position 1 reads dataH[0], and the size
                // check keeps position - 1 within the list for positions up to dataH.size().
                if (dataH.size() >= position) {
                    HashMap<String, Object> map = dataH.get(position - 1);
                    // Concatenating with an empty string turns a missing value into the text
                    // "null" rather than a null reference, so the equals call below cannot throw.
                    String serviceStatus = "" + map.get("serviceStatus");
                    // Status 1 opens the live chat screen with the service status. Any other
                    // status opens the history chat screen and passes evaluateStatus under the
                    // service_status key.
                    if (serviceStatus.equals("1")) {
                        String userJid = "" + map.get("userAccount");
                        String alias = "" + map.get("userName");
                        String avatarUrl = "" + map.get("userHeadImage");
                        String serviceLogId = "" + map.get("serviceLogId");
                        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                        Uri userNameUri = Uri.parse(userJid);
                        chatIntent.setData(userNameUri);
                        chatIntent.putExtra("alias", alias);
                        chatIntent.putExtra("avatar", avatarUrl);
                        chatIntent.putExtra("service_id", serviceLogId);
                        chatIntent.putExtra("service_type", "mftw");
                        chatIntent.putExtra("service_status", serviceStatus);
                        startActivity(chatIntent);
                    } else {
                        String evaluateStatus = "" + map.get("evaluateStatus");
                        String userJid = "" + map.get("userAccount");
                        String alias = "" + map.get("userName");
                        String avatarUrl = "" + map.get("userHeadImage");
                        String serviceLogId = "" + map.get("serviceLogId");
                        Intent chatIntent = new Intent(getActivity(), HistorcalDataChatActivity.class);
                        Uri userNameUri = Uri.parse(userJid);
                        chatIntent.setData(userNameUri);
                        chatIntent.putExtra("alias", alias);
                        chatIntent.putExtra("avatar", avatarUrl);
                        chatIntent.putExtra("service_id", serviceLogId);
                        chatIntent.putExtra("service_type", "mftw");
                        chatIntent.putExtra("service_status", evaluateStatus);
                        startActivity(chatIntent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_layout_id:
            case R.id.choose_date_image_btn:
                showBottomCalendarWheelDialog(getActivity());
                break;
            case R.id.search_edit_id:
                cancle_tv.setVisibility(View.VISIBLE);
                search_tv.setVisibility(View.GONE);
                break;
            case R.id.search_tv:
                // Search keeps the current date filter and starts a fresh page-1 list for the
                // trimmed keyword. The footer is removed until a response shows more pages.
                keyWords = searchEdit.getText().toString().trim();
                listView.removeFooterView();
                pageNum = 1;
                if (dataH != null) {
                    dataH.clear();
                }
                getData();
                hideView();
                break;
            case R.id.cancle_tv:
                keyWords = "";
                // Clearing the text fires afterTextChanged, which makes cancel visible, so both
                // buttons are hidden again right after.
                searchEdit.setText(keyWords);
                search_tv.setVisibility(View.GONE);
                cancle_tv.setVisibility(View.GONE);
                hideView();
                // Cancel also resets the date filter, not just the keyword, through getUpdateData.
                getUpdateData();
                break;
            default:
                break;
        }
    }

    //隐藏软键盘
    public void hideView() {
        // peekDecorView returns null while the window has no decor view yet, and then there is no
        // window token to hide the keyboard from.
        View view = getActivity().getWindow().peekDecorView();//用来得到当前页面的view
        if (view != null) {//如果这个View存在
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//这个是输入法管理器
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);//隐藏输入法
        }
    }

    //时间选择器
    private void showBottomCalendarWheelDialog(Activity mActivity) {
        // A new dialog and WheelMain are built on each open, so the wheel starts from whatever
        // initDateTimePicker sets rather than the last choice.
        downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
        downDialog.setCanceledOnTouchOutside(true);
        downDialog.setCancelable(true);
        downDialog.show();
        //可以设置显示的位置
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width; together with bottom gravity, it sits as
        // a sheet along the bottom edge.
        lp.width = display.getWidth();
        downDialog.getWindow().setAttributes(lp);
        Window window = downDialog.getWindow();
        //设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        timePicker1 = downDialog.findViewById(R.id.timePicker1);
        wheelMain = new WheelMain(timePicker1);
        wheelMain.initDateTimePicker(getActivity());
        //确定时间
        TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_date_ok_id);
        TextView tvChooseAllDate = (TextView) downDialog.findViewById(R.id.choose_all_date_id);
        tvChooseAllDate.setVisibility(View.VISIBLE);
        buttonsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming applies the wheel's date while keeping the current keyword, then
                // reloads from page 1 before dismissing.
                String endDate = wheelMain.getTime();
                mCalendarTv.setText(endDate);
                date = endDate;
                pageNum = 1;
                listView.removeFooterView();
                if (dataH != null) {
                    dataH.clear();
                }
                getData();
                downDialog.dismiss();
            }
        });
        tvChooseAllDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All dates clears the date filter, keeps the keyword and reloads from page 1.
                mCalendarTv.setText("全部时间");
                pageNum = 1;
                date = "";
                listView.removeFooterView();
                if (dataH != null) {
                    dataH.clear();
                }
                getData();
                downDialog.dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvent();
    }

   /**
    * Resets paging and both filters. It reloads only when dataH exists, which means the adapter
    * has been built; otherwise the first getAdapter call does the first load. addView then
    * reattaches the list listener.
    */
   public void getUpdateData(){
       pageNum = 1;
       date = "";
       keyWords = "";
       if(dataH!=null){
           dataH.clear();
           getData();
       }
       addView();
   }

    public void getData() {
        boolean isDialog = false;
        // The flag handed to AsyncHttpClientUtils is true only for the first page, so fresh loads
        // and load-more requests are created differently.
        if (pageNum == 1) {
            isDialog = true;
        } else {
            isDialog = false;
        }
        final AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(getActivity(), isDialog) ;
        String service = "/hrs/servlet/searchFreeAskServiceLogsByDoctor";
        // The request carries the current pageSize, pageNum, date and keyWords, so callers set
        // these fields before calling getData.
        clientUtils.httpPost(null, service, new SearchFreeAskServiceLogsByDoctor(pageSize, pageNum, date, keyWords));
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    try {
                        JSONObject result = new JSONObject(json);
                        // pageCount arrives as a string and is parsed into totalCount, which
                        // drives both the footer and onLoadMore.
                        totalCount = Integer.parseInt(result.getString("pageCount"));
                        JSONArray array = result.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("serviceLogId", jsonObject.getString("serviceLogId"));
                            map.put("serviceStatus", jsonObject.getString("serviceStatus"));
                            map.put("evaluateStatus", jsonObject.getString("evaluateStatus"));
                            map.put("userAccount", jsonObject.getString("userAccount"));
                            map.put("userName", jsonObject.getString("userName"));
                            map.put("userHeadImage", jsonObject.getString("userHeadImage"));
                            map.put("serviceProviderName", jsonObject.getString("serviceProviderName"));
                            map.put("serviceProviderHeadImage", jsonObject.getString("serviceProviderHeadImage"));
                            map.put("applyTime", jsonObject.getString("applyTime"));
                            map.put("problem", jsonObject.getString("problem"));
                            // Covers a response that arrives before getAdapter has run. That first
                            // getAdapter call then replaces the list with an empty one and
                            // requests page 1 again.
                            if (dataH == null) {
                                dataH = new ArrayList<HashMap<String, Object>>();
                            }
                            dataH.add(map);
                        }
                        // Any successful parse hides this layout, even when the returned list is
                        // empty.
                        historcal_data_lay.setVisibility(View.GONE);
                        getAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("TAG", "refreshAll出错:" + json);
                }
                // Both the success and failure branches reach these calls, so the loading flag is
                // cleared and the list's refresh and load-more indicators stop after every
                // response.
                setLoadFinish();
                resetListViewScrollStatus();
            }
        });
    }

    private void resetListViewScrollStatus() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }
    private void setLoadFinish() {
        isDataLoading = false;
        // The footer (load more) stays while a page remains: with totalCount 2, page 1 adds it
        // and page 2 removes it.
        if (pageNum >= totalCount) {
            listView.removeFooterView();
        } else {
            listView.addFooterView();
        }
    }

    /**
     * The first call builds the adapter over a new empty dataH, installs the item click handler
     * and requests page 1. Later calls only redraw the list from dataH.
     */
    public void getAdapter() {
        if (adapterH == null) {
            dataH = new ArrayList<HashMap<String, Object>>();
            adapterH = new HistoricalDataAdapter(getActivity(), dataH);
            listView.setAdapter(adapterH);
            adapterH.notifyDataSetChanged();
            initViews();
            getData();
        } else {
            adapterH.notifyDataSetChanged();
        }
    }
    private void initListView(){
        ShopListenerListView = new MyListViewListener() {
            @Override
            public void onLoadMore() {
                if (!isDataLoading) {
                    isDataLoading = true;
                    // Nothing is requested while totalCount is still 0, as before any response has
                    // reported a page count.
                    if (totalCount != 0) {
                        // Example: with totalCount 3, load-more at pageNum 2 requests page 3 and
                        // appends it. At pageNum 3, it only removes the footer and clears the
                        // flag.
                        if (pageNum == totalCount) {
                            listView.removeFooterView();
                            isDataLoading = false;
                        } else {
                            pageNum++;
                            getData();
                        }
                    }
                }
            }
            @Override
            public void onRefresh() {
                if (!isDataLoading) {
                    isDataLoading = true;
                    // Refresh keeps the current date and keyWords filters and starts again at page 1.
                    if (dataH != null) {
                        pageNum = 1;
                        dataH.clear();
                        getData();
                    } else {
                        isDataLoading = false;
                        listView.stopRefresh();
                    }
                    // Reattaches this listener to the list view after every refresh attempt.
                    addView();
                }
            }
        };
    }
    public void addView() {
        // listView is injected, so it can be null before the view exists; initEvent attaches the
        // listener once the view is created.
        if (listView != null) {
            listView.setListener(ShopListenerListView);
        }
    }
}
