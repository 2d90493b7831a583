/*
 * Lets the user pick up to a given number of JPEG or PNG images from the device media store, or
 * take one new photo, and returns the result to the caller as a list of Image. On create, a
 * background task queries the media store newest first. It fills an "all images" folder that
 * starts with a camera placeholder, plus one folder per parent directory sorted by name, and then
 * binds the current folder to the grid. Grid taps come back through the ImageAction callbacks,
 * which update mChoosedImages and the counters, while the folder panel switches mCurFolderIndex.
 * mAllFolder and mChoosedImages are created by the query task, so code that uses them depends on
 * that task having run.
 */
package cn.sytalor.dc.photo.chooser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.photo.brower.BrowserPhotoActivity;
import cn.sytalor.dc.photo.chooser.action.ImageAction;
import cn.sytalor.dc.photo.chooser.adapter.FolderListAdapter;
import cn.sytalor.dc.photo.chooser.adapter.ImageGridAdapter;
import cn.sytalor.dc.photo.chooser.bean.Folder;
import cn.sytalor.dc.photo.chooser.bean.Image;
import cn.sytalor.dc.util.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ChooseImageActivity extends RoboActivity implements ImageAction {

	/**
	 * Request code for the camera capture; onActivityResult acts only on this code.
	 */
	private static final int REQ_CHOOSE_IMAGE_CAMERA = 199;
	public static final int REQ_CHOOSE_IMAGE = 99; //选择图片主动请求返回码
	/**
	 * Custom result code rather than RESULT_OK; callers must compare against this value.
	 */
	public static final int RESULT_CHOOSE_SUCCESS = 88; //选择成功后的返回码
	public static final String KEY_MAX_CHOOSE = "max_choose";//最大选择图片数量
	public static final String KEY_CHOOSED_IMAGES = "images_choosed";
	/**
	 * Saves the camera target path across recreation, so a capture that finishes after the
	 * activity is rebuilt still finds its file.
	 */
	private static final String KEY_CAMERA_FILE = "camera_file";
	@InjectView(R.id.choose_image_filter_preview)
	private TextView vPreview;
	@InjectView(R.id.choose_image_filter_check)
	private TextView vUnChooseAll;
	@InjectView(R.id.choose_image_filter_folder)
	private TextView vFolder;
	@InjectView(R.id.choose_image_filter_folder_list)
	private ViewStub vFolderStub; //右侧文件夹列表
	@InjectView(R.id.choose_image_title_back)
	private TextView vBack;
	@InjectView(R.id.choose_image_title_complete)
	private TextView vComplete;
	@InjectView(R.id.choose_image_grid)
	private GridView vImgGrid;
	private ListView vFolderList;
	private View vFolderListPanel;

	/**
	 * The two placeholders are bound in order to IMG_TYPE.
	 */
	private static final String QUERY_WHERE = "mime_type IN (?,?)";
	/**
	 * Only the file path is read, so the cursor's column 0 is the path.
	 */
	private static final String[] IMG_COLUMNS = { MediaStore.Images.Media.DATA };
	private static final String[] IMG_TYPE = new String[] { "image/jpeg", "image/png" };

	private int mMaxChoose; //最大选择图片数量

	private ImageGridAdapter mImgAdapter;
	private FolderListAdapter mFolderAdapter;

	private File mCameraFile;//拍照后存储的文件
	private ArrayList<Image> mChoosedImages;
	private ArrayList<Folder> mAllFolder;
	/**
	 * Index into mAllFolder; 0 is the all-images folder.
	 */
	private int mCurFolderIndex = 0;
	/**
	 * Kept so onDestroy can cancel the task and dismiss its dialog.
	 */
	private QueryImgTask mQueryTask;

	/**
	 * Starts the chooser with REQ_CHOOSE_IMAGE; on success the caller receives
	 * RESULT_CHOOSE_SUCCESS with the list under KEY_CHOOSED_IMAGES.
	 */
	public static void chooseImage(Activity activity, int maxchoose) {
		Intent intent = new Intent();
		intent.putExtra(KEY_MAX_CHOOSE, maxchoose);
		intent.setClass(activity, ChooseImageActivity.class);
		activity.startActivityForResult(intent, REQ_CHOOSE_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_chooser);
		// Defaults to a single image when the caller gives no limit.
		mMaxChoose = getIntent().getIntExtra(KEY_MAX_CHOOSE, 1);
		if (savedInstanceState != null && savedInstanceState.getString(KEY_CAMERA_FILE) != null)
			mCameraFile = new File(savedInstanceState.getString(KEY_CAMERA_FILE));
		initViews();
		mQueryTask = new QueryImgTask();
		mQueryTask.execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCameraFile != null)
			outState.putString(KEY_CAMERA_FILE, mCameraFile.getAbsolutePath());
	}

	private void initViews() {
		mImgAdapter = new ImageGridAdapter(this);
		vImgGrid.setAdapter(mImgAdapter);

		// 预览以选择
		vPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				previewImages(0, mChoosedImages);
			}
		});
		// 取消选择
		vUnChooseAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// refreshChoosedInfo sets this selected state only while at least one image is
				// chosen, so the click does nothing on an empty selection.
				if (vUnChooseAll.isSelected()) {
					// 取消已经选择的所有图片，列表也要执行刷新
					for (Image image : mChoosedImages) {
						image.setImgChecked(false);
					}
					// Each image is unchecked before the list is cleared, and the adapter refresh
					// redraws the check marks.
					mChoosedImages.clear();
					refreshChoosedInfo();
					mImgAdapter.notifyDataSetChanged();
				}
			}
		});

		vBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				completeChooseMession(false);
			}
		});

		mFolderAdapter = new FolderListAdapter(this);
		vFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFolderPop();
			}
		});

		// 列表支持滚动时停止
		PhotoUtils.wrapPauseOnScroll(vImgGrid, null);
	}

	/**
	 * Sizes the containers from the cursor count. For example, 50 images give the all-images
	 * folder a capacity of 51 (one slot for the camera entry) and the folder list a capacity of
	 * 50/10+1 = 6. The Image with a null path is the camera entry, which previewImages skips.
	 */
	private void initImageContainer(int count) {
		// 初始化文件夹集合和选择的照片集合
		Folder allfolder = new Folder("所有图片", null);
		// 增加一个选择相机的位置
		allfolder.checkImagesSize(count + 1);
		allfolder.addImage(new Image(1, null));

		mAllFolder = new ArrayList<Folder>(count / 10 + 1);
		mAllFolder.add(allfolder);

		mChoosedImages = new ArrayList<Image>(mMaxChoose);
	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets a running query finish but replaces onPostExecute with onCancelled,
		// so the dialog it showed is dismissed here.
		if (mQueryTask != null) {
			mQueryTask.cancel(false);
			if (mQueryTask.mDialog != null && mQueryTask.mDialog.isShowing())
				mQueryTask.mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean chooseItem(int index) {
		Image pressimg = getCurImages().get(index);

		if (mChoosedImages.indexOf(pressimg) != -1) {
			// 已经在选择列表中，取消选择
			mChoosedImages.remove(pressimg);
			pressimg.setImgChecked(false);
		} else if (mChoosedImages.size() < mMaxChoose) {
			// 选择未超出最大范围
			mChoosedImages.add(pressimg);
			pressimg.setImgChecked(true);
		}

		refreshChoosedInfo();

		return pressimg.isImgChecked();
	}

	/**
	 * Only the all-images folder begins with the camera placeholder; per-directory folders hold
	 * real images only.
	 */
	private ArrayList<Image> getCurImages() {
		return mAllFolder.get(mCurFolderIndex).getImages();
	}

	@Override
	public void previewItem(int index) {
		ArrayList<Image> imgs = getCurImages();
		previewImages(index, imgs);
	}

	/**
	 * Builds file URLs without placeholder entries and shifts the index to match. For example,
	 * with [camera, A, B, C] and index 2, the camera entry lowers the index to 1, the URLs are [A,
	 * B, C], and 1 points at B. An empty list opens nothing.
	 */
	private void previewImages(int index, List<Image> imgs) {
		// 过滤拍照条目，并相应调整当前条目的索引
		int size = imgs.size();
		if (size > 0) {
			ArrayList<String> urls = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				Image img = imgs.get(i);
				if (img.getImgPath() == null) { // 排除拍照按钮
					if (index > 0)
						index--;
					continue;
				}
				urls.add("file://" + imgs.get(i).getImgPath());
			}
			BrowserPhotoActivity.browserMultiPhotos(this, index, urls);
		}
	}

	@Override
	public void takePhoto() {
		// The file is created once and reused, so repeated captures write to the same file.
		if (mCameraFile == null)
			mCameraFile = FileCache.getInstance().GenerateImageFile(null);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the image to this file, so the returned data Intent
		// is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, REQ_CHOOSE_IMAGE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture leaves the chooser open.
		if (requestCode == REQ_CHOOSE_IMAGE_CAMERA && resultCode == RESULT_OK) {
			completeChooseMession(true);
		}
	}

	/**
	 * 完成选择
	 * @param cameraok 是否是拍照完成的，true表示添加拍照后的那个文件，false表示添加已经选择的图片
	 */
	private void completeChooseMession(boolean cameraok) {
		// mChoosedImages is null until the query task has built the containers.
		int size = mChoosedImages == null ? 0 : mChoosedImages.size();
		// && binds tighter than ||: the method proceeds if anything is chosen or if the camera
		// file exists.
		if (size > 0 || mCameraFile != null && mCameraFile.exists()) {
			ArrayList<Image> imgs = new ArrayList<Image>();
			if (!cameraok) {
				imgs.addAll(mChoosedImages);
			} else {
				// A camera result returns only the new photo; the grid selection is not included.
				imgs.add(new Image(1,mCameraFile.getAbsolutePath()));
			}

			Intent intent = new Intent();
			intent.putExtra(KEY_CHOOSED_IMAGES, imgs);
			setResult(RESULT_CHOOSE_SUCCESS,intent);
			finish();
		}
	}

	/**
	 * Runs after the query and after each folder switch. It rebinds the grid to the current
	 * folder, scrolls to the top, marks that folder checked and updates the folder list and label.
	 */
	private void refreshUIData() {
		mImgAdapter.setDatas(getCurImages());
		vImgGrid.smoothScrollToPosition(0);

		Folder folder = mAllFolder.get(mCurFolderIndex);
		folder.setChecked(true);

		mFolderAdapter.setDatas(mAllFolder);
		vFolder.setText(folder.getFolderName());
	}

	/**
	 * 刷新图片选择信息
	 */
	private void refreshChoosedInfo() {
		// For example, 2 chosen with a limit of 9 shows "预览(2)" and "完成(2/9)".
		vPreview.setText(mChoosedImages.size() == 0 ? "预览" : "预览(" + mChoosedImages.size() + ")");
		vComplete.setText(mChoosedImages.size() == 0 ? "完成" : "完成(" + mChoosedImages.size() + "/" + mMaxChoose + ")");
		vUnChooseAll.setSelected(mChoosedImages.size() > 0);
	}

	/**
	 * The stub is inflated only on the first call; later calls just toggle the panel's visibility.
	 */
	private void showFolderPop() {
		// 初始化文件夹列表
		if (vFolderListPanel == null) {
			vFolderListPanel = vFolderStub.inflate();
			vFolderList = (ListView) vFolderListPanel.findViewById(R.id.pop_chooseimg_folder_list);
			vFolderList.setAdapter(mFolderAdapter);
			vFolderList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 当前文件夹设置为未选中
					mAllFolder.get(mCurFolderIndex).setChecked(false);

					// 设置新文件夹的状态
					mCurFolderIndex = position;
					// The previous folder was unchecked just above, and refreshUIData checks the
					// new one, so only one folder shows as checked.
					refreshUIData();

					vFolderListPanel.setVisibility(View.GONE);
				}
			});
			PhotoUtils.wrapPauseOnScroll(vFolderList, null);
		}

		if (vFolderListPanel.getVisibility() == View.VISIBLE) {
			vFolderListPanel.setVisibility(View.GONE);
		} else {
			vFolderListPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the media query off the main thread, showing the dialog before it starts and refreshing
	 * the UI on the main thread when it ends.
	 */
	class QueryImgTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {

			mDialog = new ProgressDialog(ChooseImageActivity.this);
			// Not cancelable, so the dialog blocks the screen until mAllFolder has been built.
			mDialog.setCancelable(false);
			mDialog.setMessage("正在加载...");
			mDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			long time = System.currentTimeMillis();
			Log.i("qh", "图片查询");

			// 查询所有图片资源
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = getContentResolver();
			Cursor c = cr.query(uri, IMG_COLUMNS, QUERY_WHERE, IMG_TYPE, "datetaken DESC");

			// A null cursor still yields an all-images folder holding only the camera entry.
			if (c != null) {

				// 预先初始化相关的文件夹，同时记录
				initImageContainer(c.getCount());

				if (c.moveToFirst()) {
					ArrayList<Folder> tempFolders = new ArrayList<Folder>();

					do {
						String path = c.getString(0);

						Image tempImage = new Image(0,path);
						File tempFile = new File(path).getParentFile();
						Folder tempFolder = new Folder(tempFile.getName(), tempFile.getAbsolutePath());
						// Looks up an existing folder for this directory by Folder equality, a
						// linear search for each image.
						int tempIndex = tempFolders.indexOf(tempFolder);

						// 所有图片中直接就添加，不用去重
						mAllFolder.get(0).addImage(tempImage);

						if (tempIndex == -1) {
							tempFolder.addImage(tempImage);
							tempFolders.add(tempFolder);
						} else {
							Folder tempFolder1 = tempFolders.get(tempIndex);
							tempFolder1.addImage(tempImage);
						}

					} while (c.moveToNext());

					// Sorted by name and appended after index 0, so the all-images folder stays
					// first.
					Collections.sort(tempFolders, new Comparator<Folder>() {
						@Override
						public int compare(Folder lhs, Folder rhs) {

							return lhs.getFolderName().compareTo(rhs.getFolderName());
						}
					});

					mAllFolder.addAll(tempFolders);
				}
				c.close();
			} else {
				initImageContainer(0);
			}

			Log.i("qh", "所有文件夹的图片数量: " + mAllFolder.get(0).getImages().size());
			Log.i("qh", "图片文件夹数量: " + mAllFolder.size());
			Log.i("qh", "图片查询耗时: " + (System.currentTimeMillis() - time));

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// Runs on the main thread after the containers are built.
			refreshUIData();
		}
	}
}
