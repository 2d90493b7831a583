/*
 * Plays back a recorded ECG as pages, one stored file per page, drawing each page through the
 * thumbnail, wave line and grid views and showing its time, gain, average heart rate and analysis
 * text. onCreate reads the directory and the URL list from the intent. If the directory already
 * exists, its files are read at once; otherwise EcgDownloadTask fetches each comma-separated URL
 * into it, and onPostExecute loads page 1. currentPage is 1-based and indexes files, and totalPage
 * is the file count. Play, pause and end-of-page events arrive as messages on the public handler,
 * which moves through the pages until the last one ends and then shows the result text.
 */
package cn.sytalor.dc.activity.health;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.smartmedical.util.ecg.BackGround;
import cn.sytalor.smartmedical.util.ecg.DrawWave;
import cn.sytalor.smartmedical.util.ecg.EcgFileUtil;
import cn.sytalor.smartmedical.util.ecg.MyECGFile;
import cn.sytalor.smartmedical.util.ecg.Thumbnail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import roboguice.inject.InjectView;

public class ECGDataPlayActivity extends BaseActivity {
	private static final String TAG = "ECGDataPlayActivity";
	private int totalPage = 0;
	private int currentPage = 1;
	/**
	 * Zero-based index picked in the page dialog; it is reset to the current page each time the
	 * dialog opens, so a cancelled choice is not carried over.
	 */
	private int clickPosition = 0;
	/**
	 * Set once the last page has ended; after that, pausing through the handler no longer shows
	 * the paused label, and picking a page leaves the play button state alone.
	 */
	private boolean isPlayFinished = false;
	private String ecgDir;
	private String httpUrl;
	private EcgFileUtil fileUtil;
	/**
	 * Page labels for the selection dialog, one per file, built only after the file list is known.
	 */
	private String[] mItems;
	private File[] files;
	/**
	 * Message codes the handler accepts in msg.what.
	 */
	public static final int ECG_PLAY = 1;
	public static final int ECG_PAUSE = 2;
	public static final int ECG_STOP = 3;
	@InjectView(R.id.ecg_select_btn)
	TextView ecgSelectBtn;
	// 显示小波形
	@InjectView(R.id.wave_thumbnail_view)
	Thumbnail waveThumbnailView;
	// 显示滚动波形
	@InjectView(R.id.wave_line_view)
	public DrawWave waveLineView;
	// 画背景网格
	@InjectView(R.id.wave_back_view)
	BackGround waveBackView;
	@InjectView(R.id.ecg_status)
	TextView ecgStatus;
	@InjectView(R.id.ecg_play_control)
	TextView playControl;
	// 增益
	@InjectView(R.id.ecg_gain)
	TextView ecgGain;
	// 时间
	@InjectView(R.id.ecg_time)
	TextView ecgTime;
	// 平均心率
	@InjectView(R.id.ecg_average_hr)
	TextView averageHR;
	// 平滑标识
	@InjectView(R.id.ecg_smooth)
	ImageView ecgSmooth;
	// 分析结果
	@InjectView(R.id.ecg_analysis_results)
	public TextView analysisResults;

