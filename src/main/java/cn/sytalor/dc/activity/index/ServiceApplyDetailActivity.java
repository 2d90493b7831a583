/*
 * Shows one service application passed in as a parcel and lets the user examine an application
 * whose status is "0" by approving it with a price or rejecting it with a reason. Both actions
 * share one input dialog, and the isThrough flag records which button opened it. Confirming posts
 * the decision, and a successful reply sets isEditor and closes the screen. The static instance
 * outlives this screen in that case, so the list screen's onResume can detect the change and
 * reload.
 */
package cn.sytalor.dc.activity.index;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.ExamineServiceApplyMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.ServiceApplyEntity;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 描述：服务申请详情
 */
public class ServiceApplyDetailActivity extends BaseActivity implements PlatformExecuteListener {

    /**
     * Set in onCreate so the list screen can read isEditor from onResume after this screen
     * finishes; cleared in onDestroy unless an examination set isEditor, which the home tab
     * still reads when it comes back.
     */
    public static ServiceApplyDetailActivity instance;

    /**
     * Tags the examination request and is matched in onPlatformExecuted.
     */
    private static final String EXAMINE_SERVICE_APPLY = "ExamineServiceApplyMessage";

    @InjectView(R.id.service_apply_number)
    TextView servcieNumber;

    @InjectView(R.id.service_apply_create_time)
    TextView createTime;

    @InjectView(R.id.service_apply_name)
    TextView serviceName;

    @InjectView(R.id.service_apply_visit_time)
    TextView visitTime;

    @InjectView(R.id.service_apply_status)
    TextView serviceStatus;

    @InjectView(R.id.service_apply_commit_price)
    TextView serviceCommitPrice;

    @InjectView(R.id.service_apply_paymethod)
    TextView servicePaythod;

    @InjectView(R.id.service_apply_custome_name)
    TextView customeName;

    @InjectView(R.id.service_apply_custome_phone)
    TextView customePhone;

    @InjectView(R.id.service_apply_custome_nickname)
    TextView customeNickName;

    @InjectView(R.id.service_apply_custome_address)
    TextView customeAddress;

    @InjectView(R.id.service_apply_custome_contact)
    LinearLayout customeContact;

    @InjectView(R.id.service_apply_examine_layout)
    LinearLayout examineLayout;

    @InjectView(R.id.service_apply_pay_layout)
    RelativeLayout payLayout;

    @InjectView(R.id.service_apply_examine_through)
    TextView examineThrough;

    @InjectView(R.id.service_apply_examine_not_through)
    TextView examineNotThrough;

    private ServiceApplyEntity serviceApply;
    private AsyncHttpClientUtils clientUtilsExamineServiceApply;

    private Dialog dialog;
    private TextView dialogMessage;
    private EditText dialogInputEdit;
    @InjectResource(R.array.service_apply_status)
    String[] arrayStatus;

    /**
     * True when the approve button opened the dialog; on confirm it selects the price path over
     * the reason path.
     */
    private boolean isThrough = false;
    // 判断是否进行了审核操作
    public boolean isEditor = false;

    public static ServiceApplyDetailActivity getInstance() {
        return instance;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.index_service_apply_detail_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new detail screen replaces any earlier one as the shared instance.
        instance = this;
        setTitle(R.string.index_fragment_service_apply_detail);
        clientUtilsExamineServiceApply = new AsyncHttpClientUtils(this, this, true, null);
        initView();
        setListener();
        createDilog();
    }

    /**
     * Only one dialog is built; its title is fixed here, and its message, input text and input
     * type are reset each time an examine button opens it.
     */
    public void createDilog() {
        View view = getLayoutInflater().inflate(R.layout.personal_center_dialog, null);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        dialogInputEdit = (EditText) view.findViewById(R.id.dialog_input_edit);
        ((TextView) view.findViewById(R.id.dialog_title))
                .setText(getResources().getString(R.string.index_fragment_service_apply_examine));
        dialogMessage = (TextView) view.findViewById(R.id.dialog_message);

        dialog = new Dialog(this, R.style.MyCalendarDialog);
        dialog.setContentView(view);
    }

    private void setListener() {
        customeContact.setOnClickListener(this);
        examineThrough.setOnClickListener(this);
        examineNotThrough.setOnClickListener(this);
    }

