/*
 * Shows a read-only detail page for one seller commodity whose id comes from the "commodityId"
 * extra. onCreate sends a detail request, and onPlatformExecuted copies the basic fields into
 * member fields and the views. It then builds one row per version (type and model), a swipeable
 * header pager with dot indicators, and a column of detail images. The version rows, the
 * info-section toggle and the attribute button all read fields set by that reply, so they show
 * real data only after it arrives. Scrolling reveals a back-to-top image that scrolls the page up
 * and hides itself again.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetSellerCommodityDetail;
import cn.sytalor.dc.platform.GetSellerCommodityDetail.CommodityDetails;
import cn.sytalor.dc.platform.GetSellerCommodityDetail.CommodityVersionList;
import cn.sytalor.dc.platform.GetSellerCommodityDetail.ResponseCommodityDetail;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.AttributeClass;
import cn.sytalor.dc.platform.bean.Path;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;
import cn.sytalor.dc.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class GoodInfoActivity extends BaseActivity implements PlatformExecuteListener,ObservableScrollView.ScrollViewListener{
	@InjectView(R.id.image_info_icon_id)
	ImageView mIconImage;
	@InjectView(R.id.show_layout_id)
	RelativeLayout mIsShowLayout;
	@InjectView(R.id.good_name_id)
	TextView etGoodName;
	@InjectView(R.id.current_price_edit_id)
	TextView etCurrentPrice;
	@InjectView(R.id.original_price_edit_id)
	TextView etOriginalPrice;
	@InjectView(R.id.edit_stock_quantity_id)
	TextView etStockQuantityText;
	@InjectView(R.id.edit_good_info_id)
	TextView etGoodDetail;
	@InjectView(R.id.sold_or_put_text_tip_id)
	TextView tvSoldOrPutTip;
	@InjectView(R.id.edit_remark_text_id)
	TextView etRemarkTip;
	@InjectView(R.id.tip_layout_id)
	RelativeLayout goodInfoLayout;
	@InjectView(R.id.show_good_info_layout)
	RelativeLayout isShowGoodInfoLayout;
	@InjectView(R.id.scrollview_id)
	ObservableScrollView mScrollView;
	@InjectView(R.id.back_head_image_id)
	ImageView ivBackImage;
	@InjectView(R.id.setting_attr_layout_id)
	RelativeLayout mSettingAttrLayout;
	@InjectView(R.id.set_base_attr_layout_id)
	RelativeLayout mSetBaseAttrLayout;
	@InjectView(R.id.good_base_attr_layout_id)
	RelativeLayout mGoodInfoLayout;
	@InjectView(R.id.boundable_tip_id)
	TextView tvBoundableTip;
	@InjectView(R.id.is_show_selected_base_info_layout_id)
	LinearLayout isShowSelectedBaseInfo;
	@InjectView(R.id.base_info_image_icon_id)
	ImageView mBaseInfoIconImage;
	@InjectView(R.id.info_layout_bg_id)
	LinearLayout mLayout;
	
	private static final String GET_SELLER_COMMODITY_DETAIL = "getSellerCommodityDetail";
	/**
	 * Attributes from the reply, handed on to ShowGoodSettingAttributeActivity; the cast in
	 * onClick needs the runtime list to be an ArrayList of Parcelable items.
	 */
	private List<AttributeClass> allAttributes;
	private ViewGroup group;
	/**
	 * One indicator dot per header image, built with the same length as mImageViews;
	 * setImageBackground marks one of them focused.
	 */
	private ImageView[] tips;
	private  ImageView[] mImageViews;
	private ViewPager viewPager;
	private LinearLayout viewPagerContainer;
	/**
	 * Used only as the ViewPager offscreen page limit.
	 */
	private static int TOTAL_COUNT = 5;
	private String goodName;
	private double goodCurrentPrice,goodOriginalPrice;
	/**
	 * status and boundable default to 1 until the reply arrives; refreshGoodInfo has labels only
	 * for status 1 or 0 and boundable 1 or 2, and any other value leaves that text unchanged.
	 */
	private int stockQuantity,status = 1,boundable = 1;
	private String goodInstroduction,goodDetail;
	/**
	 * The two flags mean opposite things: isShowGoodInfo true means the info section is visible
	 * now, while isShowGoodBaseInfo true means the version rows are hidden now and the next click
	 * shows them.
	 */
	private boolean isShowGoodInfo= true,isShowGoodBaseInfo = true;
	private LayoutInflater inflater;
	private List<CommodityVersionList> commodityVersionList;
	/**
	 * Background layouts of the version rows, each tagged with its model; showGoodBaseInfos
	 * rebuilds it, and a row click walks it to move the highlight.
	 */
	private List<View> list = new ArrayList<View>();

	private void init(){
		mSettingAttrLayout.setOnClickListener(this);
		goodInfoLayout.setOnClickListener(this);
		mSetBaseAttrLayout.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Expands or collapses the version rows and swaps the arrow icon to match.
		case R.id.set_base_attr_layout_id:
			if(isShowGoodBaseInfo){
				isShowSelectedBaseInfo.setVisibility(View.VISIBLE);
				isShowGoodBaseInfo = false;
				mBaseInfoIconImage.setImageResource(R.drawable.good_info_icon_down);
			}else{
				isShowSelectedBaseInfo.setVisibility(View.GONE);
				isShowGoodBaseInfo = true;
				mBaseInfoIconImage.setImageResource(R.drawable.good_right_icon);
			}
			break;
		// Both branches rebuild the version rows, which drops any row highlight. Reopening also
		// puts the commodity-level price and stock back in place of values shown by a version
		// click.
		case R.id.tip_layout_id:
			if(isShowGoodInfo){
				showGoodBaseInfos();
				isShowGoodInfoLayout.setVisibility(View.GONE);
				isShowGoodInfo = false;
				mIconImage.setImageResource(R.drawable.good_right_icon);
			}else{
				showGoodBaseInfos();
				etCurrentPrice.setText(String.valueOf(goodCurrentPrice));
				String	stockQuantityStr = String.valueOf(stockQuantity);
				etStockQuantityText.setText(stockQuantityStr);
				
				isShowGoodInfo = true;
				isShowGoodInfoLayout.setVisibility(View.VISIBLE);
				mIconImage.setImageResource(R.drawable.good_info_icon_down);
			}
			break;
		case R.id.setting_attr_layout_id:
			// Before the reply arrives, or when it has no attributes, only a toast is shown.
			if(allAttributes!=null && allAttributes.size()>0){
			Intent intent = new Intent(this,ShowGoodSettingAttributeActivity.class);
			intent.putParcelableArrayListExtra("goodAttributes", (ArrayList<? extends Parcelable>) allAttributes);
			startActivity(intent);
			}else{
				String showText = getResources().getString(R.string.service_of_no_attr_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.good_info_layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.service_of_good_info_title));
		mIsShowLayout.setVisibility(View.VISIBLE);
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		// A missing "commodityId" extra gives null, which is still sent as the request id.
		if (intent != null){
			String commodityId = intent.getStringExtra("commodityId");
			getSellerCommodityDetail(commodityId, "1");
		}
		init();
		mScrollView.setScrollViewListener(this);
	}
	
	public void getSellerCommodityDetail(String commidtyId,String type) {
		String progressDialogContent = getApplicationContext().getResources().getString(R.string.service_of_get_seller_commodity_info_loading);
		// Unlike the category screen, this request passes a loading message to show while it runs.
		AsyncHttpClientUtils utils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
		utils.httpPost(GET_SELLER_COMMODITY_DETAIL, "/mms/servlet/getSellerCommodityDetail",
				new GetSellerCommodityDetail(commidtyId, type));
	}
	
	/**
	 * Opens a centred, cancelable dialog showing the tapped header image's bitmap; tapping the
	 * enlarged image closes it. The cast needs the ImageView's drawable to be a BitmapDrawable.
	 */
	private void showZoomBigImageDialog(final ImageView mImageView) {
		
		final Dialog dialog = new MyZoomBigImageDialog(this,R.style.MyDialogStyleBottom);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(true);
		ImageView mZoomBigImage = (ImageView) dialog.findViewById(R.id.index_logo_id);

		mImageView.buildDrawingCache();
		Bitmap	bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
		mZoomBigImage.setImageBitmap(bitmap);
		
		mZoomBigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				dialog.dismiss();
			}
		});
	}
	
	 /**
	  * Width in pixels from the display metrics; used to size the header pager.
	  */
	 private int getScreenWidth(Context context) {
	        return context.getResources().getDisplayMetrics().widthPixels;
	    }
	 
	    /**
	     * Marks the dot at selectItems focused and every other dot unfocused; an index outside
	     * tips leaves all of them unfocused.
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
		public void onPlatformExecuted(boolean isSuccess, String type,
				String result, PagingResult pagingResult) {
			// Everything below runs only for a successful detail reply; failures change nothing on
			// screen.
			if(type.equals(GET_SELLER_COMMODITY_DETAIL) && isSuccess){
				ResponseCommodityDetail responseData = GsonUtil.json2bean(result, ResponseCommodityDetail.class);
				CommodityDetails baseDetail = responseData.getCommodityDetails();
				// Without a details object the fields keep their defaults and the top views are
				// not refreshed.
				if(baseDetail != null){
					goodName =  baseDetail.getName();
					goodCurrentPrice =  baseDetail.getCurrentPrice();
					goodOriginalPrice =  baseDetail.getOriginalPrice();
					goodInstroduction =  baseDetail.getIntroduction();
					stockQuantity =  baseDetail.getStockQuantity();
					status =  baseDetail.getStatus();
					boundable =  baseDetail.getBoundable();
					goodDetail =  baseDetail.getDetails();
					refreshGoodInfo();
				 }
				allAttributes = responseData.getAttributesList();
				
				commodityVersionList = responseData.getCommodityVersionList();
				// Version rows are built only when versions exist; otherwise the row container
				// keeps whatever it already holds.
				if(commodityVersionList!=null && commodityVersionList.size()>0){
					showGoodBaseInfos();
				}
				
				final List<Path> headPathList = responseData.getPathList();
				// The pager, mImageViews and tips are created only when header photos exist, so
				// they stay null otherwise.
				if(headPathList!=null && headPathList.size()>0){
					showHeadImage(headPathList);
				}
				
				final List<Path> bottomPathList = responseData.getPathDetailList();
				if(bottomPathList!=null && bottomPathList.size()>0){
					showBottomImage(bottomPathList);
				}
			}
		}
		
		/**
		 * Rebuilds the version rows from commodityVersionList. It clears list and the container
		 * first, so repeated calls from the toggle do not duplicate rows.
		 */
		private void showGoodBaseInfos() {
			
			if(list!=null && list.size()>0){
				list.clear();
			}
			if(isShowSelectedBaseInfo!=null && isShowSelectedBaseInfo.getChildCount()>0){
				isShowSelectedBaseInfo.removeAllViews();
			}
			
			// The null check in the loop condition lets this run from the info toggle before any
			// reply has arrived, producing no rows.
			for (int i = 0; commodityVersionList != null && i < commodityVersionList.size(); i++) {
				final CommodityVersionList baseInfoBean = commodityVersionList.get(i);
				String model = baseInfoBean.getModel();
				String type = baseInfoBean.getType();
				// Copied into finals so each row's click handler keeps its own version's price and
				// stock.
				final double tempPrice = baseInfoBean.getPrice();
				final int tempStockquantity = baseInfoBean.getStockQuantity();
				final View baseView = inflater.inflate(R.layout.already_good_base_info_layout, null);
				TextView baseText = (TextView)baseView.findViewById(R.id.model_and_type_text_id);
				RelativeLayout layout = (RelativeLayout)baseView.findViewById(R.id.layout_bg_id);
				// The row and its background layout are both tagged with the model string, which
				// is what the click handler matches on.
				layout.setTag(model);
				list.add(layout);
				baseView.setTag(model);
				baseText.setText(type+";"+model);
				baseView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Highlight is chosen by model equality; e.g. with rows "A" and "B",
						// clicking B writes B's price and stock and turns B selected and A normal.
						// Two versions with the same model string would both highlight.
						String model = (String)v.getTag();
						View view = null;
						for (int i = 0; i < list.size(); i++) {
							view = list.get(i);
							String listOfModel = (String)view.getTag();
							if(model.equals(listOfModel)){
								etCurrentPrice.setText(String.valueOf(tempPrice));
								String	stockQuantityStr = String.valueOf(tempStockquantity);
								etStockQuantityText.setText(stockQuantityStr);
								view.setBackgroundResource(R.drawable.good_up_image_selected);
							}else{
								view.setBackgroundResource(R.drawable.good_up_image_normal);
							}
						}
					}
				});
				isShowSelectedBaseInfo.addView(baseView);
			}
		}
		
		/**
		 * Appends one full-width image per detail photo to mLayout. Each image starts with the
		 * watermark placeholder, and a null photo path keeps that placeholder. Nothing is removed
		 * first, so a second reply would add the images again.
		 */
		private void showBottomImage(List<Path> bottomPathList) {
			
			if(bottomPathList!=null && bottomPathList.size()>0){
				for (int j = 0; j < bottomPathList.size(); j++) {
					final String picUrl = bottomPathList.get(j).getPhoto();
					final ImageView view = new ImageView(this);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(params);
					view.setImageResource(R.drawable.e_watermark);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					if(picUrl!=null){
						PhotoUtils.showImage(view, picUrl, R.drawable.e_watermark);
					}
					mLayout.addView(view);
				}
			}
		
		}
		
		/**
		 * Builds the header pager. It creates one ImageView per photo plus one 10x10 indicator dot
		 * per photo with 5px side margins, and the first dot starts focused.
		 */
		private void showHeadImage(
				List<Path> pathList) {
			if(pathList!=null && pathList.size()>0){
				final int imagesLength = pathList.size();
				String picUrl;
				mImageViews = new ImageView[imagesLength];
				ImageView imageView;
				for (int i = 0; i < mImageViews.length; i++) {
					imageView = new ImageView(this);
					mImageViews[i] = imageView;
					picUrl = pathList.get(i).getPhoto();
					PhotoUtils.showImage(imageView, picUrl, R.drawable.e_watermark);
				}
				// These views are looked up here rather than injected, and only when header photos
				// exist.
				viewPager = (ViewPager) findViewById(R.id.viewpager);
				viewPagerContainer = (LinearLayout) findViewById(R.id.container);
				group = (ViewGroup) findViewById(R.id.viewGroup);
				tips = new ImageView[imagesLength];
				for (int i = 0; i < tips.length; i++) {
					imageView = new ImageView(this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
					tips[i] = imageView;
					if (i == 0) {
						tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					layoutParams.leftMargin = 5;
					layoutParams.rightMargin = 5;
					group.addView(imageView, layoutParams);
				}

				int width = getScreenWidth(GoodInfoActivity.this);
				viewPager.setPageMargin(10);
				// The pager is as wide as the screen, and -1 is MATCH_PARENT for its height.
				LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(width, -1);
				viewPager.setLayoutParams(viewPagerPara);
				viewPager.setAdapter(new MyPagerAdapter(imagesLength));
				// A limit of 5 keeps up to 5 pages on each side attached, so with 6 or fewer
				// images no page is ever destroyed.
				viewPager.setOffscreenPageLimit(TOTAL_COUNT);
				viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
				// Touches on the surrounding container are forwarded to the pager, so swipes
				// outside the pager's own bounds still move it.
				viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return viewPager.dispatchTouchEvent(event);
					}
				});
			}
		}
		
		
		/**
		 * Pushes the fetched fields into the views. Empty strings leave the existing text in
		 * place. Prices go through String.valueOf(double), so 12 shows as "12.0" and 12.5 as
		 * "12.5".
		 */
		private void refreshGoodInfo() {
			if(status == 1){
				tvSoldOrPutTip.setText(getResources().getString(R.string.service_of_good_info_put_away_tip));
			}else if(status == 0){
				tvSoldOrPutTip.setText(getResources().getString(R.string.service_of_good_info_sold_out_tip));
			}
			if(boundable == 1){
				tvBoundableTip.setText(getResources().getString(R.string.service_of_edit_good_info_sold_out_tip));
			}else if(boundable == 2){
				tvBoundableTip.setText(getResources().getString(R.string.service_of_edit_good_info_put_away_tip));
			}
			if(!TextUtils.isEmpty(goodName)){
				etGoodName.setText(goodName);
			}
			
			etCurrentPrice.setText(String.valueOf(goodCurrentPrice));
			etOriginalPrice.setText(String.valueOf(goodOriginalPrice));
			if(!TextUtils.isEmpty(goodInstroduction)){
				etRemarkTip.setText(goodInstroduction);
			}
			String	stockQuantityStr = String.valueOf(stockQuantity);
			etStockQuantityText.setText(stockQuantityStr);
			if(!TextUtils.isEmpty(goodDetail)){
				etGoodDetail.setText(goodDetail);
			}
		}
		@Override
		public void onPlatformFinishAll(String type) {

			
		}

		@Override
		public void onPlatformException(String type, Exception e) {

			
		}
		
		/**
		 * Fires on every scroll change, showing the back-to-top image and setting its click
		 * listener again each time.
		 */
		@Override
		public void onScrollChanged(final ObservableScrollView scrollView) {
			ivBackImage.setVisibility(View.VISIBLE);
			ivBackImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Posted to the handler, so the scroll to the top and the hiding run on a
					 // later turn of the message loop, after this click returns.
					 mHandler.post(new Runnable() {  
					        public void run() {  
					            scrollView.fullScroll(View.FOCUS_UP);  
					            ivBackImage.setVisibility(View.GONE);
					        } 
					    });
				}
			});
		}
	
	/**
	 * Created when the activity object is constructed, so it posts to that thread's looper.
	 */
	Handler mHandler = new Handler();
	
		/**
		 * 
		 * 组件ViewPager页面改变的监听器
		 * 
		 */

		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageSelected(int position) {
				// The adapter's count equals mImageViews.length, so position is always below the
				// length and the modulo leaves it unchanged; e.g. page 2 of 3 focuses dot 2.
				setImageBackground(position % mImageViews.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Redraws the container on every scroll step while a page is moving.
				if (viewPagerContainer != null) {
					viewPagerContainer.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		}

		/**
		 * One page per header image: getCount equals the image count, so each position maps to
		 * exactly one ImageView in mImageViews.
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
				// The same ImageView object is added back whenever its page is instantiated;
				// destroyItem removes it from the pager first so it can be added again later. Each
				// time, its click listener is reset to open the zoom dialog for that image.
				mImageViews[position].setTag(position % mImageViews.length);
				container.addView(mImageViews[position % mImageViews.length], 0);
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
	}