	/**
	 * Handles playback events sent by other code, which can reach this handler through
	 * getInstance. A selected playControl means paused, so PLAY and PAUSE act only when the state
	 * actually changes.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ECG_PLAY:
				if (playControl.isSelected()) {
					playControl.setSelected(false);
					waveThumbnailView.play();
					ecgStatus.setVisibility(View.GONE);
				}
				break;

			case ECG_PAUSE:
				if (!playControl.isSelected()) {
					playControl.setSelected(true);
					waveThumbnailView.pause();
					if (!isPlayFinished) {
						ecgStatus.setVisibility(View.VISIBLE);
					}
				}
				break;
			// End of a page: load the next one, or after the last page hide the play controls and
			// show the result text.
			case ECG_STOP:
				if (currentPage < totalPage) {
					currentPage++;
					readEcgFile(currentPage);
				} else {
					playControl.setVisibility(View.GONE);
					ecgStatus.setVisibility(View.GONE);
					analysisResults.setVisibility(View.VISIBLE);
					isPlayFinished = true;
				}
				break;

			default:
				break;
			}
		}

	};
	private ProgressDialog downDialog;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	private static ECGDataPlayActivity instance;
	public static ECGDataPlayActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_health_ecg_play);
	}
	@Override
	protected DoctorTitleBar createTitleBar() {
		return null;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		// 保持唤醒开屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ecgSelectBtn.setOnClickListener(this);
		playControl.setOnClickListener(this);
		fileUtil = new EcgFileUtil(this);
		ecgDir = getIntent().getStringExtra("ecgDir");
		httpUrl = getIntent().getStringExtra("httpUrl");
		initProgressDialog();
		// With either extra missing, nothing is loaded and the screen stays empty.
		if (ecgDir != null && httpUrl != null) {
			// The download runs only when isExists reports the directory missing; an existing
			// directory is read as it is, without fetching again.
			if (fileUtil.isExists(ecgDir)) {

				files = fileUtil.listAllFiles(ecgDir);
				totalPage = files.length;
				// readEcgFile calls finish() when page 1 can't be read, for example with an empty
				// directory (totalPage 0, so currentPage 1 > 0); the labels below are still built
				// because finish() does not return early.
				readEcgFile(currentPage);

				mItems = new String[totalPage];
				for (int i = 0; i < mItems.length; i++) {
					mItems[i] = "第" + (i + 1) + "页";
				}

			} else {
				fileUtil.createDir(ecgDir);
				new EcgDownloadTask().execute();
			}
		}
	}
	private void initProgressDialog() {
		downDialog = new ProgressDialog(this);
	}
	/**
	 * Shows page currentPage (1-based) out of totalPage; with 3 files, page 3 reads files[2]. A
	 * page beyond totalPage, or a file that reads as null, shows a toast and closes the activity.
	 */
	public void readEcgFile(int currentPage) {
		analysisResults.setVisibility(View.GONE);
		waveThumbnailView.setVisibility(View.VISIBLE);
		playControl.setVisibility(View.VISIBLE);
		ecgSelectBtn.setVisibility(View.VISIBLE);
		ecgSelectBtn.setText(currentPage + "/" + totalPage);
		MyECGFile ecgFile = currentPage <= totalPage ? (MyECGFile) fileUtil.readEcgObject(ecgDir + File.separator
				+ files[currentPage - 1].getName()) : null;
		if (ecgFile != null) {
			waveThumbnailView.setDrawData(ecgFile);
			ecgTime.setText(ecgFile.getTime());
			ecgGain.setText("X" + ecgFile.getnGain());
			averageHR.setText("HR=" + ecgFile.getnAverageHR());
			// With several pages the result view only holds a fixed end-of-playback text; a single
			// page shows the text derived from its nAnalysis value.
			if (totalPage > 1) {
				analysisResults.setText("播放结束");
			} else {
				analysisResults.setText(MyECGFile.analysisResults(ecgFile.getnAnalysis()));
			}
			if (ecgFile.getnSmoothingMode() == 0x80) {
				ecgSmooth.setVisibility(View.VISIBLE);
			} else {
				ecgSmooth.setVisibility(View.GONE);
			}
		} else {
			ToolUtil.showShortToast(this, "数据为空！");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ecg_select_btn:
			if (totalPage > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("页数选择");
				// Starts from the current page, so closing the dialog without a pick keeps the
				// same page.
				clickPosition = currentPage - 1;
				builder.setSingleChoiceItems(mItems, currentPage - 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								clickPosition = whichButton;
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The choice takes effect only on OK; after the new page loads,
								// the controls show it as playing unless the last page had already
								// finished.
								currentPage = clickPosition + 1;
								waveLineView.cleanWaveData();
								readEcgFile(currentPage);
								if (!isPlayFinished) {
									playControl.setSelected(false);
									ecgStatus.setVisibility(View.GONE);
								}
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			break;
		case R.id.ecg_play_control:
			// Same toggle as the handler's PLAY and PAUSE cases, except that a pause from this
			// button always shows the paused label.
			if (playControl.isSelected()) {
				playControl.setSelected(false);
				waveThumbnailView.play();
				ecgStatus.setVisibility(View.GONE);
			} else {
				playControl.setSelected(true);
				waveThumbnailView.pause();
				ecgStatus.setVisibility(View.VISIBLE);
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Stops the thumbnail before closing; false is returned for every key, including back.
		case KeyEvent.KEYCODE_BACK:
			waveThumbnailView.destroy();
			finish();
			break;

		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Downloads each comma-separated URL in httpUrl into the ECG directory, naming files 0.ecg,
	 * 1.ecg and so on by position, then loads the files on the UI thread.
	 */
	class EcgDownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "开始下载");
			downDialog.setMessage("正在初始化数据");
			downDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			if (httpUrl != null) {
				String[] urls = httpUrl.split(",");
				for (int i = 0; i < urls.length; i++) {
					try {
						URL curl = new URL(urls[i]);
						HttpURLConnection conn = (HttpURLConnection) curl.openConnection();
						Log.d(TAG, "文件大小：" + conn.getContentLength());
						File file = new File(fileUtil.ecgPath + File.separator + ecgDir, i + ".ecg");
						Log.v(TAG, "filePath:" + file.getAbsolutePath());
						InputStream input = conn.getInputStream();
						OutputStream output = new FileOutputStream(file);
						try {
							// Copies in 4 KB chunks until read returns -1; a short read is only
							// logged.
							byte[] buffer = new byte[1024 * 4];
							int len = input.read(buffer);
							while (len != -1) {
								output.write(buffer, 0, len);
								len = input.read(buffer);
								if (len != buffer.length) {
									Log.d(TAG, "读取文件快大小：" + len);
								}
							}
							output.flush();
						} catch (Exception e) {
							e.printStackTrace();
							file.delete();
							result = "下载失败";
						} finally {
							try {
								output.close();
								input.close();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = "下载失败";
					}

				}
			} else {
				Log.v(TAG, "下载地址为空");
				downDialog.dismiss();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Log.d(TAG, progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v(TAG, "下载结束");
			downDialog.dismiss();
			if (result != null) {
				ToolUtil.showShortToast(ECGDataPlayActivity.this, result);
			}
			// The file list is reread whether or not downloads failed, so the pages are whichever
			// files arrived; if none did, readEcgFile closes the activity.
			files = fileUtil.listAllFiles(ecgDir);
			totalPage = files.length;
			readEcgFile(currentPage);

			mItems = new String[totalPage];
			for (int i = 0; i < mItems.length; i++) {
				mItems[i] = "第" + (i + 1) + "页";
			}
		}
	}

}
