/*
 * Lets the user pick photos from the camera or the gallery, shows them in a four-column grid, and
 * uploads each picked file to the file server when the title-bar text is tapped. onCreate opens
 * the picker right away. onActivityResult scales the chosen bitmap, writes it to the file cache
 * and appends it to the parallel lists mapList, fileList and bitmapList, then rebuilds the grid.
 * Each upload reply reaches ImagesUploadListener, which stores the returned server paths in
 * filePathList and posts a success or failure message to handler. The handler counts the replies;
 * once the count reaches the number of files sent, it dismisses the progress dialog, closes the
 * screen and passes the paths and the image type to RefreshEditGoodUISubject.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.platform.ImagesUploadResult;
import cn.sytalor.dc.platform.bean.Path;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.RefreshEditGoodUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.util.UploadUtil;
import cn.sytalor.dc.widget.MyDialog;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import roboguice.inject.InjectView;

/**
 * 商品管理-->商品封面图片
 */
public class AddGoodImageActivity extends BaseActivity {

    /**
     * Set by createTitleBar; onCreate calls setText on it after super.onCreate, so it relies on
     * createTitleBar having run by then.
     */
    private OneTextTitleBar titleBar;

    @InjectView(R.id.gridview_id)
    GridView mGridView;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult;
     * REQUEST_CALENDAR is the gallery pick, not a calendar.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CALENDAR = 2;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Equals Activity.RESULT_CANCELED (0), so a cancelled camera or gallery screen leaves the
     * lists and the grid untouched.
     */
    public static final int NONE = 0;

    /**
     * Read from the "ImageType" extra and handed back unchanged with the uploaded paths; it stays
     * null if the extra is absent.
     */
    private String type;//封面、广告图

    /**
     * Used only to work out how many rows the grid needs when its height is computed.
     */
    private final int COLUMN = 4;

    private ProgressDialog mProgDialog;

    /**
     * Each entry is a one-element map from a bitmap to its cached file; the delete button uses it
     * to find the file that belongs to a bitmap.
     */
    private ArrayList<HashMap<Bitmap, File>> mapList = new ArrayList<HashMap<Bitmap, File>>();

    /**
     * fileList sets the upload order. Index i of bitmapList is shown in grid cell i. filePathList
     * fills in the order that replies arrive, which can differ from the order files were sent.
     */
    private ArrayList<File> fileList = new ArrayList<File>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private ArrayList<Path> filePathList = new ArrayList<Path>();


