/*
 * Searches the doctor's services by keyword and lists the matches as read-only rows. A search
 * click checks that the input is not blank, stores it in keyword, posts the search with that
 * keyword and hides the soft keyboard. The response, tagged SEARCH_SERVICE_INFO_LIST, returns
 * through onPlatformExecuted, which replaces all rows. A text watcher keeps the clear icon in step
 * with the input and resets keyword when the input goes blank.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.ChangeServiceInfoOnlineState;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage;
import cn.sytalor.dc.util.GsonUtil;

import roboguice.inject.InjectView;

/**
 *基础服务搜索结果界面
 */
public class BaseServiceSearchResultActivity extends BaseActivity implements PlatformExecuteListener {

    private Dialog dialog;
    private final String SEARCH_SERVICE_INFO_LIST = "searchServiceInfoList";
    private final String CHANGE_SERVICEINFO_ONLINESTATE = "changeServiceInfoOnlineState";

    private LayoutInflater inflater;
    /**
     * Last searched text; getSearchResultBaseService sends it, and it is reset to an empty string
     * whenever the input becomes blank.
     */
    private String keyword = "";

    @InjectView(R.id.service_item_layout_id)
    private LinearLayout mBaseServiceLayout; //服务的UI容器
    @InjectView(R.id.keyword)
    EditText etSearchKeyword; //搜索的输入框

    @InjectView(R.id.search_id)
    TextView tvSearchClickBtn; //搜索按钮

    @InjectView(R.id.image_clear_keyword_id)
    ImageView ivClearKeyword;

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
        // Only list responses are handled; responses tagged CHANGE_SERVICEINFO_ONLINESTATE and
        // failed searches leave the rows as they are.
        if (type.equals(SEARCH_SERVICE_INFO_LIST)) {
            if (isSuccess) {
                // Each search replaces the rows of the one before: name, price and on-line state.
                mBaseServiceLayout.removeAllViews();
                for (SearchServiceInfoListMessage.DoctorServiceInfo bean : GsonUtil.jsonArray2List(result,
                        SearchServiceInfoListMessage.DoctorServiceInfo.class)) {
                    // Inflated with the container as parent but not attached, so the row gets
                    // LinearLayout params from it before addView.
                    View itemView = inflater.inflate(R.layout.base_service_item_layout, mBaseServiceLayout, false);
                    ((TextView) itemView.findViewById(R.id.service_name_id)).setText(bean.getServiceName());
                    ((TextView) itemView.findViewById(R.id.price_text_id)).setText(
                            getString(R.string.service_of_good_price_unit, String.valueOf(bean.getPrice())));
                    ((TextView) itemView.findViewById(R.id.status_tip_id)).setText(bean.getIsOnline() == 1 ? "服务权限已开" : "服务权限已关");
                    // Unlike the fragment's rows, the price is always shown, zero included (a
                    // price of 0.0 appears as "0.0"), and the checkbox only mirrors the state: it
                    // is disabled and has no listener.
                    CheckBox cbBox = (CheckBox) itemView.findViewById(R.id.is_can_publish_id);
                    cbBox.setChecked(bean.getIsOnline() == 1);
                    cbBox.setEnabled(false);
                    mBaseServiceLayout.addView(itemView);
                }
            }
        }
    }

    /**
     * Posts the same state change as the fragment does: type 0 takes a service offline and 1
     * brings it online.
     */
    public void putAwayServiceMethod(final String doc_serId, final int type) {
        String progressDialogContent = getResources().getString(R.string.sys_loading_tip);
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
        clientUtils.httpPost(CHANGE_SERVICEINFO_ONLINESTATE, "/hrs/servlet/changeServiceInfoOnlineState",
                new ChangeServiceInfoOnlineState(doc_serId, type));
    }


    @Override
    public void onPlatformFinishAll(String type) {

    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.base_service_search_result_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置title
        setTitle(getResources().getString(R.string.base_service_search_title));

        inflater = LayoutInflater.from(this);

        etSearchKeyword.setHint(getResources().getString(R.string.service_frament_search_hint_service));
        etSearchKeyword.setHintTextColor(getResources().getColor(R.color.project_search_text_hint_color));

        // Both click targets go to onClick below, which dispatches on the view id.
        tvSearchClickBtn.setOnClickListener(this);

        ivClearKeyword.setOnClickListener(this);
        etSearchKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: it hides the clear icon and clears
                // keyword, so a later search needs new non-blank input.
                if (s != null && s.toString().trim().length() > 0) {
                    ivClearKeyword.setVisibility(View.VISIBLE);
                } else {
                    ivClearKeyword.setVisibility(View.GONE);
                    keyword = "";
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_id:
                String etKeyword = etSearchKeyword.getText().toString();
                // Blank input shows a toast and sends nothing; otherwise the untrimmed text is
                // kept as the keyword.
                if (etKeyword == null || etKeyword.trim().length() <= 0) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_mall_goods_no_keyword), Toast.LENGTH_LONG).show();
                } else {
                    keyword = etKeyword;
                    getSearchResultBaseService();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.image_clear_keyword_id:
                // Emptying the text triggers the watcher, which hides the clear icon and resets
                // keyword.
                etSearchKeyword.setText("");
                break;
        }

    }

    public void getSearchResultBaseService()
    {
        // Each call builds a new client and request from the current keyword, with this activity
        // as the listener, so the result reaches onPlatformExecuted.
        String progressDialogContent = getResources().getString(R.string.search_progress_tip);
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
        clientUtils.httpPost(SEARCH_SERVICE_INFO_LIST, "/hrs/servlet/searchServiceInfoList",
                new SearchServiceInfoListMessage(keyword));
    }
}
