/*
 * Shows one signed basic service passed in through the "baseServiceBean" intent extra and lets the
 * user take it offline. onCreate reads the bean, and refreshUI fills the views and stores
 * canPublish and doc_serId. Clicking the status checkbox opens a confirm dialog, whose OK button
 * calls putAwayServiceMethod. That method posts the state change tagged with
 * CHANGE_SERVICEINFO_ONLINESTATE, and onPlatformExecuted uses the tag to handle the reply. The
 * reply handler dismisses the shared dialog field, so the checkbox click must have created the
 * dialog before a response arrives.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.ChangeServiceInfoOnlineState;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AddressItem;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyConfirmDialog;

import java.util.List;

import roboguice.inject.InjectView;

/******************************************************************
 *  
 * 基础服务下线 
 *  
*****************************************************************/
public class EditUpLineServiceActivity extends BaseActivity implements
        PlatformExecuteListener {
    
    /**
     * Set in refreshUI from the service code; any code other than the four known ones falls back
     * to the remote image.
     */
    @InjectView(R.id.service_type_image_id)
    ImageView serviceTypeImage; // 服务类型icon
    
    @InjectView(R.id.title_text_id)
    private TextView serviceTitle ; // 服务标题
    
    @InjectView(R.id.current_price_edit_id)
    private TextView etCurrentPrice ; // 当前价格
    
    @InjectView(R.id.original_price_edit_id)
    private TextView etOriginalPrice ;// 原价
    
    @InjectView(R.id.driver_line_0)
    ImageView driverLineImage ; // 横向分割线
    
    /**
     * Checked means the service is online. Cancel, a bound-package reply and a failed request all
     * set it back to checked.
     */
    @InjectView(R.id.is_pu_or_down_check_id)
    CheckBox cbUpOrDownBtn;
    //评估建议 服务有效期
    @InjectView(R.id.valid_time_layout_id)
    LinearLayout pgjyLayout;
    /**
     * Visible only for service code "pgjy", filled from getPgjyValid.
     */
    @InjectView(R.id.edit_valid_time_month_id)
    EditText pgjyValidTimeText;
    
    @InjectView(R.id.service_detail_id)
    private TextView etServiceDetail ; //服务详情介绍
    
    @InjectView(R.id.is_bundle_canpublish_id)
    TextView isPublishTip ; // 是否能上架提示
    
    @InjectView(R.id.good_address_layout_id)
    private RelativeLayout isShowAreaLayout ; // 内容不显示...点击显示
    @InjectView(R.id.send_address_layout_id)
    private RelativeLayout mSendAddresslayout ; //送货区域点击
    @InjectView(R.id.send_area_icon_id)
    private ImageView mRightIconImage ; //状态改变下拉图片
    @InjectView(R.id.is_show_send_address_layout_id)
    private LinearLayout isShowSelectedSendArea ; // 显示被选中的区域
    @InjectView(R.id.send_area_text_id)
    private TextView tvAddressArea ; // 具体地址
    private LayoutInflater inflater ; //加载选中区域的布局
    /**
     * True means the next click on the send-address layout reveals the town list; onClick flips it
     * on each click.
     */
    private boolean isShowGoodBaseInfo = true ; // 是否显示送货区域的开关
    
    /**
     * Passed as the request type to httpPost and compared in onPlatformExecuted, so only the reply
     * to this request is handled there.
     */
    private final String CHANGE_SERVICEINFO_ONLINESTATE = "changeServiceInfoOnlineState" ; //服务上下线

    /**
     * Taken from getHosSerId in refreshUI; it stays null when the intent carries no bean, and that
     * null is what the state-change request receives.
     */
    private String doc_serId ; //签约服务ID
    /**
     * Replaced by a new confirm dialog on each checkbox click; onPlatformExecuted dismisses
     * whichever one was created last.
     */
    private Dialog dialog ;
    /**
     * 1 selects the put-away tip and 0 the sold-out tip; any other value leaves the tip text as it
     * is in the layout.
     */
    private int canPublish = 0; // false
    
    private SearchServiceInfoListMessage.DoctorServiceInfo tagbean ;
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.edit_up_line_service_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.base_service_edit_title));
        // The activity itself is the listener, so these clicks arrive in the onClick override
        // below.
        mSendAddresslayout.setOnClickListener(this); //收货区域点击 
        
        inflater = LayoutInflater.from(this); // 加载被选中的区域
        Intent intent = getIntent();
        // refreshUI runs only when the extra is present; otherwise the views keep their layout
        // defaults.
        if(null != intent ){
            tagbean = (SearchServiceInfoListMessage.DoctorServiceInfo)intent.getParcelableExtra("baseServiceBean");
            if(tagbean != null){
                refreshUI(tagbean);
            }
        }

        // Set after refreshUI, so the box starts checked whatever state the bean holds.
        cbUpOrDownBtn.setChecked(true); // 服务状态默认是已上架状态
        /**
         * 上下架按钮
         */
        cbUpOrDownBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every click, overwriting the field.
                dialog = new MyConfirmDialog(EditUpLineServiceActivity.this, R.style.dialog);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
                TextView  confirmContentText = (TextView) dialog.findViewById(R.id.confirm_content_text_id);    
                TextView btnOk = (TextView) dialog.findViewById(R.id.dialog_button_ok);
                TextView btnCancel = (TextView) dialog.findViewById(R.id.dialog_button_cancel);  
                
                confirmContentText.setText(getResources().getString(R.string.base_service_sold_out_confirm_tip));
                
                btnOk.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // OK does not dismiss the dialog; it stays open until onPlatformExecuted
                        // handles the reply.
                        putAwayServiceMethod();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The click that opened this dialog already unchecked the box, so
                        // cancelling restores the checked state before closing.
                        cbUpOrDownBtn.setChecked(true);
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    /**
     * 
     * 加载数据
     * @param tagbean 
     */
    private void refreshUI(SearchServiceInfoListMessage.DoctorServiceInfo tagbean){
        String name = tagbean.getServiceName();
        serviceTitle.setText(name);
        // Only "pgjy" services show the validity row and its divider; all others hide both.
        if(tagbean.getServiceCode().equals("pgjy")){
            driverLineImage.setVisibility(View.VISIBLE);
            pgjyLayout.setVisibility(View.VISIBLE);
            String time = tagbean.getPgjyValid();
            pgjyValidTimeText.setText(time);
        }else{
            driverLineImage.setVisibility(View.GONE);
            pgjyLayout.setVisibility(View.GONE);
        }
        double currentPrice = tagbean.getPrice();
        etCurrentPrice.setText(String.valueOf(currentPrice));
        double originPrice = tagbean.getOriPrice();
        etOriginalPrice.setText(String.valueOf(originPrice));
        String desc = tagbean.getDescription();
        etServiceDetail.setText(desc);
        canPublish = tagbean.getCanPublish();
        doc_serId = tagbean.getHosSerId();
        String serviceCode = tagbean.getServiceCode();
        // Each known code maps to its own icon, checked in order, with the remote image as the
        // fallback.
        if("zx".equals(serviceCode)){
            serviceTypeImage.setImageResource(R.drawable.service_consult_image);
        }else if("yczd".equals(serviceCode)){
            serviceTypeImage.setImageResource(R.drawable.service_remote_image);
        }else if("mftw".equals(serviceCode)){
            serviceTypeImage.setImageResource(R.drawable.service_free_ask_image);
        }else if("smfw".equals(serviceCode)){
            serviceTypeImage.setImageResource(R.drawable.service_home_service_image);
        }else{
            serviceTypeImage.setImageResource(R.drawable.service_remote_image);
        }
        
        // The tip reflects the server's canPublish value and is not changed by the offline action.
        if(canPublish == 1){  // 是否能上架
            isPublishTip.setText(getResources()
                    .getString(R.string.service_of_edit_good_info_put_away_tip));
        }else if(canPublish == 0){
            isPublishTip.setText(getResources()
                    .getString(R.string.service_of_edit_good_info_sold_out_tip));
        }
        //服务地址区域
        AddressData addressData = tagbean.getAddressDataArgs();
        // The three names are joined with no separator, so "A", "B" and "C" display as "ABC".
        // Towns are listed separately, and only when the list is non-null.
        if(addressData != null){
            String province = addressData.getProvince().getName();
            String city = addressData.getCity().getName();
            String area = addressData.getArea().getName();
            List<AddressItem> towns = addressData.getTowns();
            tvAddressArea.setText(province + city + area);
            if(towns != null){
                showSelectedArea(towns);
            }
        }
    }
    
    /**
     * 送货区域拼接 
     * @param towns
     */
    private void showSelectedArea(List<AddressItem> towns ) {
        // Existing rows are cleared first, so calling this again replaces the list instead of
        // appending to it.
        if(isShowSelectedSendArea != null ){
            if(isShowSelectedSendArea.getChildCount() >0 ){
                isShowSelectedSendArea.removeAllViews();
            }
        }
        // Each town becomes one inflated row showing its name. The container's visibility is left
        // to the send-address toggle in onClick.
        for(int i= 0; i< towns.size(); i++){  
            AddressItem   baseInfoBean = towns.get(i);
            String name = baseInfoBean.getName();
            View baseView = inflater.inflate(R.layout.already_good_base_info_layout, null);
            TextView baseText = (TextView)baseView.findViewById(R.id.model_and_type_text_id);
            baseText.setText(name);
            isShowSelectedSendArea.addView(baseView);
        }
    }
    
    /**
     * 基础服务下线
     *
     */
    public  void putAwayServiceMethod(){
        String progressDialogContent = getApplicationContext().getResources()
                .getString(R.string.sys_loading_tip);
        // Passing this activity as the listener routes the reply to onPlatformExecuted, with the
        // loading string as the progress text.
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
        // The request uses the stored doc_serId with state 0, which is what this class sends to
        // take a service offline.
        clientUtils.httpPost(
                CHANGE_SERVICEINFO_ONLINESTATE,
                "/hrs/servlet/changeServiceInfoOnlineState",
                new ChangeServiceInfoOnlineState(doc_serId,0));
        
    }
    
    @Override
    public void onClick(View v) {
        // super handles its own clicks first; only the send-address layout is handled here.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.send_address_layout_id:
            // Shows or hides the town list and swaps the arrow icon to match; for example, the
            // first click shows the list with the down icon.
            if(isShowGoodBaseInfo){
                isShowSelectedSendArea.setVisibility(View.VISIBLE);
                isShowGoodBaseInfo = false ;
                mRightIconImage.setImageResource(R.drawable.good_info_icon_down);
            }else{
                isShowSelectedSendArea.setVisibility(View.GONE);
                isShowGoodBaseInfo = true ;
                mRightIconImage.setImageResource(R.drawable.good_right_icon);
            }
            break;
        default:
            break;
        }
    }
    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        
        // Replies with any other type tag are ignored.
        if(type.equals(CHANGE_SERVICEINFO_ONLINESTATE))
        {
            // Parsed only on success, because on failure result is reason text rather than JSON.
            ChangeServiceInfoOnlineState.ChangeServiceInfoOnlineStateResponse rsp = (ChangeServiceInfoOnlineState.ChangeServiceInfoOnlineStateResponse) (isSuccess ? GsonUtil.json2bean(result,
                    ChangeServiceInfoOnlineState.ChangeServiceInfoOnlineStateResponse.class) : null);
            // 失败时 result 是 reason 文字而不是 JSON，只在成功时解析
            String flag = isSuccess ? rsp.getFlag() : null;
            String reason = isSuccess ? rsp.getReason() : result;
            String showText ;
            if (isSuccess)
            {
                // Flag "0" means the service went offline: toast, close the dialog and leave the
                // screen. Flag "1" also finishes, after restoring the checkbox. Any other flag
                // shows nothing and leaves the dialog open.
                if (flag.equals("0"))
                {
                    showText = getResources().getString(R.string.base_service_sold_out_success);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    dialog.dismiss();
                    finish();
                } else if(flag.equals("1")){
                    // A fixed message, telling the user to take the bound package off sale first,
                    // replaces any server reason for this case.
                    showText = "下线失败  \n 该服务已被套餐绑定，请先下架套餐";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    cbUpOrDownBtn.setChecked(true);
                    dialog.dismiss();
                    finish();
                }
                
            }
            else{
                // On failure the raw result is used as the message, and the default failure string
                // is used when it is null or empty.
                if (TextUtils.isEmpty(reason))
                {
                    showText = getResources().getString(R.string.toast_edit_good_state_fail_tip);
                }else{
                    showText = reason;
                }
                ToolUtil.showShortToast(getApplicationContext(), showText);
                // Unlike the success paths, a failure keeps the screen open so the user can try
                // again.
                cbUpOrDownBtn.setChecked(true);
                dialog.dismiss();
            }
            
            
        }
        
    }
    
    /**
     * Nothing is done when all requests finish; the dialog and checkbox are handled only in
     * onPlatformExecuted.
     */
    @Override
    public void onPlatformFinishAll(String type) {
        
    }

    /**
     * Left empty, so an exception neither dismisses the dialog nor resets the checkbox.
     */
    @Override
    public void onPlatformException(String type, Exception e) {
    }
}
