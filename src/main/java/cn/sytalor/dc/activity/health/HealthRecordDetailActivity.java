/*
 * Displays one medical record. init reads id and type from the intent, and GetData posts them to
 * the record servlet. The callback parses the reply into one of two bean types chosen by type,
 * then signals the handler to run updateUI on the activity's thread. Type "3" fills the hospital
 * bean, whose diagnosis and numbered orders go into the diagnosis view; any other type fills the
 * user bean, whose first one or two attachments appear as thumbnails that open ImageViewerActivity
 * with the full attachment path when tapped. type must not change between the request and
 * updateUI, since both branch on it.
 */
package cn.sytalor.dc.activity.health;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.customerManagement.ImageViewerActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetUserBlInfo;
import cn.sytalor.dc.platform.bean.UserBlInfoFromHospitalBean;
import cn.sytalor.dc.platform.bean.UserBlInfoFromUserBean;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.xmpp.ImageDownloader;
import cn.sytalor.dc.xmpp.OnImageDownload;

import roboguice.inject.InjectView;

/**
 * 病历内容显示Activity
 * 
 */
public class HealthRecordDetailActivity extends BaseActivity {
	@InjectView(R.id.hospital_name)
	TextView hospitalNameTv;
	@InjectView(R.id.departments_name)
	TextView departmentsNameTv;
	@InjectView(R.id.date)
	TextView dateTv;
	@InjectView(R.id.diag_name_tv)
	TextView diagNameTv;
	@InjectView(R.id.doctor_name)
	TextView doctorNameTv;
	@InjectView(R.id.type_name)
	TextView typeNameTv;
	@InjectView(R.id.iv1)
	ImageView imageView1;
	@InjectView(R.id.iv2)
	ImageView imageView2;

	String id;
	String type;
	ImageDownloader imageDownloader;
	
	/**
	 * Only the bean matching type is ever assigned; the other one stays null.
	 */
	UserBlInfoFromHospitalBean userBlInfoFromHospitalBean = null;
	UserBlInfoFromUserBean userBlInfoFromUserBean = null;
	
	public static final int GET_DATA_SUCCEED = 0x1000;
	
