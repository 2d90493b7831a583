/*
 * Lets a user build a new service package (name, prices, validity months, seller text,
 * description, listing status, delivery area, head images and the services it contains), checks
 * the input and posts it to the server. Choosing an area or services launches picker activities
 * whose replies arrive in onActivityResult. showPackageContent rebuilds the service rows and the
 * parallel lists comitServerServiceInfolist and seriverCodeList, and each row's watchers and
 * checkboxes write use type and count into that row's bean. Tapping the title bar's right text
 * runs the checks in onClick, calls SavePackageContentMethod and gets the reply in
 * onPlatformExecuted. Head images come in through refreshUI, which is registered in onCreate and
 * unregistered in onDestroy, and showHeadImage redraws the pager from headPathList.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.NewOrUpdateDoctorProduct;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AddressItem;
import cn.sytalor.dc.platform.bean.Path;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.MyViewPager;
import cn.sytalor.dc.util.RefreshChangePackageUISubject;
import cn.sytalor.dc.util.RefreshEditGoodUIObserver;
import cn.sytalor.dc.util.RefreshEditGoodUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyConfirmDialog;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as the listener for its own HTTP request and as an observer of image-list refreshes, so the
 * callbacks below come back to this same instance.
 */
public class AddPackageActivity extends BaseActivity implements PlatformExecuteListener,RefreshEditGoodUIObserver{
    @InjectView(R.id.send_address_layout_id)
    RelativeLayout mSendAddressLayout;
    @InjectView(R.id.send_area_icon_id)
    ImageView ivSendAreaIcon;
    @InjectView(R.id.is_show_send_address_layout_id)
    LinearLayout mIsShowAddressLayout;
    @InjectView(R.id.add_send_address_area_id)
    TextView tvAddSendAddressArea;

    @InjectView(R.id.package_name_id)
    EditText etPackageName;
    @InjectView(R.id.current_price_edit_id)
    EditText etCurrentPrice;
    @InjectView(R.id.original_price_edit_id)
    EditText  etOriginalPrice;
    
    @InjectView(R.id.edit_validity_text_id)
    EditText etValidityText;
    @InjectView(R.id.edit_number_text_id)
    TextView etNumberText;
    @InjectView(R.id.seller_info_text_id)
    EditText etSellerInfoText;
    @InjectView(R.id.edit_package_info_id)
    EditText etPackageInfo;

    @InjectView(R.id.radio_group_id)
    RadioGroup radioGroup;
    @InjectView(R.id.radio_putaway_id)
    RadioButton radioPutawayBtn;
    @InjectView(R.id.radio_down_id)
    RadioButton radioDownBtn;

    @InjectView(R.id.add_service_of_package_id)
    TextView addServiceTextBtn;
    /**
     * Used only as the ViewPager's offscreen page limit in showHeadImage.
     */
    private static int TOTAL_COUNT = 5;
    private static final String SAVE_PACKAGE_CONTENT = "savePackageContent";
    @InjectView(R.id.is_show_package_of_service_layout_id)
    LinearLayout isShowPackageOfServiceLayout;
    /**
     * True while the area list is hidden, so the next tap on the area header shows it, and false
     * while it is shown.
     */
    private boolean isShowPackageSendAddress = true;
    @InjectView(R.id.send_area_text_id)
    TextView tvAddressText;
    @InjectView(R.id.viewGroup)
    private LinearLayout group;
    @InjectView(R.id.viewpager)
    private MyViewPager viewPager;
    @InjectView(R.id.container)
    private LinearLayout viewPagerContainer;
    /**
     * One view per head image plus a trailing upload slot; showHeadImage rebuilds it and
     * MyPagerAdapter indexes into it by page position.
     */
    private ImageView[] mImageViews;
    private LayoutInflater inflater;