    private void initView() {
        // With no extras, the views stay empty and serviceApply stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            serviceApply = (ServiceApplyEntity) bundle.get("serviceApply");
            customeName.setText(getResources().getString(R.string.index_fragment_applicant_name_tip)
                    + serviceApply.getUserName());
            customePhone.setText(serviceApply.getMobile());
            customeAddress.setText(getResources().getString(R.string.index_fragment_address_tip)
                    + serviceApply.getAddress());
            // Falls back to the user name when the nickname is empty.
            if (serviceApply.getUserNickName().isEmpty()) {
                customeNickName.setText(serviceApply.getUserName());
            } else {
                customeNickName.setText(serviceApply.getUserNickName());
            }

            servcieNumber.setText(serviceApply.getOrderNo());
            createTime.setText(serviceApply.getCreateTime());
            serviceName.setText(serviceApply.getTypeName());
            visitTime.setText(getResources().getString(R.string.index_fragment_visit_time_tip)
                    + serviceApply.getVisitTime());
            // The array's entry 0 is the "all" label, so statuses are offset by one, e.g. "0"
            // shows arrayStatus[1] and "2" shows arrayStatus[3].
            serviceStatus.setText(arrayStatus[Integer.parseInt(serviceApply.getStatus()) + 1]);
            serviceCommitPrice.setText(getResources().getString(R.string.symbol) + serviceApply
                    .getFee());

            // Only status "0" reveals the examine buttons and hides the payment row; other
            // statuses keep the layout's defaults.
            if (serviceApply.getStatus().equals("0")) {
                examineLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_confirm:
                // Approval needs a parseable price; an empty or non-numeric entry breaks out
                // before dismiss(), so the dialog stays open and nothing is sent.
                if (isThrough) {
                    double price;
                    try {
                        price = Double.parseDouble(dialogInputEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        // 价格无效时不提交
                        break;
                    }
                    // "1" sends approval with the price and no reason; the else branch sends "2"
                    // with the typed reason and no price.
                    examineServcieApply(serviceApply.getId(), "1", null, price);
                } else {
                    examineServcieApply(serviceApply.getId(), "2", dialogInputEdit.getText()
                            .toString(), null);
                }
                dialog.dismiss();
                break;
            case R.id.service_apply_custome_contact:
                // The chat screen gets the user account as its data URI, the nickname as alias and
                // the picture as avatar.
                String userName = serviceApply.getUserNickName();
                String avatarUrl = serviceApply.getUserPic();
                Intent chatIntent = new Intent(this, ChatActivity.class);
                Uri userNameUri = Uri.parse(serviceApply.getUserAccount());
                chatIntent.setData(userNameUri);
                chatIntent.putExtra("alias", userName);
                chatIntent.putExtra("avatar", avatarUrl);
                startActivity(chatIntent);

                break;
            case R.id.service_apply_examine_through:
                dialogMessage.setText(getResources().getString(
                        R.string.index_fragment_please_enter_service_price));
                dialogInputEdit.setText("");
                // 仅接收数字键盘
                dialogInputEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Digits with an optional decimal point are accepted and a sign is not, e.g.
                // "120.5" but not "-3".
                dialogInputEdit.setKeyListener(new DigitsKeyListener(false, true));
                isThrough = true;
                dialog.show();
                break;
            case R.id.service_apply_examine_not_through:
                dialogMessage.setText(getResources().getString(
                        R.string.index_fragment_please_enter_not_through_reason));
                dialogInputEdit.setText("");
                // Rejection takes free text, since the input holds a reason rather than a price.
                dialogInputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                isThrough = false;
                dialog.show();
                break;
        }
    }

    /**
     * Posts the examination for one application id; the reply comes back through
     * onPlatformExecuted under EXAMINE_SERVICE_APPLY.
     */
    private void examineServcieApply(String id, String status, String noCheckReason,
            Double price) {
        clientUtilsExamineServiceApply
                .httpPost(EXAMINE_SERVICE_APPLY, "/hrs/servlet/processDoctorServiceApply",
                        new ExamineServiceApplyMessage(id, status, noCheckReason, price));
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        if (type.equals(EXAMINE_SERVICE_APPLY)) {
            // Only success marks the screen as edited and closes it; a failure leaves the screen
            // open for another try.
            if (isSuccess) {
                isEditor = true;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older screen destroyed late from clearing a newer instance,
        // and an edited screen stays reachable so the list's onResume still sees isEditor.
        if (instance == this && !isEditor) {
            instance = null;
        }
    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

}
