/*
 * Shows one remote-diagnosis request and lets the doctor submit written advice for it. onCreate
 * reads the service log id and problem text from the intent and requests the log details. Both
 * server calls report back to onPlatformExecuted, which tells them apart by the tag string passed
 * to httpPost. The detail reply fills two parallel lists of thumbnail and full-size image URLs
 * that back a thumbnail grid. The submit reply shows a toast, broadcasts a refresh action and
 * closes the screen.
 */
package cn.sytalor.dc.activity.remoteDiagnosis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.AbsMoreDataAdapter;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.photo.brower.BrowserPhotoActivity;
import cn.sytalor.dc.platform.FinishYczdServiceLogByDoctor;
import cn.sytalor.dc.platform.GetYczdServiceLogInfo;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class EditRemoteDiagnosisInfoActivity extends BaseActivity implements
        PlatformExecuteListener {

    /**
     * Tag strings passed to httpPost and compared against the type argument in onPlatformExecuted
     * to route each reply.
     */
    final private String GET_YCZD_SERVICELOG_INFO = "GetYczdServiceLogInfo";
    final private String FINISH_YCZDSERVICELOG_BYDOCTOR = "FinishYczdServiceLogByDoctor";

    @InjectView(R.id.apply_time_text_id)
    TextView tvApplyTimeText;
    @InjectView(R.id.content_text_id)
    TextView tvContentText;
    @InjectView(R.id.addvice_content_text_id)
    private EditText addviceContentText;
    @InjectView(R.id.remote_diagnosis_input_tips)
    TextView vInputTips;
    private String serviceLogId;
    /**
     * The trimmed advice text captured by onClick just before finishYczdServiceInfo sends it.
     */
    private String zdjy;
    /** 病例 */
    @InjectView(R.id.detail_view_pic_list)
    private NoScrollGridView vPatientPics;
    private PicItemAdapter mPicAdapter;

    private OneTextTitleBar title;

    @Override
    protected void setContentView() {
        setContentView(R.layout.edit_remote_diagnosis_info_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        title = new OneTextTitleBar();
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("申请详情");
        title.setText("提交");
        Intent intent = getIntent();
        if (intent != null) {
            serviceLogId = intent.getStringExtra("serviceLogId");
            String problem = intent.getStringExtra("problem");
            tvContentText.setText(problem);

        }
        mPicAdapter = new PicItemAdapter(this);
        vPatientPics.setAdapter(mPicAdapter);
        getYczdServiceInfo();
        addviceContentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against the 350 limit, for example "12/350" after
                // twelve characters.
                vInputTips.setText(addviceContentText.getText().length() + "/350");
            }
        });
    }

    public void getYczdServiceInfo() {
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this,
                this, false, null);
        clientUtils.httpPost(GET_YCZD_SERVICELOG_INFO,
                "/hrs/servlet/getYczdServiceLogInfo",
                new GetYczdServiceLogInfo(serviceLogId));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.view_right_layout_text:
            // Whitespace-only input trims to empty and is rejected, so no request is sent.
            zdjy = addviceContentText.getText().toString().trim();
            if (TextUtils.isEmpty(zdjy)) {
                ToolUtil.showShortToast(getApplicationContext(), "请输入建议内容");
            } else {
                finishYczdServiceInfo();
            }
            break;
        default:
            break;
        }
    }

    public void finishYczdServiceInfo() {
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this,
                this, false, null);
        clientUtils.httpPost(FINISH_YCZDSERVICELOG_BYDOCTOR,
                "/hrs/servlet/finishYczdServiceLogByDoctor",
                new FinishYczdServiceLogByDoctor(serviceLogId, zdjy));
    }

    /**
     * Opens the given URI with an ACTION_VIEW intent typed as plain text; only TxtItemAdapter
     * calls it.
     */
    private void openFile(Uri url) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "text/plain";
        intent.setDataAndType(url, type);
        startActivity(intent);
    }

    /**
     * Full-size image URLs, index-aligned with mThumPicList, so a grid position selects the
     * matching original in showOrigImage.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mThumPicList = new ArrayList<>();

    private void showOrigImage(int position) {
        BrowserPhotoActivity.browserMultiPhotos(this, position, mPicList);
    }

    /**
     * Grid adapter for the thumbnail list: it hides the add button, loads each thumbnail, and
     * opens the photo browser at the same index when tapped.
     */
    class PicItemAdapter extends AbsMoreDataAdapter<String> {
        public PicItemAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutRes(int position) {
            return R.layout.item_free_ask_pic;
        }

        @Override
        protected Object createReuseViewTag(int position, View convertView) {
            ViewHolder vh = new ViewHolder();
            vh.vImg = (ImageView) convertView
                    .findViewById(R.id.item_free_ask_pic);
            vh.vAdd = (ImageView) convertView
                    .findViewById(R.id.item_free_ask_add);
            return vh;
        }

        @Override
        protected void bindDataToReuseViewTag(final int position, Object vtag) {
            ViewHolder vh = (ViewHolder) vtag;
            // The add button and its listener are cleared on every bind, because rows are reused
            // views.
            vh.vAdd.setVisibility(View.GONE);
            vh.vAdd.setOnClickListener(null);
            vh.vImg.setVisibility(View.VISIBLE);
            vh.vImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrigImage(position);
                }
            });
            PhotoUtils.showImage(vh.vImg, (String) getItem(position));
        }

        class ViewHolder {
            ImageView vImg, vAdd;
        }
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type,
            String result, AsyncHttpClientUtils.PagingResult pagingResult) {
        if (isSuccess) {
            // A detail reply clears both image lists before refilling them, so a repeated fetch
            // does not duplicate images.
            if (type.equals(GET_YCZD_SERVICELOG_INFO)) {
                GetYczdServiceLogInfo.GetYczdServiceLogInfoResponse rsp = (GetYczdServiceLogInfo.GetYczdServiceLogInfoResponse) GsonUtil
                        .json2bean(
                                result,
                                GetYczdServiceLogInfo.GetYczdServiceLogInfoResponse.class);
                if (rsp != null) {
                    GetYczdServiceLogInfo.GetYczdServiceLogInfoBean bean = rsp
                            .getObj();
                    String time = bean.getApplyTime();
                    if (!TextUtils.isEmpty(time)) {
                        tvApplyTimeText.setText(getResources().getString(
                                R.string.apply_time_tip, time));
                    }

                    List<GetYczdServiceLogInfo.LogInfoBean> contents = bean.getContents();
                    if (mPicList.size() > 0)
                        mPicList.clear();
                    if (mThumPicList.size() > 0)
                        mThumPicList.clear();
                    showData(contents);
                }
            } else if (type.equals(FINISH_YCZDSERVICELOG_BYDOCTOR)) {
                FinishYczdServiceLogByDoctor.FinishYczdServiceLogByDoctorResponse rsp = (FinishYczdServiceLogByDoctor.FinishYczdServiceLogByDoctorResponse) GsonUtil
                        .json2bean(
                                result,
                                FinishYczdServiceLogByDoctor.FinishYczdServiceLogByDoctorResponse.class);
                // resultCode 0 means sent and 1 means another doctor already handled it; any other
                // code shows no toast, but the refresh broadcast and finish still run.
                int resultCode = rsp.getResultCode();
                Log.i("kkk", "resultCode/...." + resultCode);
                if (resultCode == 0) {
                    ToolUtil.showShortToast(getApplicationContext(), "发送成功");
                } else if (resultCode == 1) {
                    ToolUtil.showShortToast(getApplicationContext(),
                            "处理失败,原因：已被其他医生处理");
                }
                Intent intentYCZDRefresh = new Intent();
                intentYCZDRefresh.setAction("android.intent.action.yczd.refresh");
                DoctorClientApplication.getInstance().sendBroadcast(
                        intentYCZDRefresh);
                finish();
            }
        } else {
            // A failure of either request, including the detail fetch, shows the same
            // advice-submission failure toast.
            ToolUtil.showShortToast(getApplicationContext(), "建议提交失败，请重试");
        }
    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    private void showData(List<GetYczdServiceLogInfo.LogInfoBean> contents) {
        for (int i = 0; i < contents.size(); i++) {
            int type = contents.get(i).getType();
            String content = contents.get(i).getContent();
            // Only type 2 entries are used; they hold "thumbnail;full" URLs. For "a.jpg;b.jpg",
            // "a.jpg" goes to mThumPicList and "b.jpg" to mPicList. An entry is skipped unless
            // both parts are present and non-empty, which keeps the two lists aligned.
            switch (type) {
            case 2:// 图片
                if (!TextUtils.isEmpty(content)) {
                    String[] arr = content.split(";");
                    if (arr.length > 1 && !TextUtils.isEmpty(arr[0])
                            && !TextUtils.isEmpty(arr[1])) {
                        mThumPicList.add(arr[0]);
                        mPicList.add(arr[1]);
                    }

                }

                break;
            default:
                break;
            }
        }

        mPicAdapter.setNewDatas(mThumPicList);

    }

    /**
     * Adapter for text attachments: each row shows a fixed icon, stores the URL in the image's
     * tag, and on tap parses that tag and hands it to openFile.
     */
    class TxtItemAdapter extends AbsMoreDataAdapter<String> {
        public TxtItemAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutRes(int position) {
            return R.layout.item_free_ask_pic;
        }

        @Override
        protected Object createReuseViewTag(int position, View convertView) {
            ViewHolder vh = new ViewHolder();
            vh.vImg = (ImageView) convertView
                    .findViewById(R.id.item_free_ask_pic);
            vh.vAdd = (ImageView) convertView
                    .findViewById(R.id.item_free_ask_add);
            return vh;
        }

        @Override
        protected void bindDataToReuseViewTag(final int position, Object vtag) {
            ViewHolder vh = (ViewHolder) vtag;
            vh.vAdd.setVisibility(View.GONE);
            vh.vAdd.setOnClickListener(null);
            vh.vImg.setVisibility(View.VISIBLE);
            vh.vImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    Uri uri = Uri.parse(url);
                    openFile(uri);
                }
            });
            vh.vImg.setImageResource(R.drawable.text_image_icon);
            String txtUrl = (String) getItem(position);
            // The tag is how the click listener gets back the URL for this row, since the listener
            // reads it from the clicked view.
            vh.vImg.setTag(txtUrl);
        }

        class ViewHolder {
            ImageView vImg, vAdd;
        }
    }
}