    /**
     * The name, both prices and validMonth are assigned during the save checks in onClick, each
     * only after its own field has passed.
     */
    private String name;
    private double price;
    private double originalPrice;
    private int validMonth;
    /**
     * A non-empty value blocks saving and is shown as the toast; only the pgjy row's month
     * watcher, that row's creation and its delete button change it.
     */
    private String noSummitReson="";
    /**
     * Nothing in this class assigns id, code or uuid, so the save request carries them as
     * initialised.
     */
    private String id="";
    private String code = "";
    private String uuid="";
    private String description = null; 
    private String seller = "";
    private String status = "1";// 1表示上架，2表示下架
    /**
     * Stays null until ChooseAreaActivity returns an area, and is sent as-is in the save request.
     */
    private AddressData addressDateArgs=null;
    /**
     * Created empty in onCreate, appended by refreshUI and shortened by the delete confirmation on
     * a head image.
     */
    private List<Path> headPathList = null;
    /**
     * The towns of the chosen area, shown as removable items by showSelectedArea; the delete icons
     * remove entries from this list.
     */
    private List<AddressItem> towns;
    /**
     * Services chosen in the picker; showPackageContent rebuilds every service row from it, and
     * the delete buttons remove from it before rebuilding.
     */
    private ArrayList<SearchServiceInfoListMessage.DoctorServiceInfo> selectServiceList = new ArrayList<SearchServiceInfoListMessage.DoctorServiceInfo>();
    /**
     * One bean per service row, in row order, carrying use type and count; this list is what the
     * save request sends.
     */
    private ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean> comitServerServiceInfolist = new ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean>();
    /**
     * Codes of the services currently shown, passed to the service picker as serviceCodeList.
     */
    private ArrayList<String> seriverCodeList = new ArrayList<String>();
    /**
     * Assigned in createTitleBar; onCreate calls setText on it, so it must be set before that
     * point.
     */
    private OneTextTitleBar titleBar;
    
