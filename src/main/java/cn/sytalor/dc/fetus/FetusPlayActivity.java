/*
 * Plays one recorded fetal heart sound, described by a name, a record time, a pregnancy week and
 * day, and a WAV URL and BPM URL passed in the launching Intent. onCreate reads the extras, builds
 * the views and a FetusPlayer, and then starts InitAsyncTask, which downloads any missing files
 * and, on the main thread, fills the info line and hands the WAV file to the player. Until that
 * step runs, play() returns false, so the play button does nothing. The player reports position
 * and completion through the IFetusPlayEvent callbacks, which PlayHandler carries to the views on
 * the main thread; waveform bytes go straight to FetusWavDrawer.
 */
package cn.sytalor.dc.fetus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

import roboguice.inject.InjectView;

public class FetusPlayActivity extends BaseActivity implements IFetusPlayEvent {
	public static final String TAG = "fetus_play";
	/**
	 * Extra keys shared by jump() and parseIntent(); the two must stay in step.
	 */
	private static final String KEY_NAME = "key_name";
	/**
	 * Holds the WAV URL and the BPM URL joined by ";", in that order.
	 */
	private static final String KEY_URLS = "key_urls";
	private static final String KEY_WEEK = "key_renshen_week";
	private static final String KEY_DAY = "key_renshen_day";
	private static final String KEY_AT_TIME = "key_at_time";

	@InjectView(R.id.fetus_play_info)
	private TextView vInfo;

	private ImageView vActionPlay;
	private ImageView vActionVolume;
	private TextView vTime;
	private ProgressBar vProgress;
	private FetusWavDrawer mDrawer;

	private PopupWindow vVolumePop;
	private VerticalSeekBar vVolumeSeek;

	private AudioManager mAudioManager;

	/* 界面显示数据 */
	private String mRenShenName;// 胎音名称
	private String mRenShenWeek;// 胎音周
	private String mRenShenDay;// 胎音天
	private String mRenShenRecordTime;// 胎音记录时间
	private String mRenShenWavUrl;// 语音URL
	private String mRenShenBpmUrl;// BPM文件URL

	private File mWavFile;
	private File mBpmFile;

	private FetusPlayer mFetusPlayer;
	/**
	 * Built while the activity is constructed on the main thread, so it handles messages there and
	 * can touch views for callbacks that arrive from the player's timer thread.
	 */
	private PlayHandler mHandler = new PlayHandler(this);

	private ProgressDialog mWaitingDialog;

