/*
 * Collects the data for a new commodity and posts it to the server's save endpoint. On start it
 * reads the category id from the launching intent and requests that category's attribute list.
 * Attributes and version rows come back from child screens through onActivityResult, and images
 * arrive through refreshUI from RefreshEditGoodUISubject. Images go into two lists: a narrow head
 * ViewPager and a bottom four-column grid, each rebuilt from scratch after every change. A save
 * click validates the inputs in a fixed order and sends the request only if every check passes; a
 * successful response notifies RefreshChangeGoodUISubject and closes the screen.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetAttributeList;
import cn.sytalor.dc.platform.GetAttributeList.AttributeListResponse;
import cn.sytalor.dc.platform.GetPaymentList;
import cn.sytalor.dc.platform.GetSellerCommodityDetail.CommodityVersionList;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveSellerCommodityDetail;
import cn.sytalor.dc.platform.bean.AttributeClass;
import cn.sytalor.dc.platform.bean.AttributeValue;
import cn.sytalor.dc.platform.bean.Path;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.RefreshChangeGoodUISubject;
import cn.sytalor.dc.util.RefreshEditGoodUIObserver;
import cn.sytalor.dc.util.RefreshEditGoodUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyConfirmDialog;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Implements PlatformExecuteListener so HTTP results come back here, keyed by the operation names
 * below, and RefreshEditGoodUIObserver so images picked in AddGoodImageActivity are delivered to
 * refreshUI.
 */
public class AddGoodActivity extends BaseActivity implements PlatformExecuteListener, RefreshEditGoodUIObserver {
    @InjectView(R.id.setting_attribute_layout_id)
    RelativeLayout mSettingAttrLayout;
    @InjectView(R.id.set_base_attr_layout_id)
    RelativeLayout mSetBaseAttrLayout;
    @InjectView(R.id.add_good_info_id)
    TextView tvGoodAddInfo;
    @InjectView(R.id.is_show_put_away_id)
    CheckBox ivIsSoldOrPutBtn;
    @InjectView(R.id.sold_or_put_tip_id)
    TextView tvSoldOrPutTip;
    @InjectView(R.id.is_boundable_btn_id)
    CheckBox cbBoundableBtn;
    @InjectView(R.id.boundable_tip_id)
    TextView tvBoundableTip;
    @InjectView(R.id.show_good_info_layout)
    RelativeLayout isShowGoodInfoLayout;
    @InjectView(R.id.image_info_icon_id)
    ImageView mIconImage;
    @InjectView(R.id.good_base_attr_layout_id)
    RelativeLayout mGoodInfoLayout;
    @InjectView(R.id.base_info_image_icon_id)
    ImageView mBaseInfoIconImage;
    @InjectView(R.id.tip_layout_id)
    RelativeLayout goodInfoLayout;
    @InjectView(R.id.is_show_selected_base_info_layout_id)
    LinearLayout isShowSelectedBaseInfo;
    @InjectView(R.id.gridview_id)
    GridView mGridView;
    @InjectView(R.id.good_name_id)
    EditText etGoodName;
    @InjectView(R.id.original_price_edit_id)
    EditText etOriginalPrice;
    @InjectView(R.id.current_price_edit_id)
    EditText etCurrentPrice;
    @InjectView(R.id.edit_remark_text_id)
    EditText etRemarkTip;
    @InjectView(R.id.edit_stock_quantity_id)
    EditText etStockQuantityText;
    @InjectView(R.id.edit_good_info_id)
    EditText etGoodDetail;
    @InjectView(R.id.viewpager)
    private ViewPager viewPager;
    @InjectView(R.id.viewGroup)
    private ViewGroup group;
    @InjectView(R.id.container)
    private LinearLayout viewPagerContainer;
    private final int COLUMN = 4;
    /**
     * Holds 1 while the put-away check box is checked and 0 otherwise, and is sent as the status
     * field on save.
     */
    private int status = 0;
    private String code = "";
    private String commodityCategoryId = "";
    private int stockQuantity = 0;
    /**
     * Holds the raw current-price text, copied from the edit box on each save click before it is
     * validated, so it keeps that text even when a later check fails.
     */
    private String goodCurrentPrice = "0";
    private int warnStockQuantity = 0;
    /**
     * Holds 1 while the boundable check box is checked and 0 otherwise, and is sent as the
     * boundable field on save.
     */
    private int boundable = 0;
    /**
     * When true, the info layout is showing and the next click on tip_layout_id hides it.
     */
    private boolean isShowGoodInfo = true;
    /**
     * When true, the selected base-info rows are hidden and the next click on
     * set_base_attr_layout_id shows them; its sense is the reverse of isShowGoodInfo.
     */
    private boolean isShowGoodBaseInfo = true;
    /**
     * Starts as an empty list in onCreate and is replaced whole by the list returned with result
     * code 20; save does not require it to be non-empty.
     */
    private List<AttributeValue> attributesList;
    /**
     * Head pager images, in display order; each add or remove is followed by showHeadImage so the
     * pager matches this list.
     */
    private List<Path> headPathList;
    /**
     * Stays null until the attribute-list request succeeds; the attribute screen can only be
     * opened once it holds at least one entry.
     */
    private List<AttributeClass> allAttributes;
    /**
     * Bottom grid images; each add or remove is followed by showBottomImage.
     */
    private List<Path> bottomPathList;
    /**
     * One view per head image plus a trailing upload slot, so index i shows headPathList[i] for
     * every i except the last.
     */
    private ImageView[] mImageViews;
    /**
     * Page indicator dots, always the same length as mImageViews.
     */
    private ImageView[] tips;
    private LayoutInflater inflater;
    /**
     * Used as the pager's offscreen page limit.
     */
    private static int TOTAL_COUNT = 5;
    private String commodityId = "";
    /**
     * Stays null until result code 30 arrives; save is blocked while it is null or empty.
     */
    private List<CommodityVersionList> commodityVersionList;
    private OneTextTitleBar titleBar;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * The three operation names are passed to httpPost and handed back as type in
     * onPlatformExecuted, which routes responses by them.
     */
    private static final String GET_PAYMENT_LIST = "getPaymentList";
    private static final String GET_ATTRIBUTE_LIST = "getAttributeList";
    private static final String SAVE_SELLER_COMMODITY_DETAIL = "saveSellerCommodityDetail";

