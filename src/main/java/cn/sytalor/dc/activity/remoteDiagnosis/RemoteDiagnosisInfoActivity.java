/*
 * Shows the details of one remote-diagnosis service log. It reads `serviceLogId` and the problem
 * text from the launching Intent, posts a request, and in the `onPlatformExecuted` callback fills
 * in the apply time, the advice text and a picture grid. The response's content entries are sorted
 * by type: type 1 text is appended to `buffer`, and each type 2 "thumbnail;original" pair is split
 * across two parallel lists. The thumbnails feed `PicItemAdapter`, and tapping a cell opens the
 * originals in the photo browser at the same index, so both lists must stay index-aligned.
 */
package cn.sytalor.dc.activity.remoteDiagnosis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.AbsMoreDataAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.photo.brower.BrowserPhotoActivity;
import cn.sytalor.dc.platform.GetYczdServiceLogInfo;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class RemoteDiagnosisInfoActivity extends BaseActivity implements
		PlatformExecuteListener {
	@InjectView(R.id.content_text_id)
	TextView tvContentText;
	@InjectView(R.id.apply_time_text_id)
	TextView tvApplyTimeText;
	@InjectView(R.id.detail_view_pic_list)
	private GridView vPatientPics;
	@InjectView(R.id.addvice_content_text_id)
	private TextView addviceContentText;
	/**
	 * Used both as the request key given to `httpPost` and as the value matched in
	 * `onPlatformExecuted`; if only one of them changes, the response is ignored.
	 */
	private final String GET_YCZD_SERVICELOG_INFO = "GetYczdServiceLogInfo";
	private String serviceLogId;
	/** 内容 */
	private StringBuffer buffer;

	/** 图片集合adapter */
	private PicItemAdapter mPicAdapter;
	/**
	 * Original image URLs, always added together with the matching entry of `mThumPicList`, so
	 * index i in both lists refers to the same picture.
	 */
	private ArrayList<String> mPicList = new ArrayList<String>();
	private ArrayList<String> mThumPicList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("详情");
		// The adapter is attached before the request, so the grid stays empty until a response
		// arrives.
		mPicAdapter = new PicItemAdapter(this);
		vPatientPics.setAdapter(mPicAdapter);
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is absent this stays null and is passed unchanged into the request body
			// built in `getYczdServiceInfo`.
			serviceLogId = intent.getStringExtra("serviceLogId");
			String problem = intent.getStringExtra("problem");
			tvContentText.setText(problem);
		}
		// Runs on every `onCreate`, so a recreated activity requests the data again.
		getYczdServiceInfo();
	}

	/**
	 * The result comes back through `onPlatformExecuted`, because this activity is passed as the
	 * listener.
	 */
	public void getYczdServiceInfo() {
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this,
				false, null);
		clientUtils.httpPost(GET_YCZD_SERVICELOG_INFO,
				"/hrs/servlet/getYczdServiceLogInfo",
				new GetYczdServiceLogInfo(serviceLogId));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.remote_diagnosis_info_layout);
	}

	/**
	 * 打开文件
	 * 
	 * @param url
	 */
	private void openFile(Uri url) {
		Intent intent = new Intent();
		// `FLAG_ACTIVITY_NEW_TASK` lets the viewer start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);
		// The type is fixed, so the URI is offered to plain-text viewers whatever its actual
		// extension.
		String type = "text/plain";
		intent.setDataAndType(url, type);
		startActivity(intent);
	}

	/**
	 * `position` is the thumbnail's grid index, and it is valid for `mPicList` only because both
	 * lists are filled in pairs.
	 */
	private void showOrigImage(int position) {
		// 显示大图
		BrowserPhotoActivity.browserMultiPhotos(this, position, mPicList);
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String requestId,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (requestId.equals(GET_YCZD_SERVICELOG_INFO)) {
			if (isSuccess) {
				// Gson parse; a null result skips all UI updates.
				GetYczdServiceLogInfo.GetYczdServiceLogInfoResponse rsp = (GetYczdServiceLogInfo.GetYczdServiceLogInfoResponse) GsonUtil.json2bean(result,
						GetYczdServiceLogInfo.GetYczdServiceLogInfoResponse.class);
				if (rsp != null) {
					GetYczdServiceLogInfo.GetYczdServiceLogInfoBean bean = rsp.getObj();
					
					String time = bean.getApplyTime();
					String zdjy = bean.getZdjy();
					if (!TextUtils.isEmpty(zdjy)) {
						addviceContentText.setText(zdjy);
					}
					// `apply_time_tip` is a format string that takes the time as its argument; an
					// empty time leaves the existing text in place.
					if (!TextUtils.isEmpty(time)) {
						tvApplyTimeText.setText(getResources().getString(
								R.string.apply_time_tip, time));
					}
				
					List<GetYczdServiceLogInfo.LogInfoBean> contents = bean.getContents();
				
					 // A new buffer and cleared lists on each response keep a repeated response
					 // from duplicating pictures or breaking the pairing.
					 buffer = new StringBuffer();
					if (mPicList.size()>0) {
						mPicList.clear();
					}
					if (mThumPicList.size()>0) {
						mThumPicList.clear();
					}
					showData(contents);
				}
		}
	}
}

	/**
	 * 判断请求的内容给内容赋值
	 * 
	 * @param contents
	 */
	private void showData(List<GetYczdServiceLogInfo.LogInfoBean> contents) {
		// Type 1 text is appended and type 2 is parsed as a picture pair; any other type is
		// ignored.
		for (int i = 0; i < contents.size(); i++) {
			int type = contents.get(i).getType();
			String content = contents.get(i).getContent();
			switch (type) {
			case 1:
				if (!TextUtils.isEmpty(content)) {
					buffer.append(content);
				}
				break;
			case 2:
				// 内容格式为 缩略图;原图
				if (!TextUtils.isEmpty(content)) {
					// For example, "a.jpg;b.jpg" gives thumbnail a.jpg and original b.jpg. "a.jpg"
					// alone, or "a.jpg;" (whose trailing empty part `split` drops), has length 1
					// and is skipped. ";b.jpg" is skipped because `arr[0]` is empty, and any parts
					// after the second are ignored.
					String[] arr = content.split(";");
					if (arr.length > 1 && !TextUtils.isEmpty(arr[0]) && !TextUtils.isEmpty(arr[1])) {
						mThumPicList.add(arr[0]);
						mPicList.add(arr[1]);
					}
					
				}

				break;

			default:
				break;
			}

		}
		// Hands the thumbnails to the grid after the loop, even when none were found.
		mPicAdapter.setNewDatas(mThumPicList);
	}

	@Override
	public void onPlatformFinishAll(String requestId) {
	}

	@Override
	public void onPlatformException(String p1, Exception e) {
	}

	/**
	 * 图片集合adapter
	 */
	class PicItemAdapter extends AbsMoreDataAdapter<String> {

		public PicItemAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutRes(int type) {
			return R.layout.item_free_ask_pic;
		}

		@Override
		protected Object createReuseViewTag(int type, View convertView) {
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
			// The add-button cell of the shared item layout is hidden, so each cell only displays
			// an image.
			vh.vAdd.setVisibility(View.GONE);
			vh.vAdd.setOnClickListener(null);
			vh.vImg.setVisibility(View.VISIBLE);
			// The listener captures the bind-time position; rebinding a reused view replaces it.
			vh.vImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrigImage(position);
				}
			});
			// The item is a thumbnail URL from `mThumPicList`.
			PhotoUtils.showImage(vh.vImg, (String) getItem(position));
		}

		class ViewHolder {
			ImageView vImg;
			ImageView vAdd;
		}
	}

	/**
	 * 文本文件集合adapter
	 */
	class TxtItemAdapter extends AbsMoreDataAdapter<String> {

		public TxtItemAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutRes(int type) {
			return R.layout.item_free_ask_pic;
		}

		@Override
		protected Object createReuseViewTag(int type, View convertView) {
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
					// Reads the URL stored as the tag below. The tag is set during the same bind,
					// before any click can occur.
					String url = (String) v.getTag();
					Uri uri = Uri.parse(url);
					openFile(uri);
				}
			});
			// Every cell shows the same icon; the file URL is carried only in the tag.
			vh.vImg.setImageResource(R.drawable.text_image_icon);
			String txtUrl = (String)getItem(position);
			vh.vImg.setTag(txtUrl);
			Log.i("kkk", txtUrl+"....");
		}

		class ViewHolder {
			ImageView vImg;
			ImageView vAdd;
		}
	}

}
