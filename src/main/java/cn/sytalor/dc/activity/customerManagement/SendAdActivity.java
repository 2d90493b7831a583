/*
 * Lets the user write a notice title and body, pick recipients from an expandable contact list,
 * and post the notice to the server after a confirmation dialog. onCreate builds the list adapter
 * and the HTTP client. Clicks on the select-all box or the send text go through onClick, and
 * sendAd checks the input before posting. onPlatformExecuted closes the screen with RESULT_OK on
 * success, or shows an error toast and stays open on failure.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.SendAdContactListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SendNoticesForYs;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

public class SendAdActivity extends BaseActivity implements PlatformExecuteListener {

    /**
     * Created in onCreate with this activity passed in; only the confirm button in sendAd posts
     * through it.
     */
    AsyncHttpClientUtils httpClient;
    OneTextTitleBar oneTextTitleBar;

    SendAdContactListAdapter adapter;

    @InjectView(R.id.ad_title_et)
    EditText adTitleEt;

    @InjectView(R.id.ad_content_et)
    EditText adContentEt;

    @InjectView(R.id.send_ad_contact_lsitview)
    ExpandableListView contactListView;

    @InjectView(R.id.send_object_select_count_tv)
    TextView selectCountTv;

    @InjectView(R.id.select_all_ckb)
    CheckBox selectAllCkb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.customer_managerment_send_ad_title);
        oneTextTitleBar.setText(R.string.customer_managerment_send_ad_text);
        // The adapter is given the list view itself, and requery loads the contacts. Selection
        // state lives in the adapter, and sendAd reads it back through getSelectContactId and
        // getIsSelectFollowMeGroup.
        adapter = new SendAdContactListAdapter(this, contactListView);
        contactListView.setAdapter(adapter);
        adapter.requery();
        selectAllCkb.setOnClickListener(this);
        httpClient = new AsyncHttpClientUtils(this, this, true, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_right_layout_text:
                sendAd();
                break;

            case R.id.select_all_ckb:
                // isChecked already reflects this click, so the adapter receives the box's new
                // state.
                adapter.SelectAll(selectAllCkb.isChecked());
                break;
        }
    }

    private void sendAd() {
        final String title = adTitleEt.getText().toString();
        final String content = adContentEt.getText().toString();

        // Title and body are checked first, so empty text takes precedence over an empty recipient
        // set. For example, title "A" with an empty body and no contacts shows only the
        // empty-content toast. A send needs at least one picked contact id or the follow-me group
        // flag.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            if (adapter.getSelectContactId().size() == 0 && !adapter.getIsSelectFollowMeGroup()) {
                ToolUtil.showShortToast(SendAdActivity.this, R.string.toast_send_ad_empty_contact);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.customer_managerment_send_ad_confirm_title).setPositiveButton(
                        android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The request object is built when OK is tapped, so it carries the
                                // adapter's selection at that moment; onPlatformExecuted handles
                                // the outcome.
                                httpClient.httpPost(null, "/hrs/servlet/sendNoticesForYs", new SendNoticesForYs(title, content, adapter.getSelectContactId(),
                                        adapter.getIsSelectFollowMeGroup()));
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();
            }
        } else {
            ToolUtil.showShortToast(this, R.string.toast_send_ad_empty_content);
        }
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String tCode, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
        // Failure leaves the form filled in so the user can send again; only success returns
        // RESULT_OK to the caller.
        if (isSuccess) {
            ToolUtil.showShortToast(SendAdActivity.this, R.string.toast_send_ad_success);
            setResult(RESULT_OK);
            finish();
        } else {
            ToolUtil.showLongToast(this, R.string.toast_send_ad_error);
        }
    }

    @Override
    public void onPlatformException(String tCode, Exception e) {
    }

    @Override
    public void onPlatformFinishAll(String tCode) {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.send_ad_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        // onCreate calls setText on this field right after super.onCreate, so it depends on this
        // method having run by then.
        oneTextTitleBar = new OneTextTitleBar();
        return oneTextTitleBar;
    }
}
