/*
 * Shows one service package read-only: its name, prices, validity, seller, description, code,
 * listing status, shipping region, included services and header pictures. onCreate reads the
 * "packageId" extra and posts one request tagged GET_SERVICEPACKAGE_INFO, so nothing is displayed
 * until onPlatformExecuted receives the reply. The reply is copied into the activity's fields
 * first; reashUI, showPackageContent and showHeadImage then read those fields to build the views,
 * and every input is locked against editing. Header pictures go into a ViewPager whose container
 * forwards its touches to the pager, and tapping a picture opens it enlarged in a dialog. Tapping
 * the shipping-address row shows or hides the list of towns.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.GetServicePackageInfo;
import cn.sytalor.dc.platform.NewOrUpdateDoctorProduct;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AddressItem;
import cn.sytalor.dc.platform.bean.Path;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyViewPager;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own PlatformExecuteListener: the HTTP helper built in loadQuestPackageInfoMethod
 * receives this activity as listener and reports the reply back to onPlatformExecuted.
 */
public class PackageInfoActivity extends BaseActivity implements PlatformExecuteListener {
    @InjectView(R.id.package_name_id)
    EditText etPackageName;

    @InjectView(R.id.current_price_edit_id)
    EditText etCurrentPrice;

    @InjectView(R.id.original_price_edit_id)
    EditText etOriginalPrice;

    @InjectView(R.id.edit_validity_text_id)
    EditText etValidityText;

    @InjectView(R.id.seller_info_text_id)
    EditText etSellerInfoText;

    @InjectView(R.id.edit_package_info_id)
    TextView etPackageInfo;

    @InjectView(R.id.add_service_of_package_id)
    TextView addServiceTextBtn;

    //箭头
    @InjectView(R.id.send_area_icon_id)
    ImageView ivSendAreaIcon;

    //发货地址
    @InjectView(R.id.send_area_text_id)
    TextView tvAddressText;

    //发货地址
    @InjectView(R.id.add_send_address_area_id)
    TextView tvAddSendAddressArea;

    @InjectView(R.id.send_address_layout_id)
    RelativeLayout mSendAddressLayout;

    @InjectView(R.id.is_show_send_address_layout_id)
    LinearLayout mIsShowAddressLayout;

    /**
     * This field and tvPackageNumberText below are injected from the same view id, so both refer
     * to one TextView; only tvPackageNumberText is written in this class.
     */
    @InjectView(R.id.edit_number_text_id)
    TextView etNumberText;

    @InjectView(R.id.edit_number_text_id)
    TextView tvPackageNumberText;

    @InjectView(R.id.up_or_down_text_id)
    TextView tvUpOrDownSatusText;

    //判断是否展开
    private boolean isShowPackageSendAddress = true;

    @InjectView(R.id.is_show_package_of_service_layout_id)
    LinearLayout isShowPackageOfServiceLayout;

    private LayoutInflater inflater;

    /**
     * Town list of the shipping address, taken from the response in reashUI and read by
     * showSelectedArea, which needs it to be non-null.
     */
    private List<AddressItem> towns;

    /**
     * Request tag handed to httpPost and compared in onPlatformExecuted, so that only this
     * request's reply is parsed as package info.
     */
    private final static String GET_SERVICEPACKAGE_INFO = "getServicePackageInfo";

    /**
     * These defaults stay in place until a reply arrives; status uses "1" and "2", which reashUI
     * maps to the listing text.
     */
    private String id = "";
    private String code = "";
    private String uuid = "";
    private double price = 0;
    private double originalPrice = 0;
    private int validMonth = 0;
    private String description = null;
    private String seller = "";
    private String status = "1";

    //地址
    private AddressData addressDateArgs = null;

    //头部图片
    private List<Path> headPathList = null;

    // 套餐对象
    private ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean> comitServerServiceInfolist = new ArrayList<>();


    private String name;

    /**
     * Holds one ImageView per header picture, sized in showHeadImage and indexed by
     * MyPagerAdapter.
     */
    private ImageView[] mImageViews;
    /**
     * Passed as the pager's offscreen page limit, so up to five pages on each side of the current
     * one stay attached.
     */
    private static int TOTAL_COUNT = 5;

