/*
 * Builds the screen where a seller refuses a refund request: a required reason plus an optional
 * grid of evidence images, submitted as one POST. Order data arrives through Intent extras in
 * onCreate. Picked images come back through RefreshEditGoodUISubject, which calls refreshUI while
 * this activity is registered between onCreate and onDestroy. Each change to imagePathList is
 * followed by showGridViewImage, which rebuilds the adapter and resizes the grid. A successful
 * server reply marks the order list and order detail screens for reload through their static
 * instances, then closes this screen.
 */
package cn.sytalor.dc.activity.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.serviceManagement.AddGoodImageActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveSellerRefund;
import cn.sytalor.dc.platform.bean.Path;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.RefreshEditGoodUIObserver;
import cn.sytalor.dc.util.RefreshEditGoodUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class OrderRefuseRefundActivity extends BaseActivity implements PlatformExecuteListener, RefreshEditGoodUIObserver{
	
	/**
	 * Request tag passed to httpPost and matched again in onPlatformExecuted to tell this reply
	 * apart from others.
	 */
	private static final String SAVE_SELLER_REFUND ="SaveSellerRefund";
	private AsyncHttpClientUtils clientUtilsRefundOrder;
	/**
	 * Cells per grid row; also the divisor in the row count that sets the grid height.
	 */
	private static final int COLUMN = 4;
	@InjectView(R.id.order_refund_reason)
	EditText refundReasonEdt;
	@InjectView(R.id.gridview_id)
	GridView mGridView;
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Images chosen so far, in display order; grid cell i shows entry i, and the list is joined in
	 * that order for submission.
	 */
	private List<Path> imagePathList;
	
	private String commodityOrderId;
	private String orderNo;
	private int drawbackType;
	
	private OneTextTitleBar titleBar;
	@Override
	protected void setContentView() {
		setContentView(R.layout.index_order_refund_activity);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.index_fragment_refund_refuse);
		// titleBar already exists here because createTitleBar assigned it, and the text button it
		// holds is the submit action handled in onClick.
		titleBar.setText(R.string.index_fragment_commit);
		clientUtilsRefundOrder = new AsyncHttpClientUtils(this, this, false, null);
		Intent intent = getIntent();
		if (intent != null) {
			orderNo = intent.getStringExtra("orderNo");
			commodityOrderId = intent.getStringExtra("commodityOrderId");
			// Without an Intent, the order ids stay null and drawbackType stays 0, and they are
			// sent that way.
			drawbackType = intent.getIntExtra("drawbackType", 0);
		}
		// Registering here and unregistering in onDestroy keeps refreshUI firing only while this
		// activity is alive.
		RefreshEditGoodUISubject.getInstance().registObserver(this);
		imagePathList = new ArrayList<Path>();
		showGridViewImage(imagePathList);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshEditGoodUISubject.getInstance().unregistObserver(this);
	}
	
	/**
	 * Rebuilds the adapter from scratch, so callers must call it after every change to the list.
	 */
	private void showGridViewImage(List<Path> bottomPathList) {
		// one extra cell for the upload button
		int size = 1;
		if (bottomPathList != null && bottomPathList.size() > 0) {
			size = bottomPathList.size() + 1;
		}
		
		// Rounds up to whole rows: 5 cells with COLUMN 4 gives 5 % 4 = 1, so 5 / 4 + 1 = 2 rows.
		int row = size % COLUMN == 0 ? (size / COLUMN) : (size / COLUMN + 1);

		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		float density = getResources().getDisplayMetrics().density;
		// Each row is 70dp converted to pixels; at density 2.0, two rows give 2 * (140 + 0.5) =
		// 281 px.
		params.height = (int) (row * (70 * density + 0.5f));
		myGridViewAdapter = new MyGridViewAdapter(this, size);
		mGridView.setAdapter(myGridViewAdapter);
	}


	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_right_layout_text://提交退货拒绝原因
			// Only a blank or whitespace-only reason is rejected; the reason is then sent as
			// typed, without trimming.
			if (!refundReasonEdt.getText().toString().trim().isEmpty()) {
				StringBuilder builder = new StringBuilder();
				// Joins each Path's string form with commas, for example "a,b,c" for three images
				// and an empty string for none.
				if (imagePathList.size() > 0) {
					builder.append(imagePathList.get(0));
					for(int i = 1 ; i < imagePathList.size(); i++) {
						builder.append(",");
						builder.append(imagePathList.get(i));
					}
				}
				refundOrder(refundReasonEdt.getText().toString(),builder.toString());
			} else {
				ToolUtil.showShortToast(this, getResources().getString(R.string.index_fragment_please_enter_refuse_reason));
			}
			break;
		default:
			break;
		}
	}
	
	public void refundOrder(String refuseReason , String refuseCertificate) {
		// The reply arrives asynchronously in onPlatformExecuted under the SAVE_SELLER_REFUND tag.
		clientUtilsRefundOrder.httpPost(SAVE_SELLER_REFUND, "/mms/servlet/saveSellerRefund", 
				new SaveSellerRefund(2,drawbackType, commodityOrderId, orderNo, refuseReason, refuseCertificate));
	}
	
	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (type.equals(SAVE_SELLER_REFUND)) {
			if (isSuccess) {
				// The other screens may not exist, so each static instance is null-checked before
				// its flag is set; a failed reply sets nothing and keeps this screen open.
				if (OrderListActivity.getInstance() != null) {
					OrderListActivity.getInstance().isEditSuccess = true;
				}
				if (OrderDetailActivity.getInstance() != null) {
					OrderDetailActivity.getInstance().isEditSuccess = true;
				}
				finish();
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {
	}

	@Override
	public void onPlatformException(String type,Exception e) {
	}
	
	/**
	 * Holds one cell per picked image plus a final upload cell, so getCount is always at least 1.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private int totalSize;
		
		public MyGridViewAdapter(Context context , int size) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every position, because each cell's listeners capture
			// that position's own Path and views.
			View view = inflater.inflate(R.layout.girdview_item_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image_id);
			final ImageView ivDeleteImage = (ImageView) view.findViewById(R.id.delete_image_btn_id);
			final RelativeLayout deleteImageBgLayout = (RelativeLayout) view.findViewById(R.id.image_layout_id);
			// the last cell opens the image picker
			if (position == totalSize - 1) {
				imageView.setImageResource(R.drawable.default_upload_icon);
				deleteImageBgLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(OrderRefuseRefundActivity.this, AddGoodImageActivity.class);
						intent.putExtra("ImageType", "refuse_refund_image");
						startActivity(intent);
					}
				});
			} else {
				final Path pathBean = imagePathList.get(position);
				String picUrl = pathBean.getPhoto();
				PhotoUtils.showImage(imageView, picUrl, R.drawable.e_watermark);
			
				// A long press only reveals the delete button; nothing is removed until that
				// button is tapped.
				deleteImageBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ivDeleteImage.setVisibility(View.VISIBLE);
                        deleteImageBgLayout.setBackgroundResource(R.drawable.good_up_image_selected);
                        return true;
                    }
                });
                ivDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Removes by object rather than by index, then rebuilds the grid so the
                    	// cell count and height shrink.
                    	imagePathList.remove(pathBean);
                    	showGridViewImage(imagePathList);
                    }
                });
                
                deleteImageBgLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showBigImageDialog(imageView);
					}
				});
			}
			return view;
		}
	}
	
	/**
	 * Shows the bitmap already loaded into the tapped cell in a zoom dialog that closes on a tap.
	 */
	private void showBigImageDialog(ImageView mImageView) {
		final Dialog dialog = new MyZoomBigImageDialog(this,R.style.MyDialogStyleBottom);//dialog样式
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);//dialog的位置
		dialog.setCancelable(true);
		final ImageView mZoomBigImage = (ImageView) dialog.findViewById(R.id.index_logo_id);
		
		mImageView.buildDrawingCache();  
		// Expects the cell's drawable to be a BitmapDrawable, as set by PhotoUtils.showImage.
		Bitmap bitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
		
		mZoomBigImage.setImageBitmap(bitmap);
		mZoomBigImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void refreshUI(ArrayList<Path> pathList, String type) {
		// Only replies tagged "refuse_refund_image", the extra this activity passes to
		// AddGoodImageActivity, are taken.
		if (type.equals("refuse_refund_image")) {
			for (int i =0; i < pathList.size(); i++) {
				Path pathbean = pathList.get(i);
				// New images are copied into fresh Path objects holding only the photo and
				// thumbnail, and appended after any existing ones.
				Path path = new Path();
				path.setPhoto(pathbean.getPhoto());
				path.setThumPhoto(pathbean.getThumPhoto());
				imagePathList.add(path);
			}
			showGridViewImage(imagePathList);
		}
	}
}
