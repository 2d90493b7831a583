/*
 * Wraps a MediaPlayer for one audio file, with a visualizer, an equalizer and a timer that report
 * through IFetusPlayEvent. The caller sets the file and the listener, then toggles play() and
 * pause(); the first play() loads and prepares the file, while a later one after pause resumes.
 * isPlaying stays true from the first successful start until stop(), and isPausing marks a paused
 * session. The effects and the timer are created on each start or resume and released on pause and
 * in destroy().
 */
package cn.sytalor.dc.fetus;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FetusPlayer implements MediaPlayer.OnCompletionListener,
		Visualizer.OnDataCaptureListener {

	private MediaPlayer mMediaPlayer;
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;
	/**
	 * Is -1 when the device reports no capture sizes, which turns the visualizer off.
	 */
	private int mVisCaptureSize;
	private boolean isPausing;
	private boolean isPlaying;
	
	private File mAudioFile;
	private IFetusPlayEvent mEvent;

	private Timer mPostionTimer;
	private PositionTask mTask;
	
	public FetusPlayer(){
		initCaptureSize();
	}

	public void setmAudioFile(File mAudioFile) {
		this.mAudioFile = mAudioFile;
	}
	
	public void setEvent(IFetusPlayEvent event){
		mEvent = event;
	}
	
	private void initCaptureSize(){
		int[] arr = Visualizer.getCaptureSizeRange();
		if (arr==null || arr.length==0) {
			mVisCaptureSize = -1; // not supported
		}else{
			// The range array is {min, max}, so this picks the largest size.
			mVisCaptureSize = arr[arr.length - 1];
		}		
	}

	public boolean isPlaying(){
		// True only while started and not paused.
		return isPlaying && !isPausing;
	}
	
	public boolean play() {
		if (mAudioFile == null) {
			return false;
		}

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
		}

		boolean result = true;
		if (!isPlaying) {
			try {
				// Reached only from the idle state: on first use, after stop() resets, or after a
				// failed attempt resets below.
				mMediaPlayer.setDataSource(mAudioFile.getAbsolutePath());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				isPlaying = true;
				isPausing = false;

				initPositionTask();
				initVis();
				initEq();
			} catch (Exception e) {
				// A file that does not open or prepare leaves the player stopped; a failing
				// visualizer does not stop the sound.
				result = isPlaying;
				// If start succeeded and only an effect threw, the result stays true and the sound
				// keeps playing.
				if (!isPlaying) {
					mMediaPlayer.reset();
				}
				e.printStackTrace();
			}
		} else if(isPausing) {
			mMediaPlayer.start();
			isPausing = false;
			
			initPositionTask();
			initVis();
			initEq();
		}

		return result;
	}

	public void pause() {
		if (isPlaying()) {
			// Effects and the timer are dropped while paused and rebuilt on resume.
			releaseVis();
			releaseEq();
			releasePositionTask();
			mMediaPlayer.pause();
			isPausing = true;
		}
	}

	public void stop() {
		if (isPlaying) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();

			isPlaying = false;
			isPausing = false;
		}
	}

	/**
	 * Shares the lock PositionTask takes, so the player is never released in the middle of a
	 * position read.
	 */
	public synchronized void destroy() {
		if (mMediaPlayer != null) {
			if (isPlaying) {
				stop();
			}

			releaseVis();
			releaseEq();
			releasePositionTask();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void initEq(){
		if (mEqualizer == null) {
			try {
				// Priority 0 on the player's session; a failure is logged and playback goes on
				// without it.
				mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
				mEqualizer.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void releaseEq(){
		if (mEqualizer != null) {
			mEqualizer.setEnabled(false);
			mEqualizer.release();
			mEqualizer = null;
		}
	}

	private void initVis() {
		if (mVisCaptureSize == -1) {
			return;
		}

		if (mVisualizer == null) {
			mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
			mVisualizer.setCaptureSize(mVisCaptureSize);
			// Waveform only (the true, false flags), at half the fastest capture rate.
			mVisualizer.setDataCaptureListener(this,
					Visualizer.getMaxCaptureRate() / 2, true, false);
			mVisualizer.setEnabled(true);
		}
	}

	private void releaseVis() {
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	private void initPositionTask() {
		if (mPostionTimer == null) {
			if (mTask == null) {
				mTask = new PositionTask();
			}
			mPostionTimer = new Timer();
			// First run after 50 ms, then every 1000 ms.
			mPostionTimer.schedule(mTask, 50, 1000);
		}
	}

	private void releasePositionTask() {
		if (mPostionTimer != null) {
			mPostionTimer.cancel();
			mPostionTimer = null;
			// A cancelled TimerTask cannot be scheduled again, so the next start makes a new one.
			mTask = null;
		}
	}

	class PositionTask extends TimerTask {
		@Override
		public void run() {

			synchronized (FetusPlayer.this) {
				// After completion the timer can keep firing, but isPlaying is false, so nothing
				// is reported.
				if (isPlaying && mEvent!=null) {
					int duration = mMediaPlayer.getDuration();
					int position = mMediaPlayer.getCurrentPosition();
					mEvent.onPlayPosition(position, duration);
				}
			}
		}
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform,
			int samplingRate) {
		if (mEvent != null) {
			mEvent.onPlayWaveform(waveform, samplingRate);
		}
	}

	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft,
			int samplingRate) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the player to idle, so the next play() loads the file again from the start.
		stop();
		if (mEvent != null) {
			mEvent.onPlayComplete();
		}
	}

}
