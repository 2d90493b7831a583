/*
 * Lets the user type a keyword and run a search whose results fill a list through a
 * RemoteMonitorAdapter. onCreate wires the clear icon and the search button to onClick and
 * attaches a text watcher that shows or hides the clear icon. The search branch checks the text,
 * stores it in keyword, hands it to the adapter's requery and then hides the soft keyboard.
 */
package cn.sytalor.dc.activity.remoteMonitor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.RemoteMonitorAdapter;

import roboguice.inject.InjectView;

/**
 * 搜索远程会诊结果列表界面
 * 
 */
public class SearchEvluatingProposalResultListActivity extends BaseActivity {

    /**
     * Holds the last keyword passed to requery; the text watcher resets it to empty once the box
     * holds nothing or only whitespace.
     */
    private String keyword = "";// 关键字
    private RemoteMonitorAdapter myAdapter;

    @InjectView(R.id.search_id)
    TextView tvSearchClickBtn;

    @InjectView(R.id.keyword)
    EditText etSearchKeyword;

    @InjectView(R.id.image_clear_keyword_id)
    ImageView ivClearKeyword;

    @InjectView(R.id.search_message_listview)
    ListView messageListView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.evluating_proposal_search_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.base_service_search_title));
        initSoldOutView();
        etSearchKeyword.setHint(getResources().getString(R.string.evaluate_search_hint));
        etSearchKeyword.setHintTextColor(getResources().getColor(R.color.project_search_text_hint_color));

        // The adapter is set on the list once here; each later search reuses it through requery
        // instead of building a new one.
        myAdapter = new RemoteMonitorAdapter(this);
        messageListView.setAdapter(myAdapter);
    }

    private void initSoldOutView() {
        tvSearchClickBtn.setOnClickListener(this);
        ivClearKeyword.setOnClickListener(this);
        // Whitespace-only text counts as empty: for "  " trim gives length 0, so the clear icon
        // hides and keyword resets to "".
        etSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入内容显示或者隐藏关键字搜索框的清空按钮
                if (s == null || s.toString().trim().length() <= 0) {
                    ivClearKeyword.setVisibility(View.GONE);
                    keyword = "";
                } else {
                    ivClearKeyword.setVisibility(View.VISIBLE);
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
            case R.id.image_clear_keyword_id:
                // Setting empty text fires the watcher, which hides this icon and resets keyword,
                // so no extra work is needed here.
                etSearchKeyword.setText("");
                break;

            case R.id.search_id:// 搜索触发的动作
                String etKeyword = etSearchKeyword.getText().toString();
                // Blank or whitespace-only input shows a toast and returns early, so no requery
                // runs and the keyboard stays open.
                if (etKeyword == null || etKeyword.trim().length() <= 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_mall_goods_no_keyword),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The check above trims but keyword keeps the raw text, so " abc " is passed to
                // requery with its spaces.
                keyword = etKeyword;

                // 进行搜索咨询和评议
                if (myAdapter != null) {
                    myAdapter.requery(keyword);
                }
                // 收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard by the window token of the currently focused view, after the
                // requery call has been issued.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;

        }
    }

}