    private void setListener(){
        tvAddSendAddressArea.setOnClickListener(this);
        mSendAddressLayout.setOnClickListener(this);
        addServiceTextBtn.setOnClickListener(this);
        addServiceTextBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v){
        super.onClick(v);
        switch(v.getId()){
            case R.id.send_address_layout_id:
                // Toggles the area list. Showing it rebuilds the town items when an area has been
                // chosen, so deletions made earlier show up.
                if(isShowPackageSendAddress){
                    mIsShowAddressLayout.setVisibility(View.VISIBLE);
                    isShowPackageSendAddress = false;
                    ivSendAreaIcon.setImageResource(R.drawable.good_info_icon_down);
                    // 还没有选过区域时 towns 为 null
                    if (towns != null) {
                        showSelectedArea();
                    }

                }else{
                    mIsShowAddressLayout.setVisibility(View.GONE);
                    isShowPackageSendAddress = true;
                    ivSendAreaIcon.setImageResource(R.drawable.good_right_icon);
                }
                break;
            case R.id.add_send_address_area_id:
                // Request code 1000 is paired with result code 40 in onActivityResult.
                Intent intent  = new Intent(this, ChooseAreaActivity.class);
                startActivityForResult(intent,1000);
                break;
            case R.id.add_service_of_package_id:
                // Request code 1001 is paired with result code 41 in onActivityResult, and the
                // current codes go along so the picker gets the services already in the package.
                intent = new Intent(this,ChooseServiceAndGoodListActivity.class);
                intent.putExtra("isFristChoose", false);
                intent.putStringArrayListExtra("serviceCodeList", seriverCodeList);
                startActivityForResult(intent,1001);
                break;
            // Save: the checks run in order, and each failure shows a toast and breaks out, so the
            // request is sent only when all pass. Fields assigned by earlier checks, such as name
            // or price, keep their new values even when a later check fails.
            case R.id.view_right_layout_text:
                name = etPackageName.getText().toString();
                String showText;
                if (TextUtils.isEmpty(name)) {
                    showText = getResources().getString(
                            R.string.package_put_name_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                String goodCurrentPrice = etCurrentPrice.getText().toString();
                if (TextUtils.isEmpty(goodCurrentPrice)) {
                    showText = getResources().getString(
                            R.string.package_put_current_price_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                if (!ToolUtil.isNumber(goodCurrentPrice)) {
                    showText = getResources().getString(
                            R.string.service_of_put_good_price_wrong_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                // Runs only after the isNumber check, so Double.valueOf is given text that check
                // accepted; zero and negatives are rejected here.
                if (Double.valueOf(goodCurrentPrice) <= 0) {
                    showText = getResources().getString(
                            R.string.service_of_put_price_is_wrong);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                // Counts the characters after the first dot, so "12.345" leaves "345" (3
                // characters) and is rejected, while "12.5" passes.
                if (goodCurrentPrice.contains(".")) {
                    String len = goodCurrentPrice.substring(goodCurrentPrice.indexOf(".") + 1);
                    if (len.trim().length() > 2) {
                        ToolUtil.showShortToast(getApplicationContext(),
                                "只能保留两位小数,请重新设置");
                        break;
                    }
                }
                price = Double.valueOf(goodCurrentPrice);
                String goodOriginalPrice = etOriginalPrice.getText().toString();
                if (TextUtils.isEmpty(goodOriginalPrice)) {
                    showText = getResources().getString(
                            R.string.package_put_original_price_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                if (!ToolUtil.isNumber(goodOriginalPrice)) {
                    showText = getResources().getString(
                            R.string.service_of_put_good_price_wrong_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                if (Double.valueOf(goodOriginalPrice) <= 0) {
                    showText = getResources().getString(
                            R.string.service_of_put_price_is_wrong);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                if (goodOriginalPrice.contains(".")) {
                    String len = goodOriginalPrice.substring(goodOriginalPrice.indexOf(".") + 1);
                    if (len.trim().length() > 2) {
                        ToolUtil.showShortToast(getApplicationContext(),
                                "只能保留两位小数,请重新设置");
                        break;
                    }
                }
                originalPrice =  Double.valueOf(goodOriginalPrice);
                String validityStr = etValidityText.getText().toString().trim();
                Log.i("kkk", "有效期:" +validityStr);
                if (TextUtils.isEmpty(validityStr)) {
                    showText = "有效期不能为空";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                // Digits only, so signs, spaces inside and decimals are rejected; a long string
                // such as "9999999999" still matches but is above 2147483647, which the catch
                // below handles.
                if (!validityStr.matches("\\d+")) {
                    showText = "有效期必须是数字";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                try {
                    validMonth = Integer.valueOf(validityStr);
                } catch (NumberFormatException e) {
                    showText = "有效期必须是数字";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                // Values like "0" or "000" pass the digit regex and are stopped here.
                if (validMonth <= 0) {
                    showText = "有效期不能小于 或者等于 零";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                // Set while the pgjy row's month is missing or invalid, including right after that
                // row is created and before anything is typed.
                if(!TextUtils.isEmpty(noSummitReson)){
                    ToolUtil.showShortToast(getApplicationContext(), noSummitReson);
                    break;
                }
                // pgjyValidMonth is 0 when no valid month was typed, so this check then always
                // passes.
                if(pgjyValidMonth>validMonth){
                    ToolUtil.showShortToast(getApplicationContext(), "评估建议有效期不能大于套餐有效期");
                    break;
                }
                // Rows of use type 2, 3 or 4 with a zero count stop the save here, which also
                // catches a pgjy row whose count was zeroed because it exceeded the package
                // validity.
                String isNoTime = valideServiceTime();
                if(!TextUtils.isEmpty(isNoTime)){
                    ToolUtil.showShortToast(getApplicationContext(), isNoTime);
                    break;
                }
                seller = etSellerInfoText.getText().toString();
                description = etPackageInfo.getText().toString();
                // A package must contain at least one service row.
                if(comitServerServiceInfolist==null||comitServerServiceInfolist.size()==0){
                    ToolUtil.showShortToast(getApplicationContext(), "套餐中必须有服务内容");
                    break;
                }
                SavePackageContentMethod(id,name, code, price, originalPrice, validMonth, uuid, seller, description,
                        status, comitServerServiceInfolist, addressDateArgs, headPathList);
                break;
            default:
                break;
        }
    }
    /**
     * The last positive month typed into a pgjy row; the pgjy delete button resets it to 0.
     */
    private int pgjyValidMonth;
    /**
     * Use types "2", "3" and "4" need a positive count. Type "1" passes whatever count it
     * holds. Returns the message for the first bad row, or "" when every row passes.
     */
    private String valideServiceTime(){
        for(int i = 0 ; i < comitServerServiceInfolist.size();i++){
            NewOrUpdateDoctorProduct.ServiceInfoBean bean = comitServerServiceInfolist.get(i);
            // Every bean gets a use type in showPackageContent before it is added to the list, so
            // getUseType is set for each row checked here.
            if(bean.getUseType().equals("2")||bean.getUseType().equals("3")||bean.getUseType().equals("4")){
                int time = bean.getCount();
                // Same as time <= 0; a count of 0 is what the row watchers store for empty or
                // non-numeric input.
                if(time<0||time==0){
                    return "次数不能为空或者0";
                }
            }
        }
        return "";
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(40 == resultCode && requestCode == 1000){
            addressDateArgs = data.getParcelableExtra("chooseArea");
            String province = addressDateArgs.getProvince().getName();
            String city = addressDateArgs.getCity().getName();
            String area = addressDateArgs.getArea().getName();
            // Empties the previous towns list object before the field moves to the new area's
            // towns.
            if(towns != null && towns.size() > 0){
                towns.clear();
            }
            towns = addressDateArgs.getTowns();
            // An empty city or area name becomes "" so it adds nothing to the label.
            if(TextUtils.isEmpty(city)){
                city = "";
            }
            if(TextUtils.isEmpty(area)){
                area = "";
            }
            // The names are joined with no separator, so province "A", an empty city and area "C"
            // give "AC".
            tvAddressText.setText(province + ""+ city+""+area);
            if(towns!=null){
                showSelectedArea();
            }
        }else if(41==resultCode&&requestCode==1001){
            selectServiceList = data.getParcelableArrayListExtra("addServiceList");
            showPackageContent(selectServiceList);
        }
        super.onActivityResult(requestCode, resultCode, data);
        
    }
    /**
     * Rebuilds the town items from towns, which must be non-null, using the inflater set in
     * onCreate. A long press highlights an item and shows its delete icon, and deleting removes
     * that town and redraws the whole list, which also clears every other highlight.
     */
    private void showSelectedArea() {
        if(mIsShowAddressLayout != null && mIsShowAddressLayout.getChildCount() > 0){
            mIsShowAddressLayout.removeAllViews();
        }
        for(int i = 0 ; i < towns.size(); i++){
            View baseView;
            final AddressItem baseInfoBean = towns.get(i);
            final String name = baseInfoBean.getName();
            baseView = inflater.inflate(
                    R.layout.already_good_base_info_layout, null);
            TextView baseText = (TextView) baseView.findViewById(R.id.model_and_type_text_id);
            final RelativeLayout layout = (RelativeLayout) baseView.findViewById(R.id.layout_bg_id);
            final ImageView deleteImage = (ImageView) baseView.findViewById(R.id.delete_base_image_id);
            baseView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    layout.setBackgroundResource(R.drawable.good_up_image_selected);
                    deleteImage.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            deleteImage.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Removes the town object this item was built from, then redraws so the item
                    // views match the list again.
                    towns.remove(baseInfoBean);
                    showSelectedArea();
                }
            });
            baseText.setText(name);
            mIsShowAddressLayout.addView(baseView);
        }
    }
    /**
     * Builds the request body from the given values and posts it with the key
     * SAVE_PACKAGE_CONTENT; onPlatformExecuted checks for that same key to recognise the reply.
     */
    public void SavePackageContentMethod(String id, String name, String code, double price, double oriPrice, int validMonth,
            String uuid,String seller, String description, String status,
            ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean> list, AddressData addressDateArgs,List<Path> pathList) {

        String progressDialogContent = getApplicationContext().getResources().getString(
                R.string.package_save_info_loading);
        // This activity, which implements PlatformExecuteListener, is handed to the client
        // together with the progress text.
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true,
                progressDialogContent);
        clientUtils.httpPost(SAVE_PACKAGE_CONTENT, "/hrs/servlet/newServicePackageService", 
                new NewOrUpdateDoctorProduct(id, name, code, price, oriPrice, validMonth, uuid, seller, description, status, 
                        list, addressDateArgs, pathList));
    }
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.edit_package_layout);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.package_add_title));
        String text = getResources().getString(R.string.base_service_save_text);
        titleBar.setText(text);
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // When the extra is absent, selectServiceList is null until the service picker returns a
        // list.
        if(intent != null){
            selectServiceList = intent.getParcelableArrayListExtra("selectedServiceList");
           // The services section is made visible only when the launching intent already supplied
           // services.
           if(selectServiceList!=null&&selectServiceList.size()>0){
               showPackageContent(selectServiceList);
               isShowPackageOfServiceLayout.setVisibility(View.VISIBLE);
           }
        }
        setListener();
        // Paired with the unregister call in onDestroy, so refreshUI receives head-image updates
        // only while this screen exists.
        RefreshEditGoodUISubject.getInstance().registObserver(this);
        // An empty list makes showHeadImage draw only the upload slot.
        headPathList = new ArrayList<Path>();
        showHeadImage(headPathList);
        // Each radio button changes status only when it becomes checked, so unchecking the other
        // button leaves the value from this one.
        final RadioButton putAwayRadio = (RadioButton) findViewById(R.id.radio_putaway_id);
        putAwayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    status = "1";
                }
            }
        });
        final RadioButton downRadio =  (RadioButton) findViewById(R.id.radio_down_id);
        downRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    status = "2";
                }
            }
        });
    }
    /**
     * Discards all service views and both parallel lists, then builds one view and one fresh bean
     * per service. Counts and choices made in existing rows are lost on every rebuild, for example
     * after a deletion or a new picker result. selectListData must be non-null.
     */
    private void showPackageContent(List<SearchServiceInfoListMessage.DoctorServiceInfo> selectListData){
        if(isShowPackageOfServiceLayout != null && isShowPackageOfServiceLayout.getChildCount() > 0){
            isShowPackageOfServiceLayout.removeAllViews();
        }
        if(seriverCodeList!=null&&seriverCodeList.size()>0){
            seriverCodeList.clear();
        }
        if(comitServerServiceInfolist!=null&&comitServerServiceInfolist.size()>0){
            comitServerServiceInfolist.clear();
        }
        for(int i = 0; i < selectListData.size();i++){
            View packageItemView;
            final SearchServiceInfoListMessage.DoctorServiceInfo bean = selectListData.get(i);
            final NewOrUpdateDoctorProduct.ServiceInfoBean NewSelectedServiceBean = new 
                    NewOrUpdateDoctorProduct.ServiceInfoBean();
            String code = bean.getServiceCode();
            // A service with code "pgjy" gets a month-validity row with fixed use type "4"; every
            // other service gets the three-checkbox row below.
            if(code.equals("pgjy")){
                packageItemView =  inflater.inflate(
                        R.layout.pgjy_item_layout, null);
                final ImageView deleteBtn = (ImageView) packageItemView.findViewById(R.id.delete_this_package_info_id);
                TextView nameText = (TextView) packageItemView.findViewById(R.id.title_name_id);
                final EditText pgjyMonthText = (EditText) packageItemView.findViewById(R.id.time_month_id);
                pgjyMonthText.addTextChangedListener(new TextWatcher() {
                    String showText="";
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                        String pgjyMonth = pgjyMonthText.getText().toString().trim();
                        Log.i("kkk", "pgjyMonth..." + pgjyMonth );
                        // Only this field's own errors set the blocking reason; when the package
                        // validity is the problem, the reason stays empty and only the count is
                        // zeroed.
                        noSummitReson = "";
                       if (TextUtils.isEmpty(pgjyMonth)) {
                            showText = "评估建议的有效期不能为空";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            noSummitReson = showText;
                            NewSelectedServiceBean.setCount(0);
                        }else if(!pgjyMonth.matches("\\d{1,9}")){
                            showText = "评估建议的有效期必须是数字";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            noSummitReson = showText;
                            NewSelectedServiceBean.setCount(0);
                        }else{
                            int count = Integer.valueOf(pgjyMonth);
                            if(count<=0){
                                showText = "评估建议的有效期不能小于 或者等于 零";
                                ToolUtil.showShortToast(getApplicationContext(), showText);
                                noSummitReson = showText;
                                NewSelectedServiceBean.setCount(0);
                                
                            }else{
                                // Stored before the package validity is checked, so the save check
                                // against validMonth sees this month even when the count below
                                // ends up 0.
                                pgjyValidMonth = count;
                                String validityStr = etValidityText.getText().toString().trim();
                                Log.i("kkk", "有效期:" +validityStr);
                                if (TextUtils.isEmpty(validityStr)) {
                                    showText = "套餐有效期不能为空";
                                    ToolUtil.showShortToast(getApplicationContext(), showText);
                                    NewSelectedServiceBean.setCount(0);
                                    
                                }else if (!validityStr.matches("\\d{1,9}")) {
                                    showText = "套餐有效期必须是数字";
                                    ToolUtil.showShortToast(getApplicationContext(), showText);
                                    NewSelectedServiceBean.setCount(0);
                                    
                                }else if (Integer.valueOf(validityStr) <= 0) {
                                    showText = "套餐有效期不能小于 或者等于 零";
                                    ToolUtil.showShortToast(getApplicationContext(), showText);
                                    NewSelectedServiceBean.setCount(0);
                                    
                                }else{
                                    int Month = Integer.valueOf(validityStr);
                                    // For example a pgjy month of 12 with a package validity of 6
                                    // zeroes the count and shows the long toast; a month of 6 with
                                    // a validity of 12 keeps 6.
                                    if(count>Month){
                                        showText = "评估建议的有效期不能超过套餐的有效期，请重新设置";
                                        ToolUtil.showLongToast(getApplicationContext(), showText);
                                        NewSelectedServiceBean.setCount(0);
                                        
                                    }else{
                                        NewSelectedServiceBean.setCount(count);
                                        
                                    }
                                    
                                }
                            }
                            
                        }
                    }
                });
                // A new pgjy row starts with count 0 and a blocking reason, so saving is refused
                // until a valid month is typed.
                NewSelectedServiceBean.setUseType("4");
                NewSelectedServiceBean.setCount(0);
                noSummitReson  = "请输入评估建议的有效期";
                
                String serviceName = bean.getServiceName();
                nameText.setText(serviceName);
                String serviceCode = bean.getServiceCode();
                seriverCodeList.add(serviceCode);
                String hosServiceId = bean.getHosSerId();
                String serviceId = bean.getServiceId();
                double currentPrice = bean.getPrice();
                NewSelectedServiceBean.setHosSerId(hosServiceId);
                NewSelectedServiceBean.setServiceName(serviceName);
                NewSelectedServiceBean.setServiceCode(serviceCode);
                NewSelectedServiceBean.setServiceId(serviceId);
                NewSelectedServiceBean.setSerPrice(currentPrice);
                // Added in the same order as the row views, so list index and row position match.
                comitServerServiceInfolist.add(NewSelectedServiceBean);
                deleteBtn.setTag(bean);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Rebuilds from the shortened list, then clears the pgjy reason and month
                        // afterwards, so neither survives the removal.
                        selectServiceList.remove(bean);
                        showPackageContent(selectServiceList);
                        noSummitReson = "";
                        pgjyValidMonth = 0;
                    }
                });
                isShowPackageOfServiceLayout.addView(packageItemView);
                
            }else{
                // The three checkboxes act as one choice: the first sets use type "1" with count
                // 0, the second type "2" taking the count from the month-of-time field, and the
                // third type "3" taking it from the time field.
                packageItemView =  inflater.inflate(
                        R.layout.package_of_service_item_layout, null);
                final ImageView deleteBtn = (ImageView) packageItemView.findViewById(R.id.delete_this_package_info_id);
                TextView nameText = (TextView) packageItemView.findViewById(R.id.title_name_id);
                final CheckBox cbOneBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_one_id);
                final CheckBox cbTwoBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_two_id);
                final EditText etMonthOfTimeText = (EditText) packageItemView.findViewById(R.id.month_fo_time_id);
                etMonthOfTimeText.addTextChangedListener(new TextWatcher() {
                    String showText="";
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                        String time = etMonthOfTimeText.getText().toString().trim();
                        // setText("") from the checkbox handlers also runs this watcher, which
                        // zeroes the count and shows the empty-field toast.
                        if (TextUtils.isEmpty(time)) {
                            showText = "次数不能为空";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            NewSelectedServiceBean.setCount(0);
                        }else if(!time.matches("\\d{1,9}")){
                            showText = "次数必须是数字";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            NewSelectedServiceBean.setCount(0);
                        }else{
                            // The 9-digit limit in the regex keeps this parse inside the int
                            // range.
                            int count = Integer.valueOf(time);
                            NewSelectedServiceBean.setCount(count);
                        }
                        
                    }
                });
                final CheckBox cbFourBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_four_id);
                final EditText etTimeText = (EditText) packageItemView.findViewById(R.id.time_id);
                etTimeText.addTextChangedListener(new TextWatcher() {
                    String showText="";
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                        String time = etTimeText.getText().toString().trim();
                        if (TextUtils.isEmpty(time)) {
                            showText = "次数不能为空";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            NewSelectedServiceBean.setCount(0);
                        }else if(!time.matches("\\d{1,9}")){
                            showText = "次数必须是数字";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            NewSelectedServiceBean.setCount(0);
                        }else{
                            int count = Integer.valueOf(time);
                            NewSelectedServiceBean.setCount(count);
                        }
                        
                    }
                });
                // Checked before its listener is attached, so that listener does not run here; the
                // bean's type and count are set by hand to the same values it would set.
                cbOneBtn.setChecked(true);
                NewSelectedServiceBean.setUseType("1");
                NewSelectedServiceBean.setCount(0);
                // Unchecking the other two boxes runs their listeners with isChecked false, which
                // do nothing, so the handlers cannot loop.
                cbOneBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            cbTwoBtn.setChecked(false);
                            cbFourBtn.setChecked(false);
                            etTimeText.setText("");
                            etMonthOfTimeText.setText("");
                            NewSelectedServiceBean.setUseType("1");
                            NewSelectedServiceBean.setCount(0);
                        }
                    }
                });
                cbTwoBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            // Both fields' watchers write the count of the same bean, so the other
                            // field is cleared before the typed count is taken.
                            String monthOfTimeContent = etMonthOfTimeText.getText().toString().trim();
                            // Clearing the time field runs its watcher and zeroes the count, and
                            // the count is then restored from this field; with month-of-time "3"
                            // and time "5" the result is type "2", count 3.
                            cbOneBtn.setChecked(false);
                            cbFourBtn.setChecked(false);
                            NewSelectedServiceBean.setUseType("2");
                            etTimeText.setText("");
                            if(!TextUtils.isEmpty(monthOfTimeContent)&&monthOfTimeContent.matches("\\d{1,9}")){
                                NewSelectedServiceBean.setCount(Integer.valueOf(monthOfTimeContent));
                            }
                            // Moves input to the field that now supplies the count and takes focus
                            // away from the other one.
                            etMonthOfTimeText.setFocusable(true);
                            etMonthOfTimeText.setFocusableInTouchMode(true);
                            etMonthOfTimeText.requestFocus();
                            etTimeText.setFocusable(false);
                            
                        }
                    }
                });
                cbFourBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            // This text is not trimmed, unlike the other box's field, so " 5"
                            // fails the regex and the count stays at the 0 left by clearing the
                            // other field.
                            String timeContent = etTimeText.getText().toString();
                            cbOneBtn.setChecked(false);
                            cbTwoBtn.setChecked(false);
                            NewSelectedServiceBean.setUseType("3");
                            etMonthOfTimeText.setText("");
                            if(!TextUtils.isEmpty(timeContent)&&timeContent.matches("\\d{1,9}")){
                                NewSelectedServiceBean.setCount(Integer.valueOf(timeContent));
                            }
                            etTimeText.setFocusable(true);
                            etTimeText.setFocusableInTouchMode(true);
                            etTimeText.requestFocus();
                            etMonthOfTimeText.setFocusable(false);
                        }
                    }
                });
                
                
                // Name, code, ids and price are copied from the picked service into the bean sent
                // to the server.
                String serviceName = bean.getServiceName();
                nameText.setText(serviceName);
                String serviceCode = bean.getServiceCode();
                seriverCodeList.add(serviceCode);
                String hosServiceId = bean.getHosSerId();
                String serviceId = bean.getServiceId();
                double currentPrice = bean.getPrice();
                NewSelectedServiceBean.setHosSerId(hosServiceId);
                NewSelectedServiceBean.setServiceName(serviceName);
                NewSelectedServiceBean.setServiceCode(serviceCode);
                NewSelectedServiceBean.setServiceId(serviceId);
                NewSelectedServiceBean.setSerPrice(currentPrice);
                comitServerServiceInfolist.add(NewSelectedServiceBean);
                deleteBtn.setTag(bean);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Removes the service and rebuilds every row, so counts typed into the
                        // remaining rows are reset as well.
                        selectServiceList.remove(bean);
                        showPackageContent(selectServiceList);
                    }
                });
                isShowPackageOfServiceLayout.addView(packageItemView);
            }
            
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefreshEditGoodUISubject.getInstance().unregistObserver(this);
    }
    /**
     * Reads the display width in pixels from the given context's resources.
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
    public void onPlatformExecuted(boolean isSuccess, String type, String result,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        if(type.equals(SAVE_PACKAGE_CONTENT)){
            if(isSuccess){
                ToolUtil.showShortToast(getApplicationContext(),
                        getResources().getString(R.string.service_of_save_success));
                RefreshChangePackageUISubject.getInstance().notifyRefreshChangePackageUI();
                finish();
            }else{
                ToolUtil.showShortToast(getApplicationContext(),
                        getResources().getString(R.string.base_service_number_save_fail));
            }
            
        }
    }
    @Override
    public void onPlatformException(String type, Exception exception) {
        
    }
    @Override
    public void onPlatformFinishAll(String type) {
        
    }
    /**
     * 放大查看大图
     */
    private void showZoomBigImageDialog(ImageView mImageView) {
        final Dialog dialog = new MyZoomBigImageDialog(this, R.style.MyDialogStyleBottom);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        ImageView mZoomBigImage = (ImageView) dialog.findViewById(R.id.index_logo_id);
        // The cast requires the slot's drawable to be a BitmapDrawable; the adapter sends only
        // image slots here, never the upload slot.
        mImageView.buildDrawingCache();
        Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
        mZoomBigImage.setImageBitmap(bitmap);
        mZoomBigImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
       
    }
    /**
     * Clears the dot group and pager, makes one ImageView per path plus a final upload slot, and
     * gives the pager a new adapter sized to match. Every change to headPathList goes through this
     * method.
     */
    private void showHeadImage(List<Path> pathList){
        if (null != group && group.getChildCount() > 0) {
            group.removeAllViews();
        }
        if (null != viewPager && viewPager.getChildCount() > 0) {
            viewPager.removeAllViews();
        }
        // For example three paths give four slots: indices 0 to 2 show images and index 3 is the
        // upload button.
        int imagesLength = 1;
        if(pathList!=null&&pathList.size()>0){
            imagesLength = pathList.size()+1;
        }

        // the last slot is the upload button
        mImageViews = new ImageView[imagesLength];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageview = new ImageView(this);
            
            mImageViews[i] = imageview;
            if (i == imagesLength - 1) {
                imageview.setImageResource(R.drawable.default_upload_icon);
            }else{
                String picUrl = pathList.get(i).getPhoto();
                int width = ToolUtil.getScreenWidth(getApplicationContext());
                // Each image slot is a quarter of the screen width wide and stretched to fill it.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 4,ViewGroup.LayoutParams.MATCH_PARENT);
                imageview.setLayoutParams(params);
                imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                PhotoUtils.showImage(imageview, picUrl, R.drawable.e_watermark);
            }
        }
        getScreenWidth(AddPackageActivity.this);
        viewPagerContainer.getLeft();
        viewPager.setPageMargin(10);
        // The pager itself is a fixed 120 pixels wide, with 10 pixels between pages.
        int pageWidth = 120;
        LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(pageWidth,LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerPara);
        viewPager.setAdapter(new MyPagerAdapter(imagesLength));
        viewPager.setOffscreenPageLimit(TOTAL_COUNT);
        // 添加页面改变事件监听器
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setScrollble(false);
        // Touches anywhere in the wider container are forwarded to the narrow pager.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }
    @Override
    public void refreshUI(ArrayList<Path> pathList,String type) {
        if(type.equals("head")){
            for(int i =0 ; i < pathList.size();i++){
                Path pathbean = pathList.get(i);
                Path path = new Path();
                path.setPhoto(pathbean.getPhoto());
                path.setThumPhoto(pathbean.getThumPhoto());
                headPathList.add(path);
            }
            showHeadImage(headPathList);
        }
        
    }
    /**
     * Serves the prebuilt views in mImageViews; the page count is fixed when the adapter is made
     * and is replaced together with the array in showHeadImage.
     */
    class MyPagerAdapter extends PagerAdapter {
        private int totalNum = 0;

        public MyPagerAdapter(int totalSize) {
            totalNum = totalSize;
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            
            ImageView imageview = (ImageView) object;
            ((ViewPager) container).removeView(imageview);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Positions run from 0 to mImageViews.length - 1, so the modulo leaves them unchanged,
            // and the tag tells the click handlers which slot was touched.
            mImageViews[position].setTag(position);
            ((ViewPager) container).addView(mImageViews[position
                    % mImageViews.length], 0);
            mImageViews[position].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int pos = (Integer)v.getTag();
                    // The upload slot opens AddGoodImageActivity with ImageType "head" and no
                    // request code, so onActivityResult gets nothing from it; refreshUI is the
                    // method here that accepts "head" image lists.
                    if (pos == mImageViews.length - 1) {
                        Intent intent = new Intent(AddPackageActivity.this,AddGoodImageActivity.class);
                        intent.putExtra("ImageType", "head");
                        startActivity(intent);
                    }else{
                        showZoomBigImageDialog(mImageViews[position]);
                    }
                }
            });
            mImageViews[position].setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int pos = (Integer)v.getTag();
                    if(pos== mImageViews.length - 1){
                        Intent intent = new Intent(AddPackageActivity.this,AddGoodImageActivity.class);
                        intent.putExtra("ImageType", "head");
                        startActivity(intent);
                    }else{
                        // A long press on an image slot asks for confirmation before deleting it;
                        // a long press on the upload slot behaves like a tap.
                        final Dialog dialog = new MyConfirmDialog(AddPackageActivity.this, R.style.dialog);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.show();
                        TextView btnOk = (TextView) dialog.findViewById(R.id.dialog_button_ok);
                        TextView btnCancel = (TextView) dialog.findViewById(R.id.dialog_button_cancel);
                        btnOk.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                
                                // Image slots 0 to n-1 were built from headPathList in order, so
                                // position is also the index of this image's path.
                                Path path =  headPathList.get(position);
                                headPathList.remove(path);
                                showHeadImage(headPathList);
                                dialog.dismiss();
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        
                    }
                    return true;
                }
            });
            return mImageViews[position % mImageViews.length];
        }
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            
        }

        /**
         * Redraws the container while pages scroll, because the pager sits inside it and is driven
         * by its touches.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (null != viewPagerContainer) {
                viewPagerContainer.invalidate();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
