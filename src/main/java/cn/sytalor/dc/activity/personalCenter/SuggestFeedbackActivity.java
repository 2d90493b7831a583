/*
 * Shows a feedback chat in which the user picks a sex and age group and sends free-text
 * suggestions. initView fills the list with one greeting message from the manager side and picks
 * default sex and age values. The two MyDialog pickers update those values, and onClick opens them
 * or sends the typed text. send appends the user's message to the local list at once, then posts
 * it to the server through sendAdvice, which shows a toast only on failure.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.SuggestViewAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.UserAdivceRsponse;
import cn.sytalor.dc.platform.bean.SendAdviceData;
import cn.sytalor.dc.platform.bean.SuggestMsgEntity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 意见反馈页面
 */
public class SuggestFeedbackActivity extends BaseActivity {

    private static final String TAG = SuggestFeedbackActivity.class.getSimpleName();

    /**
     * Number of greeting messages built in initView; msgArray and dataArray each hold exactly one
     * entry, so raising this without growing them would index past their ends.
     */
    private static final int COUNT = 1;
    @InjectView(R.id.user_sex)
    TextView userSex;
    @InjectView(R.id.user_age)
    TextView userAge;
    @InjectView(R.id.listview)
    ListView mListView;
    @InjectView(R.id.btn_send)
    Button sendBtn;
    @InjectView(R.id.chat_text_input)
    EditText textInput;

    @InjectResource(R.array.sexs)
    String[] sexs;
    @InjectResource(R.array.ages)
    String[] ages;

    private SuggestViewAdapter adapter;
    private List<SuggestMsgEntity> suggestFeedbackBeans;
    private String[] msgArray;
    private MyDialog sexDialog;
    private MyDialog ageDialog;
    private String sex;
    /**
     * Age code sent to the server, not the displayed label: "35", "55" or "56", chosen by picker
     * position.
     */
    private String age;

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_feedback);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(this.getResources().getString(R.string.personal_center_feedback));
        msgArray = new String[]{getResources().getString(R.string.personal_center_suggest_feedback_msg)};

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setListener();
        createDialog();

        initView();
    }

    private void initView() {
        // The default age "35" matches the code the age dialog assigns to position 0, which agrees
        // with ages[0] shown in the label.
        sex = sexs[0];
        age = "35";
        userSex.setText(sexs[0]);
        userAge.setText(ages[0]);

        suggestFeedbackBeans = new ArrayList<SuggestMsgEntity>();
        SuggestMsgEntity entity;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 获取当前系统时间
        Date curDate = new Date(System.currentTimeMillis());
        // 得到时间字符串
        String curentTime = formatter.format(curDate);

        String[] dataArray = new String[]{curentTime};

        for (int i = 0; i < COUNT; i++) {
            entity = new SuggestMsgEntity();
            entity.setDate(dataArray[i]);
            // With COUNT of 1 only i = 0 runs, so the single greeting is always the manager-side
            // message with msgType true.
            if (i % 2 == 0) {
                entity.setName(getResources().getString(R.string.personal_center_manager));
                entity.setMsgType(true);
            } else {
                entity.setName(getResources().getString(R.string.personal_center_custom));
                entity.setMsgType(false);
            }
            entity.setText(msgArray[i]);
            suggestFeedbackBeans.add(entity);
        }
        adapter = new SuggestViewAdapter(this, suggestFeedbackBeans);
        mListView.setAdapter(adapter);
    }

    // 设置监听器
    public void setListener() {
        userSex.setOnClickListener(this);
        userAge.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
    }

    // 创建dialog
    public void createDialog() {
        sexDialog = new MyDialog(this, sexs);
        sexDialog.setOnDataSelectedListener(new MyDialog.OnDataSelectedListener() {

            @Override
            public void onDataSelected(int position, String data) {
                userSex.setText(data);
                sexDialog.dismiss();
                sex = data;
            }
        });
        ageDialog = new MyDialog(this, ages);
        ageDialog.setOnDataSelectedListener(new MyDialog.OnDataSelectedListener() {

            @Override
            public void onDataSelected(int position, String data) {
                userAge.setText(data);
                ageDialog.dismiss();
                // Maps the picked position to an age code: position 0 gives "35", 1 gives "55",
                // and any other position gives "56".
                if (position == 0) {
                    age = "35";
                } else if (position == 1) {
                    age = "55";
                } else {
                    age = "56";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.user_sex:
                sexDialog.show();
                break;
            case R.id.user_age:
                ageDialog.show();
                break;
            case R.id.btn_send:
                String contString = textInput.getText().toString();
                // Only an empty string is rejected; whitespace-only text passes through to send.
                if (TextUtils.isEmpty(contString)) {
                    ToolUtil.showShortToast(getApplicationContext(), "反馈建议不能为空");
                } else {
                    send(contString);
                }
                break;
            default:
                break;
        }
    }

    private void send(String contString) {
        SendAdviceData sendAdviceData = new SendAdviceData();
        sendAdviceData.userId = SharedPreferenceUtil.getString("USER_ID", "");
        // Sex and age are attached only when the stored IS_REGISTER flag is true; otherwise they
        // stay unset in the request.
        if (SharedPreferenceUtil.getBoolean("IS_REGISTER", false)) {
            sendAdviceData.sex = sex;
            sendAdviceData.age = age;
        }
        sendAdviceData.msg = contString;

        // The message is shown locally before the server answers and stays in the list even if the
        // post later fails.
        if (contString.length() > 0) {
            SuggestMsgEntity entity = new SuggestMsgEntity();
            entity.setDate(getDate());
            entity.setName(getResources().getString(R.string.personal_center_custom));
            entity.setMsgType(false);
            entity.setText(contString);
            suggestFeedbackBeans.add(entity);
            adapter.notifyDataSetChanged();
            textInput.setText("");
            // Scrolls to the newly added last row.
            mListView.setSelection(mListView.getCount() - 1);
        }
        sendAdvice(sendAdviceData);
    }

    /**
     * Builds a "year-month-day hour:minute" stamp without zero padding, so 9:05 prints as "9:5",
     * unlike the "HH:mm" format in initView, which gives "09:05".
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);

        return sbBuffer.toString();
    }

    private void sendAdvice(SendAdviceData sendAdviceData) {
        // A null tag is passed to httpPost, and the result is handled through the listener set
        // below, not through a tag switch.
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, null, false, this.getResources().getString(R.string.personal_center_sending));
        clientUtils.httpPost(null, "/chims/servlet/addUserAdivceRsponseServlet", new UserAdivceRsponse(sendAdviceData));
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                // Success is silent, and failure only shows a toast; the message already appended
                // is not removed.
                if (!isSuccess) {
                    String showText = SuggestFeedbackActivity.this.getResources().getString(R.string.personal_center_send_suggest_feedback_failure);
                    ToolUtil.showLongToast(getApplicationContext(), showText);
                }

            }
        });
    }
}