	/**
	 * Created on the activity's thread, so updateUI, which touches views, runs there after the
	 * network callback posts GET_DATA_SUCCEED.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCEED:
				updateUI();
				break;
			}
		}
	};
	
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_health_record_detail);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("病历内容");
		init();
	}

	private void init() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		// When either extra is missing or empty, only a toast is shown: no click listeners are
		// attached and no request is made.
		if(TextUtils.isEmpty(id)||TextUtils.isEmpty(type)){
			String showText = "参数错误，请重试！";
			ToolUtil.showShortToast(getApplicationContext(), showText);
		}else{
			imageView1.setOnClickListener(imageViewOnClickListener);
			imageView2.setOnClickListener(imageViewOnClickListener);
			GetData();
		}
	}

	private void updateUI() {
		// Same test as in GetData, so this branch reads the bean that the callback filled.
		if(type.equals("3")){
			hospitalNameTv.setText(userBlInfoFromHospitalBean.getHospitalName());
			departmentsNameTv.setText("");
			String time = userBlInfoFromHospitalBean.getOperDate();
			// Keeps the text before the first space; for example, an operDate of "day time" shows
			// only "day". operDate must contain a space, because otherwise indexOf returns -1 and
			// substring(0, -1) throws.
			dateTv.setText(time.substring(0, time.indexOf(" ")));
			doctorNameTv.setText("");
			typeNameTv.setText(userBlInfoFromHospitalBean.getTypeName());

			loadHospitalRecord();
		} else {
			hospitalNameTv.setText(userBlInfoFromUserBean.getHospitalName());
			departmentsNameTv.setText("");
			final String time = userBlInfoFromUserBean.getOperDate();
			dateTv.setText(time.substring(0, time.indexOf(" ")));
			doctorNameTv.setText("");
			typeNameTv.setText(userBlInfoFromUserBean.getTypeName());

			diagNameTv.setText("诊断: " + userBlInfoFromUserBean.getDiagName());
			
			// Without attachments neither image view gets a keyed tag, so the click listener
			// ignores taps on them.
			if(userBlInfoFromUserBean.getAttachList()==null||userBlInfoFromUserBean.getAttachList().size()==0) return;
			// The keyed tag holds the Attach object that is read back on click, and the plain tag
			// holds the thumbnail URL that is also passed to loadImage.
			imageView1.setTag(R.drawable.ic_launcher, userBlInfoFromUserBean.getAttachList().get(0));
			imageView1.setTag(((UserBlInfoFromUserBean.Attach) userBlInfoFromUserBean.getAttachList().get(0)).getThumPath());
			loadImage(((UserBlInfoFromUserBean.Attach) userBlInfoFromUserBean.getAttachList().get(0)).getThumPath(), imageView1);
			
			// A second thumbnail is shown only when there are two or more attachments; attachments
			// beyond the second are not displayed.
			if(userBlInfoFromUserBean.getAttachList().size()>=2){
				imageView2.setTag(R.drawable.ic_launcher, userBlInfoFromUserBean.getAttachList().get(1));
				imageView2.setTag(((UserBlInfoFromUserBean.Attach) userBlInfoFromUserBean.getAttachList().get(1)).getThumPath());
				loadImage(((UserBlInfoFromUserBean.Attach) userBlInfoFromUserBean.getAttachList().get(1)).getThumPath(), imageView2);
			}
		}
	}
	
	/**
	 * 加载图片
	 * 
	 * @param thumb_url
	 * @param imageView
	 */
	private void loadImage(String thumb_url, ImageView imageView) {
		// One downloader is created on first use and reused for both thumbnails, with images
		// stored under the FileCache image directory.
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader();
		}
		imageDownloader.imageDownload(thumb_url, imageView,
				FileCache.getInstance().getImageDir().getAbsolutePath(), this,
				new OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap mBitmap, String c_url,
							ImageView mimageView) {
						// The bitmap is set only when both the view and the bitmap arrive
						// non-null; otherwise the view is left unchanged.
						if (mimageView != null && mBitmap != null) {
							mimageView.setImageBitmap(mBitmap);
						}
					}
				});
	}
	
	private View.OnClickListener imageViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views whose keyed tag was never set are ignored.
			if(v.getTag(R.drawable.ic_launcher) == null){
				return;
			}
			UserBlInfoFromUserBean.Attach path = (UserBlInfoFromUserBean.Attach) v.getTag(R.drawable.ic_launcher);
			Intent intent = new Intent(HealthRecordDetailActivity.this, ImageViewerActivity.class);
			// Passes the full attachment path, not the thumbnail path, to the viewer.
			intent.putExtra("url", path.getAttchPath());
			HealthRecordDetailActivity.this.startActivity(intent);
		}
	};
	
	
	private void loadHospitalRecord() {
		StringBuffer stringBuffer = new StringBuffer();
		// Trace with diagnosis D and orders A and B: the text becomes "诊断: D", then "医嘱: " with no
		// line break before it, then a newline, then "1、A " and "2、B " each ending in a newline.
		stringBuffer.append("诊断: " + userBlInfoFromHospitalBean.getDiagName());
		// getYzlist must not return null, and the doctor view, cleared in updateUI, is filled only
		// from the first order's doctor name.
		if (userBlInfoFromHospitalBean.getYzlist().size() > 0) {
			stringBuffer.append("医嘱: \n");
			for (int i = 0; i < userBlInfoFromHospitalBean.getYzlist().size(); i++) {
				if(i==0){
					doctorNameTv.setText(((UserBlInfoFromHospitalBean.YZ) userBlInfoFromHospitalBean.getYzlist().get(i)).getDocName());
				}
				// Numbering starts at 1 because i is zero-based.
				stringBuffer.append(String.format("%s、%s \n", (i + 1),
						((UserBlInfoFromHospitalBean.YZ) userBlInfoFromHospitalBean.getYzlist().get(i)).getItemName()));
			}
		}

		diagNameTv.setText(stringBuffer.toString());
	}
	
	private void GetData() {
		AsyncHttpClientUtils httpClientUtils = new AsyncHttpClientUtils(this, true);
		httpClientUtils.httpPost(null, "/hrs/servlet/getUserBlInfo", new GetUserBlInfo(id, type));
		httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean result, String msgObj, AsyncHttpClientUtils.PagingResult obj) {
				if (result) {
					if(type.equals("3")){
						// For type "3" the reply is parsed into the hospital response class,
						// otherwise into the user response class; isOk then decides between
						// storing the bean and showing the server's reason.
						GetUserBlInfo.GetUserBlInfoFromHospitalResponse rsp = (GetUserBlInfo.GetUserBlInfoFromHospitalResponse) GsonUtil.json2bean(msgObj, GetUserBlInfo.GetUserBlInfoFromHospitalResponse.class);
						if (rsp.isOk()) {
							userBlInfoFromHospitalBean = rsp.getObj();
							// updateUI runs through the handler rather than directly in this
							// callback.
							handler.sendEmptyMessage(GET_DATA_SUCCEED);
						} else {
							String showText = rsp.getReason();
							ToolUtil.showShortToast(getApplicationContext(), showText);
						}
					} else {
						GetUserBlInfo.GetUserBlInfoFromUserResponse rsp = (GetUserBlInfo.GetUserBlInfoFromUserResponse) GsonUtil.json2bean(msgObj, GetUserBlInfo.GetUserBlInfoFromUserResponse.class);
						if (rsp.isOk()) {
							userBlInfoFromUserBean = rsp.getObj();
							handler.sendEmptyMessage(GET_DATA_SUCCEED);
						} else {
							String showText = rsp.getReason();
							ToolUtil.showShortToast(getApplicationContext(), showText);
						}
					}
				}else{
					// Shown when the request itself failed, as opposed to a reply whose isOk is
					// false.
					String showText = "获取数据出错，请重试！";
					ToolUtil.showShortToast(getApplicationContext(), showText);
				}
			}
		});
	}
	
}