    private MyViewPager viewPager;
    private LinearLayout viewPagerContainer;
    private ViewGroup group;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.send_address_layout_id:
            // isShowPackageSendAddress starts true, meaning the town list is hidden; each tap
            // flips it, so the first tap shows the list with the down arrow and the next hides it
            // with the right arrow.
            if(isShowPackageSendAddress){
                mIsShowAddressLayout.setVisibility(View.VISIBLE);
                isShowPackageSendAddress = false;
                ivSendAreaIcon.setImageResource(R.drawable.good_info_icon_down);
            }else{
                mIsShowAddressLayout.setVisibility(View.GONE);
                isShowPackageSendAddress = true;
                ivSendAreaIcon.setImageResource(R.drawable.good_right_icon);
            }
            break;
        default:
            break;
        }

    }

    /**
     * 动态展示选择的区域
     */
    private void showSelectedArea(){
        // Old rows are removed first so that a second call does not append duplicates; towns must
        // be non-null here, which reashUI checks before calling.
        if(mIsShowAddressLayout!=null&&mIsShowAddressLayout.getChildCount()>0){
            mIsShowAddressLayout.removeAllViews();
        }
        for (int i = 0; i < towns.size(); i++) {
            AddressItem baseInfoBean = towns.get(i);
            String name = baseInfoBean.getName();
            View baseView = inflater.inflate(R.layout.already_good_base_info_layout, null);
            TextView baseText = (TextView)baseView.findViewById(R.id.model_and_type_text_id);
            baseText.setText(name);
            mIsShowAddressLayout.addView(baseView);
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.package_info_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("套餐详情");

        // The inflater is set before the request is sent, because the reply handlers inflate rows
        // with it.
        inflater = LayoutInflater.from(this);
        headPathList = new ArrayList<Path>();

        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("packageId");

            // With no package id, no request is made and every field keeps its default, leaving
            // the form empty.
            if(!TextUtils.isEmpty(id)){

                loadQuestPackageInfoMethod(id);
            }
        }
        //展开发货地址区域的点击事件
        mSendAddressLayout.setOnClickListener(this);
        mSendAddressLayout.setOnClickListener(this);
    }

    /**
     * 查产品接口
     * @param id
     */
    private void loadQuestPackageInfoMethod(String id){
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this,this,true,null);
        clientUtils.httpPost(GET_SERVICEPACKAGE_INFO, "/hrs/servlet/getServicePackageInfo", new GetServicePackageInfo(id));
    }

    /**
     * 展示套餐内容
     * @param selectListData
     */
    private void showPackageContent(List<NewOrUpdateDoctorProduct.ServiceInfoBean>  selectListData){

        // The service layout is shown and then cleared, so a repeated reply replaces the rows
        // instead of adding to them.
        isShowPackageOfServiceLayout.setVisibility(View.VISIBLE);

        if (isShowPackageOfServiceLayout != null && isShowPackageOfServiceLayout.getChildCount() > 0) {
            isShowPackageOfServiceLayout.removeAllViews();
        }

        for (int i = 0; i < selectListData.size(); i++) {
            NewOrUpdateDoctorProduct.ServiceInfoBean bean = selectListData.get(i);

            // The service code must be non-null, since equals is called on it directly.
            String code = bean.getServiceCode();

            // A "pgjy" service uses its own layout, showing just its name and count; any other
            // code uses the checkbox layout below.
            if(code.equals("pgjy")){

                View pgjyItemView = inflater.inflate(R.layout.pgjy_item_layout, null);
                ImageView deleteBtn = (ImageView) pgjyItemView.findViewById(R.id.delete_this_package_info_id);

                // The delete button is hidden and the count field made non-focusable, so the row
                // can only be viewed.
                deleteBtn.setVisibility(View.GONE);

                TextView nameText = (TextView) pgjyItemView.findViewById(R.id.title_name_id);
                EditText pgjyMonthText = (EditText) pgjyItemView.findViewById(R.id.time_month_id);

                String serviceName = bean.getServiceName();
                nameText.setText(serviceName);

                pgjyMonthText.setText(String.valueOf(bean.getCount()));
                pgjyMonthText.setFocusable(false);

                isShowPackageOfServiceLayout.addView(pgjyItemView);

            }else{

                View packageItemView = inflater.inflate(R.layout.package_of_service_item_layout, null);
                ImageView deleteBtn = (ImageView) packageItemView.findViewById(R.id.delete_this_package_info_id);

                // Every checkbox and text field in this row is made unclickable or disabled, so
                // the row is display-only.
                deleteBtn.setVisibility(View.GONE);

                TextView nameText = (TextView) packageItemView.findViewById(R.id.title_name_id);
                CheckBox cbOneBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_one_id);

                cbOneBtn.setClickable(false);
                cbOneBtn.setFocusable(false);

                CheckBox cbTwoBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_two_id);
                EditText etMonthOfTimeText = (EditText) packageItemView.findViewById(R.id.month_fo_time_id);

                cbTwoBtn.setClickable(false);
                cbTwoBtn.setFocusable(false);
                etMonthOfTimeText.setEnabled(false);
                etMonthOfTimeText.setFocusable(false);

                CheckBox cbFourBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_four_id);
                EditText etTimeText = (EditText) packageItemView.findViewById(R.id.time_id);

                cbFourBtn.setClickable(false);
                cbFourBtn.setFocusable(false);
                etTimeText.setEnabled(false);
                etTimeText.setFocusable(false);


                String useType = bean.getUseType();

                // useType selects the checked box: "1" checks the first box; "2" checks the second
                // and puts count in the month field; "3" checks the fourth and puts count in the
                // time field; "4" checks none. Example: useType "2" with count 6 checks only the
                // second box and shows "6". Any other value leaves the boxes as the layout defines
                // them, and a null useType would throw.
                if(useType.equals("1")){

                    cbOneBtn.setChecked(true);
                    cbTwoBtn.setChecked(false);
                    cbFourBtn.setChecked(false);

                } else if(useType.equals("2")){

                    etMonthOfTimeText.setFocusable(false);
                    etMonthOfTimeText.setText(String.valueOf(bean.getCount()));
                    etMonthOfTimeText.setEnabled(false);

                    cbOneBtn.setChecked(false);
                    cbTwoBtn.setChecked(true);
                    cbFourBtn.setChecked(false);

                } else if(useType.equals("3")){

                    etTimeText.setFocusable(false);
                    etTimeText.setText(String.valueOf(bean.getCount()));
                    etMonthOfTimeText.setEnabled(false);

                    cbOneBtn.setChecked(false);
                    cbTwoBtn.setChecked(false);
                    cbFourBtn.setChecked(true);

                }else if(useType.equals("4")){
                    cbOneBtn.setChecked(false);
                    cbTwoBtn.setChecked(false);
                    cbFourBtn.setChecked(false);
                }
                String serviceName = bean.getServiceName();
                nameText.setText(serviceName);

                isShowPackageOfServiceLayout.addView(packageItemView);
            }
        }
    }

    /**
     * Reads the display width in pixels from the resources' display metrics.
     */
    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
        // Only a successful reply carrying this tag is processed; failures and other tags leave
        // the screen unchanged.
        if (isSuccess && type.equals(GET_SERVICEPACKAGE_INFO)) {
            GetServicePackageInfo.ServicePackageInfoResponse respp = GsonUtil.json2bean(result,
                    GetServicePackageInfo.ServicePackageInfoResponse.class);

            GetServicePackageInfo.ServicePackageInfoBean resp = respp.getServicePackageInfo();

                // All fields are assigned before reashUI runs, because reashUI reads these fields
                // rather than the response.
                id = resp.getId();
                name = resp.getName();
                this.code = resp.getCode();
                this.uuid = resp.getUuid();
                this.price = resp.getPrice();
                this.originalPrice = resp.getOriPrice();
                this.validMonth = resp.getValidMonth();
                this.description = resp.getDescription();
                this.seller = resp.getSeller();
                this.status = resp.getStatus();

                //地址
                addressDateArgs = resp.getAddressDateArgs();

                //头部图片
                headPathList = resp.getPics();

                //设置服务列表
                comitServerServiceInfolist = resp.getList();

                reashUI();

            // The service rows and header pictures are rebuilt only when their lists are
            // non-empty; an empty list leaves whatever was shown before.
            if (comitServerServiceInfolist != null && comitServerServiceInfolist.size() > 0) {
                showPackageContent(comitServerServiceInfolist);
            }
            if (headPathList != null && headPathList.size() > 0) {
                // 展示最上面的图片
                showHeadImage(headPathList);
            }
        }
    }

    /**
     * 刷新UI
     */
    private void reashUI(){
        // Empty name, seller, description and code leave the layout's existing text; the numbers
        // are always written.
        if(!TextUtils.isEmpty(name)) {
            etPackageName.setText(name);
            etPackageName.setFocusable(false);
        }
        // String.valueOf on a double keeps one decimal place, so a price of 99 is shown as "99.0".
        etCurrentPrice.setText(String.valueOf(this.price));
        etCurrentPrice.setEnabled(false);
        etCurrentPrice.setFocusable(false);

        etOriginalPrice.setText(String.valueOf(this.originalPrice));
        etOriginalPrice.setEnabled(false);
        etOriginalPrice.setFocusable(false);

        etValidityText.setText(String.valueOf(this.validMonth));
        etValidityText.setEnabled(false);
        etValidityText.setFocusable(false);

        if(!TextUtils.isEmpty(seller)) {
            etSellerInfoText.setText(seller);
        }
        etSellerInfoText.setEnabled(false);
        etSellerInfoText.setFocusable(false);

        if(!TextUtils.isEmpty(description)) {
            etPackageInfo.setText(description);
        }
        if(!TextUtils.isEmpty(code)) {
            tvPackageNumberText.setText(code);
        }

        // status "1" shows 是 and "2" shows 否; any other value leaves the text unchanged, and a
        // null status would throw.
        if (status.equals("1")) {
            tvUpOrDownSatusText.setText("是");
        }else if (status.equals("2")) {
            tvUpOrDownSatusText.setText("否");
        }

        //刷新地址
        if (addressDateArgs != null) {
            // Province, city and area must all be present; their names are joined without a
            // separator.
            String province = addressDateArgs.getProvince().getName();
            String city = addressDateArgs.getCity().getName();
            String area = addressDateArgs.getArea().getName();
            // The previous town list is emptied before the field is pointed at the new one.
            if(towns != null && towns.size() >0){
                towns.clear();
            }
            towns = addressDateArgs.getTowns();

            tvAddressText.setText(province + city + area);

            if (towns != null) {
                showSelectedArea();
            }
        }
    }

    private void showZoomBigImageDialog(ImageView mImageView){
        // Only a BitmapDrawable can be enlarged, so an image that has not loaded yet, or is of
        // another drawable type, is ignored.
        if (!(mImageView.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        final Dialog dialog = new MyZoomBigImageDialog(this,R.style.MyDialogStyleBottom);
        // The dialog is shown first so that its content view exists before findViewById is called
        // on it.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        ImageView mZoomBigImage = (ImageView)dialog.findViewById(R.id.index_logo_id);
        //将ImageView转Bitmap
        mImageView.buildDrawingCache();
        // The enlarged view shows the same Bitmap object as the thumbnail, not a copy.
        Bitmap bitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
        mZoomBigImage.setImageBitmap(bitmap);

        // Tapping the enlarged picture closes the dialog.
        mZoomBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示最上面的图片
     *
     */
    private void showHeadImage(List<Path> pathList){
        // Each path gets its own ImageView, even when its photo is empty; such a view stays blank
        // but still takes a page.
        if(pathList!=null&&pathList.size()>0){
            int imagesLength = pathList.size();
            mImageViews = new ImageView[imagesLength];

            for (int i = 0; i < mImageViews.length; i++) {
                ImageView imageView = new ImageView(this);
                mImageViews[i] = imageView;
                String picUrl = pathList.get(i).getPhoto();
                if(!TextUtils.isEmpty(picUrl)){
                    PhotoUtils.showImage(imageView, picUrl);
                }
            }

            viewPager = (MyViewPager) findViewById(R.id.viewpager);
            viewPagerContainer = (LinearLayout) findViewById(R.id.container);
            group = (ViewGroup) findViewById(R.id.viewGroup);

            // The pager is given a fixed width of 120 pixels and a 10-pixel gap between pages.
            int width = 120;

            viewPager.setPageMargin(10);

            LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            viewPager.setLayoutParams(viewPagerPara);
            // A new adapter is created on every call, with a page count equal to the number of
            // pictures.
            viewPager.setAdapter(new MyPagerAdapter(imagesLength));
            viewPager.setOffscreenPageLimit(TOTAL_COUNT);
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            //关键代码，控制滑动事件的分发
            viewPager.setScrollble(false);

            // Every touch on the container is forwarded to the pager, and the pager's result is
            // returned as whether the touch was handled.
            viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return viewPager.dispatchTouchEvent(event);
                }
            });

        }
    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

        }

        /**
         * The container is redrawn on every scroll step so that it tracks the moving pages.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (viewPagerContainer != null) {
                viewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Serves the prebuilt ImageViews from mImageViews as pages; totalNum is the length of that
     * array when the adapter is created.
     */
    class MyPagerAdapter extends PagerAdapter {

        private int totalNum;

        public MyPagerAdapter(int totalSize) {
            this.totalNum = totalSize;
        }

        @Override
        public int getCount() {
            return totalNum;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position runs from 0 to totalNum - 1 and totalNum equals mImageViews.length, so
            // position % length equals position; for 3 pictures, page 2 is tagged 2 and uses view
            // 2.
            mImageViews[position].setTag(position % mImageViews.length);
            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);

            // The listener captures this position, so tapping the page opens that picture
            // enlarged.
            mImageViews[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showZoomBigImageDialog(mImageViews[position]);
                }
            });
            return mImageViews[position % mImageViews.length];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

    }

    /**
     * Only type "head" is handled: each incoming path's photo and thumbnail are copied into a new
     * Path, appended to headPathList, and the pager is rebuilt with the whole list. Example: two
     * existing pictures plus three new ones rebuild the pager with five pages. headPathList must
     * be non-null.
     */
    public void refreshUI(ArrayList<Path> pathList, String type){
        if(type.equals("head")){

            for (int i = 0; i < pathList.size(); i++) {
                Path pathbean = pathList.get(i);
                Path path = new Path();
                path.setPhoto(pathbean.getPhoto());
                path.setThumPhoto(pathbean.getThumPhoto());
                headPathList.add(path);
            }
            showHeadImage(headPathList);
        }
    }

}