    /**
     * Sends clicks on the four layouts to this activity's onClick; the two check boxes get their
     * own listeners, which keep status and boundable in step with their checked state.
     */
    private void setListener() {
        mSettingAttrLayout.setOnClickListener(this);
        tvGoodAddInfo.setOnClickListener(this);
        goodInfoLayout.setOnClickListener(this);
        mSetBaseAttrLayout.setOnClickListener(this);

        ivIsSoldOrPutBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvSoldOrPutTip.setText(getResources().getString(R.string.service_of_edit_good_info_put_away_tip));
                    status = 1;
                } else {
                    tvSoldOrPutTip.setText(getResources().getString(R.string.service_of_edit_good_info_sold_out_tip));
                    status = 0;
                }
            }
        });

        cbBoundableBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvBoundableTip.setText(getResources().getString(R.string.service_of_edit_good_info_put_away_tip));
                    boundable = 1;
                } else {
                    tvBoundableTip.setText(getResources().getString(R.string.service_of_edit_good_info_sold_out_tip));
                    boundable = 0;
                }
            }
        });
    }

    /**
     * Calls the base handler first, then dispatches on view id; the save branch is the longest.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String showText;
        switch (v.getId()) {
        case R.id.setting_attribute_layout_id:
            // The attribute screen only opens after the attribute list has loaded with entries;
            // before that, or for an empty list, only a toast appears.
            if (allAttributes != null && allAttributes.size() > 0) {
                Intent intent = new Intent(this, GoodSettingAttributeActivity.class);
                intent.putParcelableArrayListExtra("goodAttributes", (ArrayList<AttributeClass>) allAttributes);
                // Both child screens use request code 100; onActivityResult tells them apart by
                // result code (20 or 30), not by request code.
                startActivityForResult(intent, 100);
            } else {
                showText = getResources().getString(R.string.service_of_no_attr_tip);
                ToolUtil.showShortToast(getApplicationContext(), showText);
            }
            break;
        case R.id.set_base_attr_layout_id:
            if (isShowGoodBaseInfo) {
                isShowSelectedBaseInfo.setVisibility(View.VISIBLE);
                isShowGoodBaseInfo = false;
                mBaseInfoIconImage.setImageResource(R.drawable.good_info_icon_down);
            } else {
                isShowSelectedBaseInfo.setVisibility(View.GONE);
                isShowGoodBaseInfo = true;
                mBaseInfoIconImage.setImageResource(R.drawable.good_right_icon);
            }
            break;
        case R.id.add_good_info_id:
            Intent intent = new Intent(this, AddGoodInfoActivity.class);
            // Before the first result code 30 the list is still null, so this extra can carry
            // null.
            intent.putParcelableArrayListExtra("goodInfos", (ArrayList<CommodityVersionList>) commodityVersionList);
            startActivityForResult(intent, 100);
            break;
        case R.id.tip_layout_id:
            if (isShowGoodInfo) {
                isShowGoodInfoLayout.setVisibility(View.GONE);
                isShowGoodInfo = false;
                mIconImage.setImageResource(R.drawable.good_right_icon);
            } else {
                isShowGoodInfo = true;
                isShowGoodInfoLayout.setVisibility(View.VISIBLE);
                mIconImage.setImageResource(R.drawable.good_info_icon_down);
            }
            break;
        // Save path: checks run in a fixed order and the first failure shows a toast and breaks
        // out of the switch, so nothing is sent. The order is name, current price, original price
        // text, stock, original price value, remark, detail, bottom images, head images, then
        // version rows.
        case R.id.view_right_layout_text:
            String goodName = etGoodName.getText().toString();
            if (TextUtils.isEmpty(goodName)) {
                showText = getResources().getString(R.string.service_of_put_good_name_hint);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            goodCurrentPrice = etCurrentPrice.getText().toString();
            if (TextUtils.isEmpty(goodCurrentPrice)) {
                showText = getResources().getString(R.string.service_of_put_good_current_price_hint);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            } else {
                // Only text accepted by ToolUtil.isNumber reaches Double.valueOf in the next
                // check.
                if (!ToolUtil.isNumber(goodCurrentPrice)) {
                    showText = getResources().getString(R.string.service_of_put_good_price_wrong_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                } else {
                    // A value such as 0 that passes isNumber is still rejected here, because the
                    // price must be strictly positive.
                    if (Double.valueOf(goodCurrentPrice) <= 0) {
                        showText = getResources().getString(R.string.service_of_put_price_is_wrong);
                        ToolUtil.showShortToast(getApplicationContext(), showText);
                        break;
                    }
                }
            }
            String goodOriginalPrice = etOriginalPrice.getText().toString();
            if (TextUtils.isEmpty(goodOriginalPrice)) {
                showText = getResources().getString(R.string.service_of_put_good_original_price_hint);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            } else {
                if (!ToolUtil.isNumber(goodOriginalPrice)) {
                    showText = getResources().getString(R.string.service_of_put_good_price_wrong_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
            }

            String stockQuantityStr = etStockQuantityText.getText().toString();
            if (TextUtils.isEmpty(stockQuantityStr)) {
                showText = getResources().getString(R.string.service_of_stockquantity_is_null);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            } else {
                // \d+ accepts only one or more digits 0-9, so "-5", "1.5" and "12 " are rejected
                // while "007" passes and parses to 7.
                if (!stockQuantityStr.matches("\\d+")) {
                    showText = getResources().getString(R.string.service_of_stock_is_wrong_tip);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
                // Stock is parsed as an int; text beyond the int range is rejected like other
                // invalid input.
                try {
                    // For example, "99999999999" matches \d+ but does not fit an int, so the catch
                    // below turns it into the same toast.
                    stockQuantity = Integer.valueOf(stockQuantityStr);
                } catch (NumberFormatException e) {
                    showText = getResources().getString(R.string.service_of_stock_is_wrong_tip);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    break;
                }
            }
            // The original price's positivity is checked only after the stock, so with both wrong
            // the stock toast appears first.
            if (Double.valueOf(goodOriginalPrice) <= 0) {
                showText = getResources().getString(R.string.service_of_put_price_is_wrong);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            String remarkStr = etRemarkTip.getText().toString();
            if (TextUtils.isEmpty(remarkStr)) {
                showText = getResources().getString(R.string.service_of_put_good_remark_hint);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            String goodDetail = etGoodDetail.getText().toString();
            if (TextUtils.isEmpty(goodDetail)) {
                showText = getResources().getString(R.string.service_of_put_good_detail_hint);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            // Both strings already went through Double.valueOf above, so these parses reuse values
            // known to be valid.
            double originalPrice = Double.valueOf(goodOriginalPrice);
            double currentPrice = Double.valueOf(goodCurrentPrice);
            // Bottom images are checked before head images and both use the same message, so the
            // toast does not say which list is empty.
            if (bottomPathList == null || bottomPathList.size() == 0) {
                showText = getResources().getString(R.string.service_of_good_image_list_is_null);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            if (headPathList == null || headPathList.size() == 0) {
                showText = getResources().getString(R.string.service_of_good_image_list_is_null);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            if (commodityVersionList == null || commodityVersionList.size() == 0) {
                showText = getResources().getString(R.string.service_of_good_base_info_list_is_null);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            // The bottom list is passed as pathDetailList and the head list as pathList;
            // attributesList may be empty here.
            SaveSellerCommodityDetailMethod(commodityId, goodName, code, commodityCategoryId, stockQuantity, warnStockQuantity, originalPrice,
                    currentPrice, status, boundable, remarkStr, goodDetail, attributesList, bottomPathList, headPathList, commodityVersionList);
            break;
        default:
        }
    }

    public void SaveSellerCommodityDetailMethod(String commodityId, String name, String code, String commodityCategoryId, int stockQuantity,
            int warnStockQuantity, double originalPrice, double currentPrice, int status, int boundable, String introduction, String details,
            List<AttributeValue> attributesList, List<Path> pathDetailList, List<Path> pathList, List<CommodityVersionList> commodityVersionList) {
        // Builds the save request; its outcome returns through onPlatformExecuted under
        // SAVE_SELLER_COMMODITY_DETAIL. Unlike the two read requests, this one passes true
        // together with a loading message.
        String progressDialogContent = getApplicationContext().getResources().getString(R.string.service_of_save_seller_commodity_info_loading);
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
        clientUtils.httpPost(SAVE_SELLER_COMMODITY_DETAIL, "/mms/servlet/saveSellerCommodityDetail", new SaveSellerCommodityDetail(commodityId, name, code,
                commodityCategoryId, stockQuantity, warnStockQuantity, originalPrice, currentPrice, status, boundable, introduction, details, attributesList,
                pathDetailList, pathList, commodityVersionList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored; any result code other than 20 or 30 leaves all state unchanged.
        if (20 == resultCode) {
            attributesList = data.getParcelableArrayListExtra("selectedAttrs");
        } else if (30 == resultCode) {
            if (commodityVersionList != null && commodityVersionList.size() > 0) {
                // The old list is emptied before the field is pointed at the returned list.
                commodityVersionList.clear();
            }
            commodityVersionList = data.getParcelableArrayListExtra("addGoodBaseInfos");
            // showGoodBaseInfos only appends rows, so the old rows must be removed first or each
            // return would duplicate them.
            if (isShowSelectedBaseInfo != null && isShowSelectedBaseInfo.getChildCount() > 0) {
                isShowSelectedBaseInfo.removeAllViews();
            }
            showGoodBaseInfos();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.edit_good_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.service_of_add_good_foot_text));
        String text = getResources().getString(R.string.service_of_edit_good_info_btn_ok);
        // titleBar is only assigned in createTitleBar, so that must already have run by this
        // point.
        titleBar.setText(text);
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        if (intent != null) {
            commodityCategoryId = intent.getStringExtra("categoryId");
            // The attribute request starts at once; categoryId is whatever the launcher put under
            // "categoryId", possibly null.
            getArributeListMethod(commodityCategoryId);
        }
        setListener();
        // From here until onDestroy, image picks are delivered to refreshUI.
        RefreshEditGoodUISubject.getInstance().registObserver(this);
        // The lists are created before the first rendering, so the pager and grid each start with
        // only the upload slot.
        attributesList = new ArrayList<AttributeValue>();
        headPathList = new ArrayList<Path>();
        showHeadImage(headPathList);
        bottomPathList = new ArrayList<Path>();
        showBottomImage(bottomPathList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefreshEditGoodUISubject.getInstance().unregistObserver(this);
    }

    public void getPaymentList() {
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, false, null);
        clientUtils.httpPost(GET_PAYMENT_LIST, "/mms/servlet/getPaymentList", new GetPaymentList());
    }

    /**
     * A successful response fills allAttributes in onPlatformExecuted; a failure leaves it null,
     * so the attribute screen stays unavailable.
     */
    public void getArributeListMethod(String categoryId) {
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, false, null);
        clientUtils.httpPost(GET_ATTRIBUTE_LIST, "/mms/servlet/getAttributeList", new GetAttributeList(categoryId));
    }

    /**
     * Screen width in pixels, used by showHeadImage to size the pager.
     */
    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        // Keeps the title bar so onCreate can set its text.
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    /**
     * Only the dot at selectItems gets the focused background; an index outside the array leaves
     * every dot unfocused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result, PagingResult pagingResult) {
        // Responses are routed by operation name. A failed save does nothing here, so the screen
        // stays open for another try; a successful one tells other screens to refresh and then
        // closes.
        if (type.equals(SAVE_SELLER_COMMODITY_DETAIL)) {
            if (isSuccess) {
                ToolUtil.showShortToast(getApplicationContext(), getResources().getString(R.string.service_of_save_success));
                RefreshChangeGoodUISubject.getInstance().notifyRefreshChangeGoodUI();
                finish();
            }
        } else if (type.equals(GET_ATTRIBUTE_LIST)) {
            if (isSuccess) {
                // Parses the JSON with Gson into AttributeListResponse and replaces allAttributes
                // with its full attribute list.
                AttributeListResponse resp = (AttributeListResponse) GsonUtil.json2bean(result, AttributeListResponse.class);
                allAttributes = resp.getAttributesAllList();
            }
        }
    }

    @Override
    public void onPlatformFinishAll(String operationName) {
    }

    @Override
    public void onPlatformException(String operateName, Exception e) {
    }

    /**
     * 显示已添加的基本信息
     */
    private void showGoodBaseInfos() {
        // Appends one row per version entry, labelled type;model; for example, type "A" and model
        // "B" show "A;B". The caller must clear earlier rows first.
        for (int i = 0; i < commodityVersionList.size(); i++) {
            final CommodityVersionList baseInfoBean = commodityVersionList.get(i);
            String model = baseInfoBean.getModel();
            String type = baseInfoBean.getType();
            final View baseView = inflater.inflate(R.layout.already_good_base_info_layout, null);
            TextView baseText = (TextView) baseView.findViewById(R.id.model_and_type_text_id);
            final RelativeLayout layout = (RelativeLayout) baseView.findViewById(R.id.layout_bg_id);
            final ImageView deleteImage = (ImageView) baseView.findViewById(R.id.delete_base_image_id);
            baseText.setText(type + ";" + model);
            baseView.setTag(model);
            // A long press highlights the row and reveals its delete icon; it returns true so no
            // click follows.
            baseView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    layout.setBackgroundResource(R.drawable.good_up_image_selected);
                    deleteImage.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            deleteImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first element equal to this bean, then only this
                    // row leaves the layout, with no full rebuild.
                    commodityVersionList.remove(baseInfoBean);
                    isShowSelectedBaseInfo.removeView(baseView);
                }
            });
            isShowSelectedBaseInfo.addView(baseView);
        }
    }

    /**
     * 显示下面九宫格显示图片
     */
    private void showBottomImage(List<Path> bottomPathList) {
        // The grid count is images plus one upload slot, and rows is that count divided by 4 and
        // rounded up. For example, 5 images give size 6, which needs 2 rows; at density 2.0 the
        // height is (int)(2 * (70*2 + 0.5)) = 281 px.
        int size = 1;
        if (bottomPathList != null && bottomPathList.size() > 0) {
            size = bottomPathList.size() + 1;
        }
        int i = size % 4 == 0 ? size / 4 : (size / 4 + 1);
        LayoutParams params = mGridView.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        params.height = (int) (i * (70 * density + 0.5f));
        // A new adapter is built on each call, so the grid always reflects the current list and
        // the adapter's size.
        myGridViewAdapter = new MyGridViewAdapter(this, size);
        mGridView.setAdapter(myGridViewAdapter);
    }

    /**
     * Serves totalSize cells: the last one is the upload slot and each earlier position indexes
     * bottomPathList.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int totalSize;

        public MyGridViewAdapter(Context context, int size) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            totalSize = size;
        }

        @Override
        public int getCount() {
            return totalSize;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated every time instead of reusing convertView, so each cell's
            // listeners and delete-icon state start clean.
            View view = inflater.inflate(R.layout.girdview_item_layout, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image_id);
            final ImageView ivDeleteImage = (ImageView) view.findViewById(R.id.delete_image_btn_id);
            final RelativeLayout deleteImageBgLayout = (RelativeLayout) view.findViewById(R.id.image_layout_id);
            // The upload slot opens AddGoodImageActivity with "bottom" through startActivity, so
            // the picked images come back through refreshUI, not onActivityResult.
            if (position == totalSize - 1) {
                imageView.setImageResource(R.drawable.default_upload_icon);
                deleteImageBgLayout.setBackgroundResource(0);
                deleteImageBgLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddGoodActivity.this, AddGoodImageActivity.class);
                        intent.putExtra("ImageType", "bottom");
                        startActivity(intent);
                    }
                });
            } else {
                deleteImageBgLayout.setBackgroundResource(R.drawable.good_item_image_bg_selector);
                // position is below totalSize - 1, which equals the list size at build time, so
                // the index is valid while the list is unchanged.
                final Path pathBean = bottomPathList.get(position);
                String picUrl = pathBean.getPhoto();
                PhotoUtils.showImage(imageView, picUrl, R.drawable.e_watermark);
                deleteImageBgLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ivDeleteImage.setVisibility(View.VISIBLE);
                        deleteImageBgLayout.setBackgroundResource(R.drawable.good_up_image_selected);
                        return true;
                    }
                });
                ivDeleteImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing an image rebuilds the whole grid, which also hides any delete
                        // icons shown on other cells.
                        bottomPathList.remove(pathBean);
                        showBottomImage(bottomPathList);
                    }
                });
                deleteImageBgLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The zoom dialog shows whatever drawable the cell holds at that moment.
                        showZoomBigImageDialog(imageView);
                    }
                });
            }
            return view;
        }
    }

    /**
     * 显示大的图片对话框
     */
    private void showZoomBigImageDialog(ImageView mImageView) {
        // The dialog is shown before findViewById so its content view exists. The source view's
        // drawable must be a BitmapDrawable for the cast below to succeed. Tapping the enlarged
        // image dismisses the dialog, and back also cancels it.
        final Dialog dialog = new MyZoomBigImageDialog(this, R.style.MyDialogStyleBottom);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        ImageView mZoomBigImage = (ImageView) dialog.findViewById(R.id.index_logo_id);
        mImageView.buildDrawingCache();
        Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
        mZoomBigImage.setImageBitmap(bitmap);
        mZoomBigImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示顶部滚动图片
     */
    private void showHeadImage(List<Path> pathList) {
        // Clears the old dots and pages, then builds one view per image plus an upload slot, one
        // dot per view, and a fresh adapter.
        if (group != null && group.getChildCount() > 0) {
            group.removeAllViews();
        }
        if (viewPager != null && viewPager.getChildCount() > 0) {
            viewPager.removeAllViews();
        }
        int imagesLength = 1;
        if (pathList != null && pathList.size() > 0) {
            // For example, 3 paths give 4 views, where index 3 is the upload slot.
            imagesLength = pathList.size() + 1;
        }
        mImageViews = new ImageView[imagesLength];

        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            if (i == imagesLength - 1) {
                imageView.setImageResource(R.drawable.default_upload_icon);
            } else {
                String picUrl = pathList.get(i).getPhoto();
                PhotoUtils.showImage(imageView, picUrl, R.drawable.e_watermark);
                imageView.setImageResource(R.drawable.e_watermark);
                // Image pages get a quarter of the screen width and FIT_XY scaling, while the
                // upload slot keeps default layout params.
                int width = ToolUtil.getScreenWidth(getApplicationContext());
                LayoutParams params = new LayoutParams(width / 4, LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ScaleType.FIT_XY);
            }
        }

        tips = new ImageView[imagesLength];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LayoutParams(10, 10));
            tips[i] = imageView;
            // The first dot starts focused, to match the pager's initial page 0.
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            // These wrap-content params with 5 px side margins are the ones used by addView.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(imageView, layoutParams);
        }

        int width = getScreenWidth(this);
        // The page width leaves room for three page margins and the container's left offset on
        // both sides. For example, width 1080, left 0 and margin 10 give (1080 - 30 - 0) / 4 = 262
        // px.
        int left = viewPagerContainer.getLeft();
        viewPager.setPageMargin(10);
        int pageWidth = (width - 3 * viewPager.getPageMargin() - 2 * left) / 4;
        LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(pageWidth, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerPara);
        viewPager.setAdapter(new MyPagerAdapter(imagesLength));
        // Keeps up to TOTAL_COUNT pages on each side attached, so neighbouring images stay in the
        // pager while scrolling.
        viewPager.setOffscreenPageLimit(TOTAL_COUNT);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Touches anywhere in the container are passed to the pager, so swipes outside its narrow
        // bounds still scroll it.
        viewPagerContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * The page count is fixed at construction; showHeadImage installs a new adapter whenever the
     * list changes.
     */
    class MyPagerAdapter extends PagerAdapter {
        private int totalNum;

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
        public Object instantiateItem(ViewGroup container, final int position) {
            // The tag stores the page index, which the click listeners read to tell the upload
            // slot from an image page.
            mImageViews[position].setTag(position);
            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            mImageViews[position].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the last page opens the head image picker; tapping any other page
                    // zooms its image.
                    int pos = (Integer) v.getTag();
                    if (pos == mImageViews.length - 1) {
                        Intent intent = new Intent(AddGoodActivity.this, AddGoodImageActivity.class);
                        intent.putExtra("ImageType", "head");
                        startActivity(intent);
                    } else {
                        showZoomBigImageDialog(mImageViews[position]);
                    }
                }
            });
            mImageViews[position].setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (pos == mImageViews.length - 1) {
                        Intent intent = new Intent(AddGoodActivity.this, AddGoodImageActivity.class);
                        intent.putExtra("ImageType", "head");
                        startActivity(intent);
                    } else {
                        // Long-pressing an image page asks for confirmation before removing it;
                        // long-pressing the upload slot opens the picker, the same as a tap.
                        final Dialog dialog = new MyConfirmDialog(AddGoodActivity.this, R.style.dialog);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.show();

                        TextView btnOk = (TextView) dialog.findViewById(R.id.dialog_button_ok);
                        TextView btnCancel = (TextView) dialog.findViewById(R.id.dialog_button_cancel);
                        btnOk.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is fixed when the page is created; it still matches
                                // headPathList because each removal rebuilds the pager with a new
                                // adapter.
                                Path path = headPathList.get(position);
                                headPathList.remove(path);
                                showHeadImage(headPathList);
                                dialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new OnClickListener() {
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }

    public class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Updates the dots to the newly selected page; position is below mImageViews.length,
            // so the modulo leaves it unchanged.
            setImageBackground(position % mImageViews.length);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (viewPagerContainer != null) {
                // Redraws the container on every scroll step while pages move.
                viewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void refreshUI(ArrayList<Path> pathList, String type) {
        if (type.equals("bottom")) {
            for (int i = 0; i < pathList.size(); i++) {
                Path pathbean = pathList.get(i);
                Path path = new Path();
                path.setPhoto(pathbean.getPhoto());
                path.setThumPhoto(pathbean.getThumPhoto());
                bottomPathList.add(path);
            }
            showBottomImage(bottomPathList);
        } else if (type.equals("head")) {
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