	/**
	 * A urls value with fewer than two ";"-separated parts makes onCreate show an error and
	 * finish.
	 */
	public static void jump(Context ctx, String name, String urls, String week,
			String day, String attime) {
		Log.i("qh", "播放jump: " + name + ", " + urls + ", " + week + ", " + day);
		Intent intent = new Intent(ctx, FetusPlayActivity.class);
		intent.putExtra(KEY_NAME, name);
		intent.putExtra(KEY_URLS, urls);
		intent.putExtra(KEY_WEEK, week);
		intent.putExtra(KEY_DAY, day);
		intent.putExtra(KEY_AT_TIME, attime);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent();
		// A null here means a missing extra or a short urls value; the activity then closes before
		// any view or player exists.
		if (mRenShenName == null || mRenShenWavUrl == null
				|| mRenShenBpmUrl == null) {
			Toast.makeText(this, "播放参数错误", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setTitle("播放胎音");

			initViews();

			mFetusPlayer = new FetusPlayer();

			// Must follow initViews and the player's creation, since onPostExecute writes to vInfo
			// and mFetusPlayer.
			new InitAsyncTask().execute();
		}
	}

	private void parseIntent() {
		try {
			mRenShenName = getIntent().getStringExtra(KEY_NAME);
			mRenShenRecordTime = getIntent().getStringExtra(KEY_AT_TIME);
			mRenShenWeek = getIntent().getStringExtra(KEY_WEEK);
			mRenShenDay = getIntent().getStringExtra(KEY_DAY);
			// With no urls extra, split throws; the catch leaves both URLs null. Example:
			// "h/a.wav;h/a.bpm" gives two parts, and any parts after the second are ignored.
			String[] arr = getIntent().getStringExtra(KEY_URLS).split(";");
			if (arr.length >= 2) {
				mRenShenWavUrl = arr[0];
				mRenShenBpmUrl = arr[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		vActionPlay = (ImageView) findViewById(R.id.fetus_play_action);
		vActionPlay.setImageResource(R.drawable.fetus_play_start);
		vActionPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// play() returns false while no audio file is set (task not finished or failed),
				// so the icon only switches on success.
				if (mFetusPlayer.isPlaying()) {
					mFetusPlayer.pause();
					vActionPlay.setImageResource(R.drawable.fetus_play_start);
				} else if (mFetusPlayer.play()) {
					vActionPlay.setImageResource(R.drawable.fetus_play_pause);
				}
			}
		});

		vActionVolume = (ImageView) findViewById(R.id.fetus_play_volume);
		vActionVolume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVolumePop();
			}
		});

		vTime = (TextView) findViewById(R.id.fetus_play_time);
		vTime.setText(formatTimeStr(0, 0));

		vProgress = (ProgressBar) findViewById(R.id.fetus_play_seek);
		// A max of 0 means "duration unknown"; the first position message in PlayHandler sets the
		// real max.
		vProgress.setMax(0);

		mDrawer = new FetusWavDrawer(
				(SurfaceView) findViewById(R.id.fetus_play_surface));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mFetusPlayer is null when onCreate finished early, and vActionPlay was never looked up
		// then either.
		if (mFetusPlayer != null) {
			mFetusPlayer.pause();
			vActionPlay.setImageResource(R.drawable.fetus_play_start);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The init task may still be running; dismissing stops its dialog from outliving the
		// activity.
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}

		if (mFetusPlayer != null) {
			// Releases the MediaPlayer, its effects and the position timer.
			mFetusPlayer.destroy();
		}
	}

	/**
	 * Example: pos 65000, dur 180000 gives "01:05\03:00"; the separator is one backslash.
	 */
	private String formatTimeStr(int pos, int dur) {
		return FetusUtils.formal2(pos) + "\\" + FetusUtils.formal2(dur);
	}

	static class PlayHandler extends Handler {
		private WeakReference<FetusPlayActivity> mOwner;

		public PlayHandler(FetusPlayActivity owner) {
			mOwner = new WeakReference<FetusPlayActivity>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference keeps queued messages from holding a closed activity; once it is
			// gone, the message is dropped.
			FetusPlayActivity act = mOwner.get();
			if (act != null) {
				switch (msg.what) {
				// Sent on completion: resets the text and sets max back to 0 so the next play
				// picks up the duration again.
				case 1:
					act.vTime.setText(act.formatTimeStr(0, 0));
					act.vActionPlay.setImageResource(R.drawable.fetus_play_start);
					act.vProgress.setMax(0);
					act.vProgress.setProgress(0);
					break;

				// Sent about once a second; arg1 is the position and arg2 the duration, both in
				// ms.
				case 2:
					int position = msg.arg1;
					int duration = msg.arg2;
					act.vTime.setText(act.formatTimeStr(position, duration));
					if (act.vProgress.getMax() == 0) {
						act.vProgress.setMax(duration);
					}
					act.vProgress.setProgress(position);
					break;
				}
			}
		}
	}

	@Override
	public void onPlayComplete() {
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onPlayPosition(int cur, int total) {
		// Runs on the player's timer thread, so the values are packed into a message instead of
		// touching views here.
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.arg1 = cur;
		msg.arg2 = total;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onPlayWaveform(byte[] buff, int size) {
		Log.i("fetus_play", "PCM waveform : " + buff.length);
		// Drawn directly, not through mHandler.
		if (mDrawer != null) {
			mDrawer.drawPCM(buff, size);
		}
	}

	@SuppressLint("InflateParams")
	private void showVolumePop() {
		// The popup and mAudioManager are built on the first call only; later calls reuse them.
		if (vVolumePop == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_volume_pop, null);
			vVolumeSeek = (VerticalSeekBar) view
					.findViewById(R.id.volume_pop_seek);
			vVolumePop = new PopupWindow(this);
			vVolumePop.setContentView(view);

			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			vVolumeSeek.setMax(maxVolume);
			vVolumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Each change, from the user or from setProgress below, sets the music stream
					// volume at once; flags 0 shows no system volume panel.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							progress, 0);
				}
			});

			// A focusable popup with a background set, so a touch outside it closes it.
			vVolumePop = new PopupWindow(view,
					FetusUtils.dip2px(this, 50), FetusUtils.dip2px(this, 140),
					true);
			vVolumePop.setTouchable(true);
			vVolumePop.setOutsideTouchable(true);
			vVolumePop.setBackgroundDrawable(new PaintDrawable(
					android.graphics.Color.TRANSPARENT));
		}

		if (vVolumePop.isShowing()) {
			vVolumePop.dismiss();
		} else {
			// Synced on every show, since the volume may have changed through hardware keys.
			int currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			vVolumeSeek.setProgress(currentVolume);
			int[] locs = new int[2];
			vActionVolume.getLocationOnScreen(locs);
			// Places the popup's top 10 px above its height over the button: with a 140 dp popup
			// at density 2 (280 px) and the button at y 1500, the popup goes to y 1210.
			vVolumePop.showAtLocation(vActionVolume, Gravity.NO_GRAVITY,
					locs[0], locs[1] - vVolumePop.getHeight() - 10);
		}
	}

	class InitAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mWaitingDialog == null) {
				mWaitingDialog = new ProgressDialog(FetusPlayActivity.this);
				// Not cancelable, so the screen stays blocked until the files are ready.
				mWaitingDialog.setCancelable(false);
				mWaitingDialog.setMessage("正在初始化音频信息...");
			}
			mWaitingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// The local name comes from the URL's last path segment without its extension; an
			// existing file is reused without a download.
			mWavFile = FetusUtils.findLocalWavFile(mRenShenWavUrl);
			if (!mWavFile.exists()) {
				Log.i("qh", "下载音频文件...");
				syncDownFile(mRenShenWavUrl, mWavFile);
			}

			mBpmFile = FetusUtils.findLocalBpmFile(mRenShenBpmUrl);
			if (!mBpmFile.exists()) {
				Log.i("qh", "下载BPM文件...");
				syncDownFile(mRenShenBpmUrl, mBpmFile);
			}

			// Only the WAV file decides success; a missing BPM file does not stop playback.
			if (!mWavFile.exists()) {
				return false;
			}

			return true;
		}

		private void syncDownFile(String urlstr, File target) {
			try {
				FetusUtils.syncDownFile(urlstr, target);
			} catch (Exception e) {
				e.printStackTrace();
				// 下载失败时不保留不完整的文件
				target.delete();
			}
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(Boolean result) {
			mWaitingDialog.dismiss();
			if (result) {
				long lyctime = System.currentTimeMillis();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// If the record time is missing or not "yyyy-MM-dd HH:mm:ss", the due date is
					// counted from now.
					lyctime = sdf.parse(mRenShenRecordTime).getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				int week = 0;
				int day = 0;
				try {
					// Non-numeric values leave 0, so with both failing the due date is 280 days
					// after the record time; if only the day fails, the parsed week is kept.
					week = Integer.parseInt(mRenShenWeek);
					day = Integer.parseInt(mRenShenDay);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The raw week and day strings are shown, while the due date uses the parsed
				// numbers.
				vInfo.setText(mRenShenName
						+ "    "
						+ mRenShenWeek
						+ "周"
						+ mRenShenDay
						+ "天   预产期: "
						+ FetusUtils.getYuChanQi(lyctime, week,
								day));

				// After this, play() has a file and its callbacks reach this activity.
				mFetusPlayer.setmAudioFile(mWavFile);
				mFetusPlayer.setEvent(FetusPlayActivity.this);
			} else {
				Toast.makeText(getApplicationContext(), "初始化音频信息失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_fetus_play);
	}
}
