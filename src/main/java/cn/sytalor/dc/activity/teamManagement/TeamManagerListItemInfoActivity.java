/*
 * Form screen for adding or editing one team member. onCreate fills the account, name, phone, sex
 * and avatar fields from a serialized bean in the intent, and locks account and phone when the
 * "flag" extra is 2. Tapping the title bar's right text checks the input, then either posts the
 * data to the group-operation endpoint at once or first uploads a newly cropped avatar; the upload
 * listener passes its outcome to a Handler, which then posts. Picking a picture chains activity
 * results: camera or gallery, then the system crop screen, whose bitmap ends up in avatar. The
 * PlatformExecuteListener callbacks report the server's answer, dismiss the progress dialog and
 * close the screen when the save succeeds.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.ImagesUploadResult;
import cn.sytalor.dc.platform.OperateDoctorGroup;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.TeamManagerMessageBean;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.util.UploadUtil;
import cn.sytalor.dc.widget.MyDialog;
import cn.sytalor.dc.widget.RoundCornerImageView;

import java.io.File;
import java.util.UUID;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 新建团队成员页面
 */
public class TeamManagerListItemInfoActivity extends BaseActivity implements PlatformExecuteListener {

    private final String TAG = TeamManagerListItemInfoActivity.class.getSimpleName();
    private OneTextTitleBar oneTextTitleBar;
    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult.
     */
    private static final int CAMERA_CODE = 1;// 相机
    private static final int GALLERY_CODE = 2;// 相册
    private static final int PHOTO_RESOULT = 3;// 结果
    /**
     * Message codes the upload listener sends to the Handler, not activity request codes.
     */
    private static final int UPLOAD_SUCCESS_CODE = 4;
    private static final int UPLOAD_FAILED_CODE = 5;
    /**
     * Method name given to httpPost; onPlatformExecuted compares it with the response's method
     * name to route that response.
     */
    private final String OPERATE_DOCTOR_GROUP = "operateDoctorGroup";

    /**
     * Same view id as ivAvaterImage further down: this reference gets the click listener, while
     * the other one receives the loaded or cropped image.
     */
    @InjectView(R.id.avater_image_id)
    private ImageView avaterImage;
    @InjectView(R.id.edit_text_account_id)
    private EditText etAccountText;
    @InjectView(R.id.edit_text_name_id)
    private EditText etNameText;
    @InjectView(R.id.edit_text_phone_id)
    private EditText etPhoneText;
    @InjectView(R.id.select_sex_layout_id)
    LinearLayout selectSexLayout;
    /**
     * Entries for the sex dialog; the selection callback compares the chosen entry with "男" and
     * "女" to set dcSex.
     */
    @InjectResource(R.array.sexs)
    String[] sexs;
    @InjectView(R.id.edit_text_sex_id)
    private TextView tvSexText;


    // 性别对话框
    private MyDialog sexDialog;

    // 用户的账号
    private String userAccount;

    /**
     * Holds the existing avatar path from the bean, is replaced by the server path after a
     * successful upload, and is sent to the server as the member's avatar path; it stays null for
     * a new member with no picture.
     */
    private String avaterUrl = null;
    // 医生编号
    private String dcCode = "";
    //    修改时传入标识
    private int flag;

    private TeamManagerMessageBean message;

    /**
     * Snapshot of the form taken when Save is tapped; the Handler reuses these after the
     * asynchronous upload, so they must be filled before uploadPic runs.
     */
    private String dcAccount;
    private String dcName;
    private String dcPhone;
    /**
     * "1" is the code for 男 and "0" the code for 女 throughout this screen.
     */
    private String dcSex = "1";

    /**
     * 图片的上传工具类
     */
    private UploadUtil imagesUploadUtil;
    /**
     * 头像圆形mageView
     */
    @InjectView(R.id.avater_image_id)
    private RoundCornerImageView ivAvaterImage;

    //剪切后的图片
    private Bitmap avatar;
    /**
     * 进度
     */
    private ProgressDialog mProgDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 设置标题栏
        setTitle("成员管理");
        // oneTextTitleBar is only assigned in createTitleBar, so this line depends on that method
        // having run before it.
        oneTextTitleBar.setText("保存");
        // Both of these clicks, and the title bar's save text (view_right_layout_text), are
        // handled in this class's onClick.
        avaterImage.setOnClickListener(this);
        selectSexLayout.setOnClickListener(this);

        imagesUploadUtil = new UploadUtil();
        imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());

        // 用户账号
        userAccount = SharedPreferenceUtil.getString("USER_ACCOUNT", "");

        //得到intent
        Intent intent = getIntent();