    @Override
    protected void setContentView() {
        setContentView(R.layout.add_good_image_layout);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.view_right_layout_text: {
                // Starts true, is set false by any successful reply and true by a failed one, so
                // once a file has uploaded, further taps do nothing.
                if (isCanUpload) {
                    // Saved so the handler knows how many replies to wait for before closing the
                    // screen.
                    fileSize = fileList.size();
                    if (fileSize > 0) {
                        for (int index = 0; index < fileSize; index++) {
                            mProgDialog.setMessage(getResources().getString(R.string.service_of_bundle_image_upload));
                            mProgDialog.show();

                            File file = fileList.get(index);

                            // A new Smack message is built only for its packet ID, which serves as
                            // the key for this upload.
                            org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
                            // Starts one upload per cached file; results come back through
                            // ImagesUploadListener, not through a return value.
                            imagesUploadUtil.uploadFile(file, msg.getPacketID(), getImagesUplodUrl(), null);
                        }
                    } else {
                        //没有上传
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.service_of_no_image_upload_toast), Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }
    }

    public String getImagesUplodUrl() {
        // Prefixes the stored "fileServerUrl" preference; if it is unset, only the relative path
        // "/fms/imagesUpload" remains.
        return SharedPreferenceUtil.getString("fileServerUrl", "") + "/fms/imagesUpload";
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.service_of_add_good_image_title));
        String keyValue = getResources().getString(R.string.service_of_add_good_image_upload_text);
        titleBar.setText(keyValue);

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("ImageType");
        }

        // With an empty list the grid gets one cell, the add-image slot.
        showBottomImage(bitmapList);

        // Registered before any upload can start, so no reply is missed.
        imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
        initProgressDialog();
        chooseImage();

    }

    private void initProgressDialog() {
        mProgDialog = new ProgressDialog(this);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
        mProgDialog.setIndeterminate(false);
        mProgDialog.setCancelable(false);
    }

    public class ImagesUploadListener implements UploadUtil.OnUploadProcessListener {

        @Override
        public void initUpload(String fileKey, int fileSize) {

        }

        @Override
        public void onUploadProcess(String fileKey, int uploadSize) {
        }

        @Override
        public void onUploadDone(String fileKey, int responseCode, String message) {
            // A response code of 1 counts as success, and message is then the JSON body of the
            // reply.
            if (responseCode == 1) {

                ImagesUploadResult imagesUploadResult = (ImagesUploadResult) GsonUtil.json2bean(message, ImagesUploadResult.class);


                Path path = new Path();
                // Only the first list entry is read; its o_path becomes the photo and its t_path
                // the thumbnail.
                path.setPhoto(imagesUploadResult.getList().get(0).getO_path());
                path.setThumPhoto(imagesUploadResult.getList().get(0).getT_path());
                filePathList.add(path);

                // The handler does the toasts, counting and closing, so that work runs on the main
                // thread.
                handler.sendEmptyMessage(UPLOAD_SUCCESS_CODE);


            } else {
                //失败
                handler.sendEmptyMessage(UPLOAD_FAILED_CODE);
            }
        }
    }

    private boolean isCanUpload = true;

    private final static int UPLOAD_SUCCESS_CODE = 3;
    private final static int UPLOAD_FAILED_CODE = 4;
    /**
     * uploadCount grows on both successful and failed replies.
     */
    private int fileSize;
    private int uploadCount;

    //等待文件上传结果
    private Handler handler = new Handler() {
        // Created on the main thread while the activity is constructed, so handleMessage runs
        // there.
        @Override
        public void handleMessage(Message msg) {
            String showText;
            switch (msg.what) {
                case UPLOAD_SUCCESS_CODE: {
                    showText = getResources().getString(R.string.service_of_upload_image_success);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    // Blocks later taps on the upload text (see isCanUpload).
                    isCanUpload = false;
                    ++uploadCount;
                }
                break;
                case UPLOAD_FAILED_CODE: {
                    showText = getResources().getString(R.string.service_of_upload_image_fail);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    isCanUpload = true;
                    ++uploadCount;
                }
                break;
                default:
                    break;
            }
            // Failures count too, so the screen closes after the last reply either way. For
            // example, 3 files with 2 successes and 1 failure give uploadCount 3, and 2 paths are
            // passed on.
            if (fileSize == uploadCount) {
                mProgDialog.dismiss();
                finish();
                // Runs after finish(); the receiver gets the paths in reply order together with
                // the type from the launching intent.
                RefreshEditGoodUISubject.getInstance().notifyRefreshEditGoodUI(filePathList, type);
            }
        }
    };


    /**
     * The field initializer runs before onCreate, so the object exists when the listener is
     * registered.
     */
    private UploadUtil imagesUploadUtil = new UploadUtil();

    private void showBottomImage(List<Bitmap> bitmapList) {
        // One extra cell is kept for the add slot. With 4 images, size is 5, lineSize is 2, and at
        // density 2 the height is (int)(2 × 200.5) = 401 px.
        int size = 1;
        if (bitmapList != null && bitmapList.size() > 0) {
            size = bitmapList.size() + 1;
        }
        int lineSize = size % COLUMN == 0 ? (size / COLUMN) : (size / COLUMN + 1);//gridview要显示的行数
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        params.height = (int) (lineSize * ((100 * density + 0.5f)));//gridview要显示的高度
        // A new adapter replaces the old one on every call, so a changed image count is drawn from
        // scratch.
        mGridViewAdapter = new MyGridViewAdapter(this, size);
        mGridView.setAdapter(mGridViewAdapter);
    }

    private void chooseImage() {

        // Position 0 of the dialog opens the camera and position 1 opens the gallery, matching
        // onDataSelected below.
        String[] photoItems = {getResources().getString(R.string.personal_center_photograph), getResources().getString(R.string.personal_center_select_picture)};
        final MyDialog photoDialog = new MyDialog(this, photoItems);
        photoDialog.show();
        photoDialog.setOnDataSelectedListener(new MyDialog.OnDataSelectedListener() {

            @Override
            public void onDataSelected(int position, String data) {
                if (position == 0) {
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intentCamera, REQUEST_CAMERA);
                } else if (position == 1) {
                    Intent intentPhoto = new Intent(Intent.ACTION_PICK, null);
                    intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intentPhoto, REQUEST_CALENDAR);
                }
                // The dialog closes after either choice; if nothing is chosen, no activity is
                // started.
                photoDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == NONE) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) { //相机
            sendPicFromCamera(data);
        } else if (requestCode == REQUEST_CALENDAR) { //相册
            sendPicFromGallery(data);
        }
        // The grid is rebuilt even if the request code matched neither branch.
        showBottomImage(bitmapList);
    }

    private void sendPicFromCamera(Intent data) {
        // With no output URI given, the camera returns only a small thumbnail in the "data" extra;
        // if there are no extras, nothing is added.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bm = BitmapCompress.zoomBitmap((Bitmap) extras.get("data"), 480, 800);
            // A random UUID name keeps each cached file distinct, even for repeated picks of the
            // same image.
            File file = FileCache.getInstance().putImage(UUID.randomUUID().toString() + ".jpg", bm);
            HashMap<Bitmap, File> maps = new HashMap<Bitmap, File>();
            maps.put(bm, file);
            mapList.add(maps);
            fileList.add(file);
            bitmapList.add(bm);
        }
    }

    private void sendPicFromGallery(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the DATA column to get a file path; only the first row is
        // read and the cursor is then closed.
        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
        if (c != null) {
            c.moveToFirst();
            int columnIndex = c.getColumnIndexOrThrow(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            c.close();
            // The image is decoded from its path with the bounds 480 and 800, and the result is
            // then cached as a new JPEG file like a camera shot.
            Bitmap bm = BitmapCompress.getSmallBitmap(imagePath, 480, 800);

            File file = FileCache.getInstance().putImage(UUID.randomUUID().toString() + ".jpg", bm);
            HashMap<Bitmap, File> maps = new HashMap<Bitmap, File>();
            maps.put(bm, file);
            mapList.add(maps);

            fileList.add(file);
            bitmapList.add(bm);
        }
    }

    private MyGridViewAdapter mGridViewAdapter;

    /**
     * Cells 0 to totalSize−2 show the bitmap at the same index in bitmapList; the last cell is the
     * add slot.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * This is the image count plus one, as passed in by showBottomImage.
         */
        private int totalSize;

        public MyGridViewAdapter(Context context, int sizeTotal) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.totalSize = sizeTotal;
        }

        public void refreshUI() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return totalSize;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, since cells are looked up by index in bitmapList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new item view is inflated on every call and the recycled view argument is ignored.
            View layout_item = inflater.inflate(R.layout.girdview_item_layout, null);
            final ImageView imageView = (ImageView) layout_item.findViewById(R.id.image_id);
            final ImageView ivDeleteImage = (ImageView) layout_item.findViewById(R.id.delete_image_btn_id);
            final RelativeLayout deleteImageBgLayout = (RelativeLayout) layout_item.findViewById(R.id.image_layout_id);
            // The last cell shows the add icon only when there are no images; once any image
            // exists (totalSize > 1), its layout is hidden, so chooseImage cannot be reached from
            // the grid.
            if (i == totalSize - 1) {
                if (totalSize > 1) {
                    deleteImageBgLayout.setVisibility(View.GONE);
                } else {
                    imageView.setImageResource(R.drawable.default_upload_icon);
                    deleteImageBgLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            chooseImage();
                        }
                    });
                }
            } else {
                // Index i is valid because totalSize is one more than the list size at the moment
                // the adapter was built.
                final Bitmap bitmap = bitmapList.get(i);
                imageView.setImageBitmap(bitmap);

                // A long press only reveals the delete button and marks the cell as selected; the
                // delete itself happens in the listener below.
                deleteImageBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ivDeleteImage.setVisibility(View.VISIBLE);
                        deleteImageBgLayout
                                .setBackgroundResource(R.drawable.good_up_image_selected);
                        return true;
                    }
                });

                ivDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bitmap != null) {
                            File file = null;
                            // The loop stops at the first map that holds an existing file for this
                            // bitmap; otherwise file keeps the result of the last lookup.
                            for (int j = 0; j < mapList.size(); j++) {
                                HashMap<Bitmap, File> map = mapList.get(j);
                                file = map.get(bitmap);
                                if (file != null && file.exists()) {
                                    break;
                                }
                            }

                            // The file is dropped from the upload list only if it was found and
                            // still exists on disk.
                            if (file != null && file.exists()) {
                                if (fileList.contains(file)) {
                                    fileList.remove(file);
                                }
                            }

                            if (bitmapList.contains(bitmap)) {
                                bitmapList.remove(bitmap);
                            }

                            // Rebuilding with the shorter list shifts the later images down by one
                            // cell.
                            showBottomImage(bitmapList);

                        }
                    }
                });
                // A plain tap opens the enlarged view.
                deleteImageBgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showZoomBigImageDialog(imageView);
                    }
                });
            }
            return layout_item;
        }

        private void showZoomBigImageDialog(ImageView mImageView) {
            final Dialog dialog = new MyZoomBigImageDialog(context,
                    R.style.MyDialogStyleBottom);
            dialog.show();
            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.setCancelable(true);

            final ImageView mZoomBigImage = (ImageView) dialog
                    .findViewById(R.id.index_logo_id);
            mImageView.buildDrawingCache();
            // The cast holds because the cell's image was set with setImageBitmap, which wraps the
            // bitmap in a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable())
                    .getBitmap();
            mZoomBigImage.setImageBitmap(bitmap);

            // Tapping the enlarged image closes the dialog.
            mZoomBigImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
