/*
 * Lets a seller edit one commodity. onCreate posts a detail request, and onPlatformExecuted copies
 * the response into fields, the form, the base-info rows, the selected attributes and two image
 * galleries (a head ViewPager and a bottom GridView). Child screens send back selected attributes
 * (result code 20) or base-info entries (result code 30) through onActivityResult. New image paths
 * arrive through refreshUI, because the activity registers with RefreshEditGoodUISubject in
 * onCreate and unregisters in onDestroy. Tapping the title bar's right text checks every field and
 * list in turn, then posts a save request. A successful save notifies RefreshChangeGoodUISubject
 * and closes the screen.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetSellerCommodityDetail;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveSellerCommodityDetail;
import cn.sytalor.dc.platform.bean.AttributeClass;
import cn.sytalor.dc.platform.bean.AttributeValue;
import cn.sytalor.dc.platform.bean.AttributeValueClass;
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
 * 功能描述：编辑商品信息
 */
public class EditGoodActivity extends BaseActivity implements
		PlatformExecuteListener,RefreshEditGoodUIObserver {

	/**
	 * Put-away switch: checked sets status to 1, unchecked sets it to 0, and the value goes into
	 * the save request.
	 */
	@InjectView(R.id.is_show_put_away_id)
	CheckBox ivIsSoldOrPutBtn;
	@InjectView(R.id.sold_or_put_tip_id)
	TextView tvSoldOrPutTip;
	@InjectView(R.id.good_name_id)
	EditText etGoodName;
	@InjectView(R.id.add_good_info_id)
	TextView tvGoodAddInfo;
	@InjectView(R.id.edit_stock_quantity_id)
	EditText etStockQuantityText;
	@InjectView(R.id.current_price_edit_id)
	EditText etCurrentPrice;
	@InjectView(R.id.original_price_edit_id)
	EditText etOriginalPrice;
	@InjectView(R.id.edit_remark_text_id)
	EditText etRemarkTip;
	@InjectView(R.id.edit_good_info_id)
	EditText etGoodDetail;
	/**
	 * Second 1/0 switch, mirrored into boundable the same way status mirrors the put-away switch.
	 */
	@InjectView(R.id.is_boundable_btn_id)
	CheckBox cbBoundableBtn;
	@InjectView(R.id.boundable_tip_id)
	TextView tvBoundableTip;
	/**
	 * Bottom detail-image grid; showBottomImage recomputes its height each time the bottom path
	 * list changes.
	 */
	@InjectView(R.id.gridview_id)
	GridView mGridView;
	@InjectView(R.id.image_info_icon_id)
	ImageView mIconImage;
	@InjectView(R.id.base_info_image_icon_id)
	ImageView mBaseInfoIconImage;
	/**
	 * Header row that shows or hides isShowGoodInfoLayout on each tap.
	 */
	@InjectView(R.id.tip_layout_id)
	RelativeLayout goodInfoLayout;
	@InjectView(R.id.show_good_info_layout)
	RelativeLayout isShowGoodInfoLayout;
	@InjectView(R.id.setting_attribute_layout_id)
	RelativeLayout mSettingAttrLayout;
	@InjectView(R.id.good_base_attr_layout_id)
	RelativeLayout mGoodInfoLayout;
	/**
	 * Holds one inflated row per base-info entry; showGoodBaseInfos empties and refills it.
	 */
	@InjectView(R.id.is_show_selected_base_info_layout_id)
	LinearLayout isShowSelectedBaseInfo;
	@InjectView(R.id.set_base_attr_layout_id)
	RelativeLayout mSetBaseAttrLayout;

	/**
	 * Head-image pager, narrowed to one page width so neighbouring pages show inside
	 * viewPagerContainer.
	 */
	@InjectView(R.id.viewpager)
	private ViewPager viewPager;
	@InjectView(R.id.viewGroup) 
	private ViewGroup group;
	@InjectView(R.id.container)
	private LinearLayout viewPagerContainer;

	/**
	 * Values loaded from the detail response. code, commodityCategoryId and warnStockQuantity are
	 * sent back unchanged when saving.
	 */
	private String goodName;
	private String code;
	private String commodityCategoryId;
	private int warnStockQuantity;
	/**
	 * Loaded current price; collapsing the base-info panel writes it back into the price field.
	 */
	private double goodCurrentPrice;
	private double goodOriginalPrice;
	private String goodDetail;
	private String goodInstroduction;
	/**
	 * Starts as the loaded stock and is overwritten by a validated save attempt.
	 */
	private int stockQuantity;

	// 用来装imageView的集合
	private ImageView[] mImageViews;
	 
	/**
	 * One indicator dot per head-pager slot, including the trailing add-image slot.
	 */
	private ImageView[] tips; //装tip的集合
	private LayoutInflater inflater;
	
	/**
	 * Used as the pager's offscreen page limit, so up to five pages on each side stay attached.
	 */
	private static int TOTAL_COUNT = 5;
	
	/**
	 * Divisor for the pager page width, so one page takes about a quarter of the usable screen
	 * width.
	 */
	private final int COLUMN = 4; //布局几列
	/**
	 * Sent as pathDetailList in the save request; the trailing grid cell is the add-image tile and
	 * has no entry here.
	 */
	private List<Path> bottomPathList; // 存放底部商品图片信息
	/**
	 * Sent as pathList; entry i backs pager slot i.
	 */
	private List<Path> headPathList; // 存放头部商品图片信息
	/**
	 * 1 when the put-away switch is checked, 0 otherwise; the loaded detail sets it first.
	 */
	private int status = 0;
	private int boundable = 0;
	/**
	 * Filled from the loaded attributes with status 1, or replaced by the list the attribute
	 * screen returns.
	 */
	private List<AttributeValue> attributesList; // 选择属性之后返回的属性值列表bean数据
	private List<AttributeClass> allAttributes;// 属性列表bean数据
	private List<GetSellerCommodityDetail.CommodityVersionList> commodityVersionList; //商品基本信息列表bean数据
	// 该标志位用来判断商品其他信息界面是否展示，true为展示，false为不展示
	private boolean isShowGoodInfo = true;
	/**
	 * True while the base-info panel is collapsed; the next tap expands it.
	 */
	private boolean isShowGoodBaseInfo = true;
	/**
	 * Background layouts of the current base-info rows, each tagged with its model, so a row click
	 * can highlight the matching rows.
	 */
	private List<View> list = new ArrayList<View>();
	private String commodityId; //编辑界面传递过来的商品的id

	private OneTextTitleBar titleBar;
	/**
	 * Request type keys that onPlatformExecuted uses to tell the load response from the save
	 * response.
	 */
	private static final String GET_SELLER_COMMODITY_DETAIL = "getSellerCommodityDetail";
	private static final String SAVE_SELLER_COMMODITY_DETAIL = "saveSellerCommodityDetail";

	private MyGridViewAdapter myGridViewAdapter;

	/**
	 * 功能描述：设置监听
	 */
	private void setListener() {
		// These views route to this activity's onClick, which switches on the view id.
		mSettingAttrLayout.setOnClickListener(this);
		tvGoodAddInfo.setOnClickListener(this);
		goodInfoLayout.setOnClickListener(this);
		mSetBaseAttrLayout.setOnClickListener(this);

		ivIsSoldOrPutBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only changes the tip text and status; nothing is sent until the save
						// tap.
						if (isChecked) {
							tvSoldOrPutTip.setText(getResources().getString(
									R.string.service_of_edit_good_info_put_away_tip));
							status = 1;
						} else {

							tvSoldOrPutTip.setText(getResources().getString(
									R.string.service_of_edit_good_info_sold_out_tip));
							status = 0;
						}

					}
				});

		// Same pattern as the put-away switch, but writes boundable, and it reuses the same two
		// tip strings.
		cbBoundableBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tvBoundableTip.setText(getResources().getString(
							R.string.service_of_edit_good_info_put_away_tip));
					boundable = 1;
				} else {
					tvBoundableTip.setText(getResources().getString(
							R.string.service_of_edit_good_info_sold_out_tip));
					boundable = 0;
				}
			}
		});

	}

	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String showText;
		switch (v.getId()) {
		
		//选择属性的点击事件
		case R.id.setting_attribute_layout_id:
			// Without a loaded attribute list there is nothing to choose from, so the attribute
			// screen is not opened.
			if (null == allAttributes || allAttributes.size() <= 0) {
				showText = getResources().getString(
						R.string.service_of_no_attr_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else {
				
				//当前页面的Intent是用startActivityForResult启动的
				Intent intent = new Intent(EditGoodActivity.this,
						GoodSettingAttributeActivity.class);
				//将所有的属性值列表传递过去到属性设置的界面
				intent.putParcelableArrayListExtra("goodAttributes",
						(ArrayList<? extends Parcelable>) allAttributes);
				// Request code 100 is shared with the base-info screen, so onActivityResult tells
				// the two apart by result code.
				startActivityForResult(intent, 100);
			}
			break;
			
		//设置指定商品基本信息的点击事件
		case R.id.set_base_attr_layout_id:
			// Expanding rebuilds the rows from commodityVersionList.
			if (isShowGoodBaseInfo) {
				isShowSelectedBaseInfo.setVisibility(View.VISIBLE);
				isShowGoodBaseInfo = false;
				mBaseInfoIconImage.setImageResource(R.drawable.good_info_icon_down);
				
				// Shows no rows while commodityVersionList is null.
				showGoodBaseInfos();
			} else {
				
				// Collapsing also rebuilds the rows, which clears any highlight. Price and stock
				// fields are reset to the stored goodCurrentPrice and stockQuantity, replacing
				// values a row click had filled in.
				showGoodBaseInfos();
				etCurrentPrice.setText(String.valueOf(goodCurrentPrice));
				String stockQuantit = String.valueOf(stockQuantity);
				etStockQuantityText.setText(stockQuantit);
				
				isShowSelectedBaseInfo.setVisibility(View.GONE);
				isShowGoodBaseInfo = true;
				mBaseInfoIconImage.setImageResource(R.drawable.good_right_icon);
			}
			break;
			
		//添加商品基本信息的点击事件
		case R.id.add_good_info_id:
			// The base-info screen gets the current entries and answers with result code 30 and
			// the edited list.
			Intent intent = new Intent(EditGoodActivity.this,
					AddGoodInfoActivity.class);
			//将商品基本信息传递过去到添加页面
			intent.putParcelableArrayListExtra("goodInfos",
					(ArrayList<? extends Parcelable>) commodityVersionList);
			startActivityForResult(intent, 100);
			break;
			
			
		//商品信息的标识
		case R.id.tip_layout_id:
			// The panel starts visible, so the first tap hides it and points the icon right.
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
		// Save: each check below shows a toast and breaks on failure, so a request is posted only
		// when all of them pass.
		case R.id.view_right_layout_text:
			// The local goodName shadows the field, so the edited text is what gets saved, not the
			// loaded name.
			String goodName = etGoodName.getText().toString();
			if (TextUtils.isEmpty(goodName)) {
				showText = getResources().getString(
						R.string.service_of_put_good_name_hint);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			String goodCurrentPriceStr = etCurrentPrice.getText().toString();
			if (TextUtils.isEmpty(goodCurrentPriceStr)) {
				showText = getResources().getString(
						R.string.service_of_put_good_current_price_hint);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// The price must be a number and above zero. For example, "0" passes isNumber but is
			// refused by the next check.
			if (!ToolUtil.isNumber(goodCurrentPriceStr)) {
				showText = getResources().getString(
						R.string.service_of_put_good_price_wrong_hint);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			if (Double.valueOf(goodCurrentPriceStr) <= 0) {
				showText = getResources().getString(
						R.string.service_of_put_price_is_wrong);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// A local String named like the double field; the field's loaded value is not used for
			// saving.
			String goodOriginalPrice = etOriginalPrice.getText().toString();
			if (TextUtils.isEmpty(goodOriginalPrice)) {
				showText = getResources().getString(
						R.string.service_of_put_good_original_price_hint);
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
			String remarkStr = etRemarkTip.getText().toString();
			if (TextUtils.isEmpty(remarkStr)) {
				showText = getResources().getString(
						R.string.service_of_put_good_remark_hint);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// Another local that shadows a field: the detail text saved is the edited one.
			String goodDetail = etGoodDetail.getText().toString();
			if (TextUtils.isEmpty(goodDetail)) {
				showText = getResources().getString(
						R.string.service_of_put_good_detail_hint);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			String stockQuantityStr = etStockQuantityText.getText().toString();
			if (TextUtils.isEmpty(stockQuantityStr)) {
				showText = getResources().getString(
						R.string.service_of_stockquantity_is_null);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// Only plain digits pass: "0" is accepted, while "-5", "3.5" and "" are refused.
			if(!stockQuantityStr.matches("\\d+")){
				showText = getResources().getString(
						R.string.service_of_stock_is_wrong_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// Overwrites the loaded stock figure, so collapsing the base-info panel later refills
			// the field with this value. Text beyond the int range is refused like other bad input.
			try {
				stockQuantity = Integer.valueOf(stockQuantityStr);
			} catch (NumberFormatException e) {
				showText = getResources().getString(
						R.string.service_of_stock_is_wrong_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
		
			// Both prices passed the checks above, so they are parsed here only to fill the
			// request.
			double originalPrice = Double.valueOf(goodOriginalPrice);
			double currentPrice = Double.valueOf(goodCurrentPriceStr);
			
			
			// Both galleries need at least one real image, and at least one base-info entry must
			// exist.
			if (null == bottomPathList || bottomPathList.size() == 0) {
				showText = getResources().getString(
						R.string.service_of_good_image_list_is_null);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			if (null == headPathList || headPathList.size() == 0) {
				showText = getResources().getString(
						R.string.service_of_good_image_list_is_null);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			if (null == commodityVersionList
					|| commodityVersionList.size() == 0) {

				showText = getResources().getString(
						R.string.service_of_good_base_info_list_is_null);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				break;
			}
			// The bottom list is passed as pathDetailList and the head list as pathList, the same
			// pairing used when the detail was loaded.
			SaveSellerCommodityDetailMethod(commodityId, goodName, code, commodityCategoryId, stockQuantity, warnStockQuantity, originalPrice, currentPrice, status, boundable, remarkStr, goodDetail, attributesList, bottomPathList, headPathList, commodityVersionList);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Wraps all values in a SaveSellerCommodityDetail bean and posts it. The answer comes back to
	 * onPlatformExecuted under SAVE_SELLER_COMMODITY_DETAIL.
	 */
	public void SaveSellerCommodityDetailMethod(String commodityId,String name,String code,String commodityCategoryId,int stockQuantity,int warnStockQuantity,double originalPrice,double currentPrice,int status,int boundable,String introduction,String details,List<AttributeValue> attributesList,List<Path> pathDetailList, List<Path> pathList,List<GetSellerCommodityDetail.CommodityVersionList> commodityVersionList ) {
			String progressDialogContent = getApplicationContext().getResources().getString(R.string.service_of_save_seller_commodity_info_loading);
			// This activity is passed as both context and listener, along with the progress text
			// for the request.
			AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this,this,true,progressDialogContent);
			clientUtils.httpPost(SAVE_SELLER_COMMODITY_DETAIL, "/mms/servlet/saveSellerCommodityDetail", new SaveSellerCommodityDetail(commodityId, name,code, commodityCategoryId, stockQuantity,warnStockQuantity, originalPrice, currentPrice, status, boundable, introduction, details, attributesList, pathDetailList, pathList, commodityVersionList));
	}
	
	

	/**
	 * 功能描述：返回一个值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 comes from the attribute screen; the returned list replaces
		// attributesList.
		if (20 == resultCode) {

			if (null != attributesList && attributesList.size() > 0) {
				attributesList.clear();
			}
			attributesList = data.getParcelableArrayListExtra("selectedAttrs");
		} else if (30 == resultCode) {
			
			if (null != commodityVersionList && commodityVersionList.size() > 0) {
				commodityVersionList.clear();
			}
			commodityVersionList = data
					.getParcelableArrayListExtra("addGoodBaseInfos");
			
			if (null != isShowSelectedBaseInfo && isShowSelectedBaseInfo.getChildCount() > 0 ) {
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

		// titleBar is assigned only in createTitleBar, so that method must have run before this
		// line.
		setTitle(getResources().getString(R.string.service_of_edit_good_info_title));
		String text = getResources().getString(R.string.service_of_edit_good_info_btn_ok);
		titleBar.setText(text);
		inflater = LayoutInflater.from(this);
		
		Intent intent = getIntent();
		if (null != intent) {
			commodityId = intent.getStringExtra("commodityId");			
			// Starts the asynchronous load; the form is filled later in onPlatformExecuted.
			getSellerCommodityDetail(commodityId, "2");
			
		}

		// saveSelecteAttributes appends into this list, so it has to exist before the load
		// response is handled.
		attributesList = new ArrayList<AttributeValue>();

		setListener();
		// Lets refreshUI receive image paths published through the subject.
		RefreshEditGoodUISubject.getInstance().registObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the subject stops calling back into a destroyed activity.
		RefreshEditGoodUISubject.getInstance().unregistObserver(this);
	}

	/**
	 * 功能描述：获得商品详情通过商品id
	 * @param commidtyId
	 * @param type
	 */
	public void getSellerCommodityDetail(String commidtyId, String type) {
		// Posts the id and type, and shows the loading text. The reply is handled under
		// GET_SELLER_COMMODITY_DETAIL in onPlatformExecuted.
		String progressDialogContent = getApplicationContext().getResources().getString(R.string.service_of_get_seller_commodity_info_loading);
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this,this,true,progressDialogContent);
		clientUtils.httpPost(GET_SELLER_COMMODITY_DETAIL, "/mms/servlet/getSellerCommodityDetail", new GetSellerCommodityDetail(commidtyId,type));
	}

	

	/**
	 * Width in pixels, used to size the head pager pages.
	 */
	private int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	//创建自定义的TitleBar
	@Override
	protected DoctorTitleBar createTitleBar() {

		titleBar = new OneTextTitleBar();
		return titleBar;
	}
	
	/**
	 * 设置选中的tip的背景颜色 
	 * @param selectItems 选中的tip位置 
	 */
	private void setImageBackground(int selectItems){
		// Exactly one dot gets the focused background; tips must already be built by
		// showHeadImage.
		for(int i = 0; i < tips.length; i++){
			if(i == selectItems){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
			
		// Responses are told apart only by type. A failed load or save does nothing here, so the
		// screen stays as it was.
		if (type.equals(GET_SELLER_COMMODITY_DETAIL)) {
			if (isSuccess) {
				// The JSON result is mapped to the response bean. Detail fields, attributes, base
				// infos and both image lists are then read from it in turn.
				GetSellerCommodityDetail.ResponseCommodityDetail responseData = (GetSellerCommodityDetail.ResponseCommodityDetail) GsonUtil.json2bean(result, GetSellerCommodityDetail.ResponseCommodityDetail.class);
				
				GetSellerCommodityDetail.CommodityDetails baseDetail = responseData.getCommodityDetails();
			
				if (null != baseDetail) { // 商品详情
					goodName = baseDetail.getName(); // 商品名称
					code = baseDetail.getCode();
					commodityCategoryId = baseDetail.getCategoryId();
					warnStockQuantity = baseDetail.getWarnStockQuantity();
					
					goodCurrentPrice = baseDetail.getCurrentPrice(); // 商品现价
					goodOriginalPrice = baseDetail.getOriginalPrice(); // 商品原价
					goodInstroduction = baseDetail.getIntroduction(); // 商品温馨提示
					stockQuantity = baseDetail.getStockQuantity(); // 库存
					status = baseDetail.getStatus(); // 商品是否已经上架
					boundable = baseDetail.getBoundable();
					goodDetail = baseDetail.getDetails(); // 商品详情
					// Must follow the field assignments above, since refreshGoodInfo reads those
					// fields to fill the form.
					refreshGoodInfo();
				}
				allAttributes = responseData.getAttributesAllList(); // 所有的属性列表
				commodityVersionList = responseData.getCommodityVersionList(); // 商品基本信息列表
				// Rows are built only when the list is non-empty; an empty panel stays empty.
				if (commodityVersionList != null
						&& commodityVersionList.size() > 0) {
					showGoodBaseInfos();
				}

				if (null != allAttributes && allAttributes.size() > 0) { // 保存已经被选择过的属性
					saveSelecteAttributes(allAttributes);
				}

				// A null list still gets one slot: the add-image tile.
				headPathList = responseData.getPathList();

				// 展示上方商品图片
				showHeadImage(headPathList);

				bottomPathList = responseData.getPathDetailList();

				// 展示下方商品详情图片
				showBottomImage(bottomPathList);

			}
		} else if (type.equals(SAVE_SELLER_COMMODITY_DETAIL)) {
			if (isSuccess) {
				// Tells other screens registered with RefreshChangeGoodUISubject to refresh, then
				// closes this one.
				ToolUtil.showShortToast(getApplicationContext(), getResources().getString(R.string.service_of_save_success));
				RefreshChangeGoodUISubject.getInstance().notifyRefreshChangeGoodUI();
				finish();
			}
		}

	}	
	
	
	/**
	 * 功能描述：保存已经选择过的属性信息
	 */
	private void saveSelecteAttributes(List<AttributeClass> attributeClasses) {

		// Flattens the class/value tree. Each value with status 1 becomes one AttributeValue
		// carrying its class id and name. For example, a class with three values where two have
		// status 1 adds two beans.
		for (int i = 0; i < attributeClasses.size(); i++) {

			AttributeClass attrClass = attributeClasses.get(i);
			String attrId = attrClass.getAttributeId();
			String attrName = attrClass.getAttributeName();
			List<AttributeValueClass> list = attrClass.getAttributeValueList();
			for (int j = 0; j < list.size(); j++) {
				AttributeValueClass attrValueClass = list.get(j);
				String valueId = attrValueClass.getAttributeValueId();
				String valueName = attrValueClass.getAttributeValueName();
				if (attrValueClass.getStatus() == 1) {
					AttributeValue bean = new AttributeValue();
					bean.setAttributeId(attrId);
					bean.setAttributeName(attrName);
					bean.setAttributeValueId(valueId);
					bean.setAttributeValueName(valueName);
					attributesList.add(bean);
				}
			}
		}
	}
	
	

	/**
	 * 功能描述：显示商品基本信息
	 */
	private void showGoodBaseInfos() {
		// Both the tag list and the container are emptied first, so calling this twice does not
		// duplicate rows.
		if (null != list && list.size() > 0) {
			list.clear();

		}
		//先将其子项清空
		if (null != isShowSelectedBaseInfo && isShowSelectedBaseInfo.getChildCount() > 0 ) {
			isShowSelectedBaseInfo.removeAllViews();
		}

		// With no list, the panel stays empty after the clearing above.
		if (null == commodityVersionList) {
			return;
		}
		for (int i = 0; i < commodityVersionList.size(); i++) {
			final GetSellerCommodityDetail.CommodityVersionList baseInfoBean = commodityVersionList
					.get(i);
			String model = baseInfoBean.getModel();
			String type = baseInfoBean.getType();
			final double tempPrice = baseInfoBean.getPrice();
			final int tempStockquantity = baseInfoBean.getStockQuantity();
			final View baseView = inflater.inflate(
					R.layout.already_good_base_info_layout, null);
			TextView baseText = (TextView) baseView
					.findViewById(R.id.model_and_type_text_id);
			final RelativeLayout layout = (RelativeLayout) baseView
					.findViewById(R.id.layout_bg_id);
			// The model tag on both the row and its background layout is how the click handler
			// matches rows; entries sharing a model are highlighted together.
			layout.setTag(model);
			list.add(layout);
			final ImageView deleteImage = (ImageView) baseView
					.findViewById(R.id.delete_base_image_id);
			baseText.setText(type + ";" + model);
			baseView.setTag(model);

			// 基本信息条的点击事件
			baseView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The handler reads the clicked row's model. Every layout with that tag turns
					// selected and the rest turn normal. Price and stock fields take this row's
					// values.
					String model = (String) v.getTag();

					for (int i = 0; i < list.size(); i++) {
						//后边的条item
						View view = list.get(i);
						
						//获取每一个商品基本信息的Tag中对应的值
						String listOfModel = (String) view.getTag();
						//如果锁定的item的标识和后边Tag标识的值相同
						if (model.equals(listOfModel)) {
							//设置指定现价和库存
							etCurrentPrice.setText(String.valueOf(tempPrice));
							String stockQuantityStr = String.valueOf(tempStockquantity);
							etStockQuantityText.setText(stockQuantityStr);
							view.setBackgroundResource(R.drawable.good_up_image_selected);
						} else {
							view.setBackgroundResource(R.drawable.good_up_image_normal);
						}
					}

				}
			});

			// 长按时选中该信息条并显示删除按钮
			baseView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press only highlights and reveals the delete icon; deletion needs a
					// tap on that icon.
					layout.setBackgroundResource(R.drawable.good_up_image_selected);
					deleteImage.setVisibility(View.VISIBLE);
					return true;
				}
			});

			// 删除
			deleteImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the entry from the list that the save request sends, and drops its
					// row view.
					commodityVersionList.remove(baseInfoBean);
					isShowSelectedBaseInfo.removeView(baseView);
				}
			});
			isShowSelectedBaseInfo.addView(baseView);
		}
	}
	
	
	
	/**
	 * 功能描述：初始化底部GridView图片
	 */
	private void showBottomImage(List<Path> bottomPathList) {

		// One extra cell for the add-image tile. For example, 5 paths give size 6.
		int size = 1;
		if (bottomPathList != null && bottomPathList.size() > 0) {
			size = bottomPathList.size() + 1;
		}

		// 设置图片显示区域的高度，由图片上传的数量决定
		int i = size % 4 == 0 ? size / 4 : size / 4 + 1;
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		float density = getResources().getDisplayMetrics().density;
		params.height = (int) (i * (70 * density + 0.5f));
		// A new adapter each time, so deleting or adding an image redraws the whole grid.
		myGridViewAdapter = new MyGridViewAdapter(this, size);
		mGridView.setAdapter(myGridViewAdapter);

	}
	
	
	/**
	 * 以对话框显示所点击图片的大图
	 */
	private void showZoomBigImageDialog(ImageView mImageView){
		
		// Shows a dismissable dialog holding the same bitmap as the tapped image; tapping the big
		// image closes it.
		final Dialog dialog = new MyZoomBigImageDialog(this, R.style.MyDialogStyleBottom);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(true);
		
		ImageView mZoomBigImage = (ImageView) dialog.findViewById(R.id.index_logo_id);
		mImageView.buildDrawingCache();  
		// The tapped view's drawable must be a BitmapDrawable, or this cast throws.
		Bitmap bitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();//拿到ImageView显示的图片
		// 把取得的Bitmap放进去大图的ImageView中  
		mZoomBigImage.setImageBitmap(bitmap);
		
		//大图的图片点击对话框的关闭
		mZoomBigImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Rebuilds the whole head gallery: clears the old dots and pages, then creates one ImageView
	 * and one dot per path, plus a trailing add-image slot.
	 */
	private void showHeadImage(List<Path> pathList){
		
		 if (null != group && group.getChildCount() > 0) {
			 group.removeAllViews();
		 }
		 if (null != viewPager && viewPager.getChildCount() > 0) {
			 viewPager.removeAllViews();
		 }
		
		int imagesLength = 1;
		 if (null != pathList && pathList.size() > 0) {
			 imagesLength = pathList.size() + 1;
		 }
		 
		 //设置viewpager显示图片的个数
		//实际引用图片个数+本地图片（添加图片）
		mImageViews = new ImageView[imagesLength];
		
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView; 
			// The last slot shows the upload icon and has no entry in pathList.
			if (i == imagesLength -1) {
				imageView.setImageResource(R.drawable.default_upload_icon);
			} else {
				String picUrl = pathList.get(i).getPhoto();
				PhotoUtils.showImage(imageView, picUrl,R.drawable.e_watermark);
				imageView.setImageResource(R.drawable.e_watermark);
				int width = ToolUtil.getScreenWidth(getApplicationContext());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 4,ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		
		//将点点加入到ViewGroup中，指示图片的个数
		tips = new ImageView[imagesLength];
		for(int i=0; i<tips.length; i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i]=imageView;
			if(i==0){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}
		
		
		//获得屏幕的宽度和itemView的X轴和值
		int width = getScreenWidth(this);
		int left = viewPagerContainer.getLeft();
		//设置外边界
		viewPager.setPageMargin(10);
		//计算ViewPager的每一项缩放后显示的宽度
		int pageWidth = (width - viewPager.getPageMargin() * 3 - left * 2) / COLUMN;
		LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(pageWidth, ViewPager.LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(viewPagerPara);
		//设置适配器
		viewPager.setAdapter(new MyPagerAdapter(imagesLength));
		// 设置缓存的页面数量  
		viewPager.setOffscreenPageLimit(TOTAL_COUNT);  
		// 设置页面切换时的事件  
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		//当触摸在itemView上时将会触发下面的事件
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//从屏幕捕获得的点(event)通过事分发机制分发到了viewPager中了
				return viewPager.dispatchTouchEvent(event);
			}
		});
	}
	
	
	/**
	 * Pushes the loaded fields into the form. A status or boundable other than 0 or 1 leaves its
	 * switch and tip unchanged.
	 */
	private void refreshGoodInfo() {
		if (status == 1) {

			ivIsSoldOrPutBtn.setChecked(true);
			tvSoldOrPutTip.setText(getResources().getString(
					R.string.service_of_edit_good_info_put_away_tip));
		} else if (status == 0) {
			ivIsSoldOrPutBtn.setChecked(false);
			tvSoldOrPutTip.setText(getResources().getString(
					R.string.service_of_edit_good_info_sold_out_tip));
		}

		// Empty text fields are not written, while prices and stock are always written, so a zero
		// value shows as "0.0" or "0".
		if (!TextUtils.isEmpty(goodName)) {
			etGoodName.setText(goodName);
		}
		etCurrentPrice.setText(String.valueOf(goodCurrentPrice));
		etOriginalPrice.setText(String.valueOf(goodOriginalPrice));

		if (!TextUtils.isEmpty(goodInstroduction)) {
			etRemarkTip.setText(goodInstroduction);
		}
		String stockQuantityStr = String.valueOf(stockQuantity);
		etStockQuantityText.setText(stockQuantityStr);
		if (!TextUtils.isEmpty(goodDetail)) {
			etGoodDetail.setText(goodDetail);
		}

		if (boundable == 0) {
			tvBoundableTip.setText(getResources().getString(
					R.string.service_of_edit_good_info_sold_out_tip));
			cbBoundableBtn.setChecked(false);
		} else if (boundable == 1) {
			tvBoundableTip.setText(getResources().getString(
					R.string.service_of_edit_good_info_put_away_tip));
			cbBoundableBtn.setChecked(true);
		}

	}



	/**
	 * No handling: an exception leaves the form and lists as they were.
	 */
	@Override
	public void onPlatformException(String type, Exception exception) {
	
		
	}



	/**
	 * Nothing to do once requests finish.
	 */
	@Override
	public void onPlatformFinishAll(String type) {
		
		
	}



	@Override
	public void refreshUI(ArrayList<Path> pathList, String type) {
		
		// Appends copies of the incoming paths and rebuilds the matching gallery. The target list
		// is created when it is missing. Any other type value is ignored.
		if (type.equals("bottom")) {
			if (null == bottomPathList) {
				bottomPathList = new ArrayList<Path>();
			}
			
			for (int i = 0; i < pathList.size(); i++) {
				Path pathbean = pathList.get(i);
				// Only photo and thumbnail are copied into the new Path beans.
				Path path = new Path();
				path.setPhoto(pathbean.getPhoto());
				path.setThumPhoto(pathbean.getThumPhoto());
				bottomPathList.add(path);
			}
			
			showBottomImage(bottomPathList);
			
		} else if (type.equals("head")) {
			if (null == headPathList) {
				headPathList = new ArrayList<Path>();
			}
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
	
	
	/**
	 * 继承viewPager里面相关的方法，实现头部图片滚动显示
	 */
	class MyPagerAdapter extends PagerAdapter{
			
			
		private int totalNum;

		/**
		 * totalSize must equal mImageViews.length, which showHeadImage guarantees by passing
		 * imagesLength.
		 */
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
			// The position tag lets the listeners recognise the trailing add-image slot.
			mImageViews[position].setTag(position);
			//对ViewPager页号求模取出View列表中要显示的项
			container.addView(mImageViews[position % mImageViews.length],0);
			
			mImageViews[position].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int pos = (Integer)v.getTag();
					// Tapping the last slot opens the image picker with "head", so new paths come
					// back through refreshUI.
					if (pos == mImageViews.length -1) {
						Intent intent = new Intent(EditGoodActivity.this,
								AddGoodImageActivity.class);
						intent.putExtra("ImageType", "head");
						startActivity(intent);
					} else {
					    showZoomBigImageDialog(mImageViews[position]);
					}
				}
			});
			
			mImageViews[position].setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					int pos = (Integer)v.getTag();
					if (pos == mImageViews.length -1) {
						Intent intent = new Intent(EditGoodActivity.this,
								AddGoodImageActivity.class);
						intent.putExtra("ImageType", "head");
						startActivity(intent);
					} else {
						// A long press on a real image asks for confirmation before deleting it.
						final Dialog dialog = new MyConfirmDialog(EditGoodActivity.this, R.style.dialog);
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.show();
						
						TextView btnOk = (TextView) dialog.findViewById(R.id.dialog_button_ok);
						TextView btnCancel = (TextView) dialog.findViewById(R.id.dialog_button_cancel);
						//确定按钮点击事件
						btnOk.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// Removes the path at the page's position, then rebuilds the
								// pager, dots and adapter from the shortened list.
								Path path = headPathList.get(position);
								headPathList.remove(path);
								showHeadImage(headPathList);
								dialog.dismiss();
							}
						});
						//取消按钮点击事件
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
			return mImageViews[position %mImageViews.length];
		}
		
		
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// Detaches the page; the ImageView stays in mImageViews and is added back when the
			// page is needed again.
			container.removeView((ImageView)object);
		}
		
	}
	
	/**
	 * Keeps the neighbour pages drawn while scrolling, and moves the focused dot when a page
	 * settles.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		public MyOnPageChangeListener() {
			super();
		}
		
		public void onPageScrollStateChanged(int state) {
		}
		
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 强制重绘  
			if (null != viewPagerContainer) {
				// Pages drawn outside the pager's narrow bounds are repainted by invalidating the
				// parent container.
				viewPagerContainer.invalidate();
			}
		}
		
		/**
		 * 页面被选中时调用
		 */
		public void onPageSelected(int position) {
			// 将小圆点图片设置为选中的状态
			setImageBackground(position%mImageViews.length);
		}

	}
	
	
	/**
	 * Cells 0..n-1 show bottomPathList entries, and cell n is the add-image tile, so totalSize
	 * must be n + 1.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int totalSize;
		private Context context;

		public MyGridViewAdapter(Context context, int size) {
			this.context = context;
			inflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh item, so listeners always bind to the path at this
			// position.
			View view = inflater.inflate(R.layout.girdview_item_layout, null);

			final ImageView imageView = (ImageView) view.findViewById(R.id.image_id);
			final ImageView ivDeleteImage = (ImageView) view.findViewById(R.id.delete_image_btn_id);
			final RelativeLayout deleteImageBgLayout = (RelativeLayout) view.findViewById(R.id.image_layout_id);

			// The last cell opens the image picker with "bottom"; its paths come back through
			// refreshUI.
			if (position == totalSize - 1) {
				imageView.setImageResource(R.drawable.default_upload_icon);

				deleteImageBgLayout.setBackgroundResource(0);
				deleteImageBgLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditGoodActivity.this,
								AddGoodImageActivity.class);
						intent.putExtra("ImageType", "bottom");
						startActivity(intent);
					}
				});
			} else {

				deleteImageBgLayout
						.setBackgroundResource(R.drawable.good_item_image_bg_selector);

				// Relies on position < bottomPathList.size(), which holds because the tile is the
				// only extra cell.
				final Path pathBean = bottomPathList.get(position);
				String picUrl = pathBean.getPhoto();
				PhotoUtils.showImage(imageView, picUrl,R.drawable.e_watermark);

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
					public void onClick(View v) {
						// Deletes by bean, then rebuilds the grid, which also recomputes its
						// height.
						bottomPathList.remove(pathBean);
						showBottomImage(bottomPathList);
					}
				});
				
				// A short tap on a real image opens it enlarged; only a long press shows the
				// delete icon.
				deleteImageBgLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//点击查看大图
						showZoomBigImageDialog(imageView);
					}
				});
				
			}
			return view;
		}
	}
	

}