//		信息体
        if (intent != null) {
            // flag defaults to 1 (new member) when the extra is absent; if there is no intent at
            // all it stays 0, which leaves the fields editable and skips both existence checks in
            // onClick.
            message = (TeamManagerMessageBean) intent.getSerializableExtra("teamListItemMessage");
//            标识
            flag = intent.getIntExtra("flag", 1);
        }
//        根据标识，判断是否显示账号修改
        if (flag == 2) {
//            不可编辑
            etAccountText.setFocusable(false);
            // In edit mode (flag 2), account and phone are fixed and only name, sex and avatar can
            // change.
            etAccountText.setEnabled(false);
            etPhoneText.setFocusable(false);
            etPhoneText.setEnabled(false);

        } else {
//            可编辑
            etAccountText.setFocusable(true);
            etAccountText.setEnabled(true);

            etPhoneText.setFocusable(true);
            etPhoneText.setEnabled(true);

        }
        // Each field is filled only when the bean's value is non-empty, so blank values leave the
        // layout's defaults in place.
        if (message != null) {
            dcAccount = message.getDcAccount();

            if (!TextUtils.isEmpty(dcAccount)) {
                etAccountText.setText(dcAccount);
            }

            avaterUrl = message.getDcAvaterPath();
            if (!TextUtils.isEmpty(avaterUrl)) {
                PhotoUtils.showImageRound(ivAvaterImage, avaterUrl);
            }

            dcName = message.getDcName();
            if (!TextUtils.isEmpty(dcName)) {
                etNameText.setText(dcName);
            }

            dcPhone = message.getDcPhone();
            if (!TextUtils.isEmpty(dcPhone)) {
                etPhoneText.setText(dcPhone);
            }
            // "1" shows 男 and "0" shows 女; any other value leaves the sex text untouched.
            dcSex = message.getDcSex();
            if (!TextUtils.isEmpty(dcSex)) {
                if (dcSex.equals("1")) {
                    tvSexText.setText("男");
                } else if (dcSex.equals("0")) {
                    tvSexText.setText("女");
                }

            }
            dcCode = message.getDcCode();
        }


        // 性别对话框
        sexDialog = new MyDialog(this, sexs);
        // Maps the chosen label back to its code; a label other than 男 or 女 changes the text but
        // keeps the previous dcSex.
        sexDialog.setOnDataSelectedListener(new MyDialog.OnDataSelectedListener() {
            @Override
            public void onDataSelected(int position, String data) {
                tvSexText.setText(data);
                if (data.equals("男")) {
                    dcSex = "1";
                } else if (data.equals("女")) {
                    dcSex = "0";
                }
                sexDialog.dismiss();
            }
        });

        initProgressDialog();
    }

    /**
     * 初始化进度
     */
    private void initProgressDialog() {
        // The dialog cannot be cancelled by the user; only the upload Handler or the platform
        // callbacks dismiss it.
        mProgDialog = new ProgressDialog(this);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialog.setIndeterminate(false);
        mProgDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.view_right_layout_text:
                dcAccount = etAccountText.getText().toString();
                dcName = etNameText.getText().toString();
                dcPhone = etPhoneText.getText().toString();
                // Checks run in order and the first failure shows a toast and breaks out of the
                // switch. The phone format check through ToolUtil.isCheck comes before the account
                // checks.
                if (!ToolUtil.isCheck(dcPhone)) {
                    String showText = getResources().getString(R.string.toast_phone_code_unlegal);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                if (TextUtils.isEmpty(dcAccount)) {
                    ToolUtil.showShortToast(getApplicationContext(), "请输入账号");
                    break;
                } else {
                    // Letters and digits only, 3 to 10 characters: "ab1" passes, while "ab" (too
                    // short) and "ab_12" (underscore) fail.
                    String regex = "^[0-9a-zA-Z]{3,10}$";
                    if (!dcAccount.matches(regex)) {
                        ToolUtil.showShortToast(getApplicationContext(), "账号必须为纯数字或纯字母或数字、字母组合,限3~10位");
                        break;
                    }
                    // Local lookup: creating (flag 1) requires that the account does not exist
                    // yet, and updating (flag 2) requires that it does.
                    boolean isExist = TeamManagerProvider.requeryAccountIsExist(dcAccount, this);
                    if (flag == 1) { //新建
                        if (isExist) {
                            ToolUtil.showShortToast(getApplicationContext(), "账号或手机号已经存在，新增失败");
                            break;
                        }

                    } else if (flag == 2) {
                        if (!isExist) {
                            ToolUtil.showShortToast(getApplicationContext(), "账号或手机号不存在，更新账号信息失败");
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(dcName)) {
                    ToolUtil.showShortToast(getApplicationContext(), "请输入姓名");
                    break;
                }
                if (TextUtils.isEmpty(dcPhone)) {
                    ToolUtil.showShortToast(getApplicationContext(), "请输入联系电话");
                    break;
                }
                // With a newly cropped avatar, the save is deferred until the upload finishes and
                // the Handler posts it with the new path; otherwise it is posted now with the
                // current avaterUrl.
                if (avatar != null) {
                    uploadPic();
                    break;
                } else {
                    mProgDialog.setMessage("正在处理，请耐心等待！");
                    mProgDialog.show();
                    saveTeamItemInfo(dcAccount.trim(), flag, dcName.trim(), dcPhone, avaterUrl, dcSex);
                }
                break;
            case R.id.avater_image_id:
                showSelectPic();
                break;
            case R.id.select_sex_layout_id:
                sexDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 头像上传
     */
    private void uploadPic() {
        // Upload endpoint is the stored fileServerUrl followed by "/fms/imagesUpload".
        String imageUrl = SharedPreferenceUtil.getString("fileServerUrl", "") + "/fms/imagesUpload";
        // The cache file is named after the logged-in user's account rather than the member's, so
        // each upload rewrites that same file.
        File file = FileCache.getInstance().putAvatar(userAccount + ".jpg", avatar);
        // Runs asynchronously; its outcome arrives in ImagesUploadListener.onUploadDone.
        imagesUploadUtil.uploadFile(file.getAbsolutePath(), userAccount, imageUrl, null);
        mProgDialog.setMessage("正在处理，请稍后！");
        mProgDialog.show();
    }

    private void showSelectPic() {
        String[] str = new String[]{getResources().getString(R.string.personal_center_photograph),
                getResources().getString(R.string.personal_center_select_picture)};
        // Option 0 opens the camera and option 1 the gallery, matching the order of the two
        // strings above.
        final MyDialog photoDialog = new MyDialog(this, str);
        photoDialog.show();
        photoDialog.setOnDataSelectedListener(new MyDialog.OnDataSelectedListener() {
            @Override
            public void onDataSelected(int position, String data) {
                if (position == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size photo to the cache file camera.jpg, which
                    // getPicFromCamera reads back.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileCache.getInstance().GenerateImageFile("camera.jpg")));
                    startActivityForResult(intent, CAMERA_CODE);
                } else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, GALLERY_CODE);
                }
                photoDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled camera, gallery or crop leaves avatar as
        // it was.
        if (resultCode == RESULT_OK && CAMERA_CODE == requestCode) {
            getPicFromCamera();
        } else if (resultCode == RESULT_OK && GALLERY_CODE == requestCode) {
            getPicFromGallery(data);
        } else if (resultCode == RESULT_OK && PHOTO_RESOULT == requestCode) {
            getPicFromCrop(data);
        }
    }

    private void getPicFromCrop(Intent data) {

        // The crop screen returns its bitmap inline under "data" because startPhotoCrop sets
        // return-data to true.
        Bundle extras = data.getExtras();
        if (extras != null) {
            avatar = extras.getParcelable("data");

            ivAvaterImage.setImageBitmap(avatar);
        }
    }

    private void getPicFromCamera() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scales the photo down to the screen size, compresses it, saves it under a random UUID
        // file name and frees the bitmap, then sends that file to the crop screen.
        Bitmap smallBmp = BitmapCompress.getSmallBitmap(
                FileCache.getInstance().getImageFile("camera.jpg").getAbsolutePath(),
                dm.widthPixels, dm.heightPixels);
        smallBmp = BitmapCompress.compressImage(smallBmp);
        File file = FileCache.getInstance()
                .putImage(UUID.randomUUID().toString() + ".jpg", smallBmp);
        // 释放
        PhotoUtils.releaseBitmap(smallBmp);
        startPhotoCrop(Uri.fromFile(file));

    }

    private void getPicFromGallery(Intent data) {
        Uri uri = data.getData();
        ContentResolver resolver = this.getContentResolver();
        String[] proj = {MediaStore.Images.Media.DATA};
        // Turns the picked content Uri into a file path through the DATA column; if the query
        // gives no cursor, nothing happens.
        Cursor cursor = resolver.query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String selectFilename = cursor.getString(column_index);
            cursor.close();
            startPhotoCrop(Uri.fromFile(new File(selectFilename)));
        }
    }

    /**
     * 调用系统剪切界面
     */
    public void startPhotoCrop(Uri uri) {
        // Asks for a square (1:1) crop scaled to 100×100 pixels and returned inline; its result
        // comes back with PHOTO_RESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESOULT);
    }

    /**
     * Posts the member data with this activity as the listener, so the reply arrives in
     * onPlatformExecuted, onPlatformFinishAll or onPlatformException; flag tells the server
     * whether to create (1) or update (2).
     */
    public void saveTeamItemInfo(String dcAccount, int flag, String dcName, String dcPhone, String dcAvaterPath, String dcSex) {
        AsyncHttpClientUtils asyncHttpClientUtils = new AsyncHttpClientUtils(TeamManagerListItemInfoActivity.this, TeamManagerListItemInfoActivity.this, false, null);
        asyncHttpClientUtils.httpPost(OPERATE_DOCTOR_GROUP, "/hrs/servlet/operateDoctorGroup", new OperateDoctorGroup(dcAccount, flag, dcName, dcPhone, dcAvaterPath, dcSex));
    }

    /**
     * 头像上传
     */
    public class ImagesUploadListener implements UploadUtil.OnUploadProcessListener {

        @Override
        public void onUploadDone(String fileKey, final int responseCode, final String result) {
            // A response code of 1 counts as success. The first item's o_path becomes the avatar
            // path, and the result goes through the Handler so the follow-up save runs on the
            // thread that created it.
            if (responseCode == 1) {
                ImagesUploadResult response = (ImagesUploadResult) GsonUtil.json2bean(result, ImagesUploadResult.class);

                if (response.getList() != null && response.getList().size() > 0) {

                    avaterUrl = response.getList().get(0).getO_path();

                    handler.sendEmptyMessage(UPLOAD_SUCCESS_CODE);
                } else {
                    //上传失败，返回对象为空
                    handler.sendEmptyMessage(UPLOAD_FAILED_CODE);
                }
            } else {
                //上传失败
                handler.sendEmptyMessage(UPLOAD_FAILED_CODE);
            }
        }

        /**
         * Upload start and progress are ignored; only completion matters here.
         */
        @Override
        public void initUpload(String fileKey, int fileSize) {

        }

        /**
         * on upload process
         */
        @Override
        public void onUploadProcess(String fileKey, int uploadSize) {
        }
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.team_list_item_info_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        // Kept in a field so onCreate can set the save text on it.
        oneTextTitleBar = new OneTextTitleBar();
        return oneTextTitleBar;
    }

    @Override
    public void onPlatformExecuted(boolean success, String methodName, String response, AsyncHttpClientUtils.PagingResult result) {
        if (success) {

            // Successful responses for other method names are ignored.
            if (methodName.equals(OPERATE_DOCTOR_GROUP)) {
                OperateDoctorGroup.ResponseBody rsp = (OperateDoctorGroup.ResponseBody) GsonUtil.json2bean(response, OperateDoctorGroup.ResponseBody.class);
                // The server reports that the account or phone number is already taken; the dialog
                // is closed and the screen stays open for correction.
                if (!rsp.isUniqueAccount()) {

                    ToolUtil.showShortToast(getApplicationContext(), " 账号或手机号已存在，操作失败");
                    mProgDialog.dismiss();
                } else {
                    // Asks for the doctor group list again before the screen closes.
                    MyAllConfigsDataAndDoctorAuthInfo.getInstance().getDoctorGroupList(this);
                    ToolUtil.showShortToast(getApplicationContext(), "数据保存成功");
                    finish();
                }

            }

        } else {

            // Shows the server's failure text if there is one, otherwise a generic message.
            if (!TextUtils.isEmpty(response)) {

                ToolUtil.showShortToast(getApplicationContext(), response);

            } else {
                ToolUtil.showShortToast(getApplicationContext(), "数据保存失败");
            }
            mProgDialog.dismiss();
        }
    }

    @Override
    public void onPlatformFinishAll(String methodName) {

        // Closes the progress dialog whatever the outcome of the request.
        mProgDialog.dismiss();
    }


    @Override
    public void onPlatformException(String methodName, Exception e) {

        mProgDialog.dismiss();
    }

    /**
     * Created while the activity is being built on the main thread, so its messages are handled on
     * the main looper and can touch views and the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS_CODE:// 上传成功
                    // A successful upload that yields an empty path is treated as a failure.
                    if (!TextUtils.isEmpty(avaterUrl)) {
                        // Uses the fields captured when Save was tapped; the progress dialog stays
                        // up until the platform callbacks close it.
                        saveTeamItemInfo(dcAccount, flag, dcName, dcPhone, avaterUrl, dcSex);
                    } else {
                        ToolUtil.showShortToast(getApplicationContext(), "处理失败，请稍候重试!");
                        mProgDialog.dismiss();
                    }
                    break;
                case UPLOAD_FAILED_CODE:
                    ToolUtil.showShortToast(getApplicationContext(), "处理失败，请稍候重试!");
                    mProgDialog.dismiss();
                    break;
            }
        }
    };

}
