/*
 * Renders a whole ECG recording as a scaled-down waveform, with a movable rectangle marking one
 * page of samples. A background thread streams the page under that rectangle into the play
 * activity's waveLineView. It advances the rectangle page by page and notifies the activity's
 * handler when the data runs out. Touches move the rectangle and show that page statically. The
 * flags isPause and isMoving, plus the identity of the thread field, decide whether the playback
 * thread keeps feeding, idles or exits.
 */
package cn.sytalor.smartmedical.util.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.health.ECGDataPlayActivity;

import java.util.List;

/**
 * isFirst makes the first onDraw after setDrawData start playback. A thread keeps running only
 * while it is the one stored in the thread field.
 */
public class Thumbnail extends View implements Runnable {
	private float mX;
	protected int width = 0;// 图形界面宽,高
	private int height = 0;
	private float scaleY = 0;
	private float rectStart = 0;
	private float rectWidth = 0;
	private Paint paint;
	private float zoom4Thum = 0;

	private volatile Thread thread;
	private List<Integer> drawData;
	private float gain = 0;

	private volatile boolean isPause = false;
	private volatile boolean isMoving = false;
	private boolean isFirst = true;

	public Thumbnail(Context context) {
		super(context);
		initScreen();
	}

	public Thumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreen();
	}

	public Thumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreen();
	}

	private void initScreen() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		// Maps sample offsets to pixels: with height 400, scaleY = 300/1248 ≈ 0.24.
		scaleY = (float)(height * 0.75)/1248;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(this.getResources().getColor(R.color.black));
		if (drawData != null) {
			// Rebuilds the full-record bitmap on every draw, because the rectangle moves
			// constantly during playback.
			Bitmap bitmap = drawBitmap(drawData);
			float scalew = (float)width/bitmap.getWidth();
			
			Matrix matrix = new Matrix();
			matrix.postScale(scalew, 1);
			canvas.drawBitmap(bitmap, matrix, paint);
			drawRect(canvas);
			// Playback starts from drawing rather than from setDrawData, so it begins only once
			// the view has a size and data.
			if (isFirst) {
				thread = new Thread(this);
				thread.start();// 开始播放心电
				isFirst = false;
				isPause = false;
				isMoving = false;
			}
		}

	}

	private Bitmap drawBitmap(List<Integer> drawData) {
		
		paint.setStrokeWidth(BackGround.display.density);
		paint.setColor(this.getResources().getColor(R.color.wave_line_color));
		paint.setStyle(Paint.Style.STROKE);

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// A segment is drawn only when both endpoints are not -1, so -1 samples leave gaps in the
		// trace.
		for (int i = 0; i < drawData.size() - 1; i++) {// 绘制心电波形图
			int temp1 = drawData.get(i);// 第一个点
			int temp2 = drawData.get(i + 1);// 第二个点
			if (temp1 != -1 && temp2 != -1) {
				canvas.drawLine(i * zoom4Thum, getY(temp1), (i + 1)
						* zoom4Thum, getY(temp2), paint);
			}
		}
		
		return bitmap;
	}

	private void drawRect(Canvas canvas){
		// The sample count is integer-divided into pages first. For example, 7500 samples with 500
		// per page gives 15 pages, and a width of 1080 gives rectWidth 72.
		rectWidth = (float) width/(drawData.size()/BackGround.pageDataCount);
		paint.setColor(this.getResources().getColor(R.color.wave_line_rect_color));
		paint.setStyle(Paint.Style.STROKE);
		Rect rect = new Rect((int) rectStart, 0, (int) (rectStart + rectWidth), height);
		canvas.drawRect(rect, paint);
	}
	
	private void drawWave(List<Integer> drawData){
		int i = 0;
		// Starts from the sample index under the rectangle's left edge and pushes at most one
		// page, stopping at the end of the list.
		int j = fromXgetPosition(rectStart);
		for (i = 0 ; i < BackGround.pageDataCount; i++) {
			if (j + i < drawData.size()) {
				ECGDataPlayActivity.getInstance().waveLineView.addData(drawData.get(j + i), gain);
			}
		}
	}
	
	public void setRectStart(float rectStart) {
		// Values of 0 or less are ignored, which is why setDrawData passes 1 to move back to the
		// start. postInvalidate lets the playback thread call this.
		if (rectStart > 0) {
			this.rectStart = rectStart;
			this.postInvalidate();
		}
	}

	public void setDrawData(MyECGFile ecgFile) {
		this.drawData = ecgFile.getEcgData();
		this.gain = ecgFile.getnGain();
		// Spreads the whole record across the display width. For example, 1080 pixels over 7500
		// samples gives 0.144 px per sample.
		zoom4Thum = (float) BackGround.display.widthPixels/drawData.size();
		// destroy must come before resetting isFirst: setting isMoving ends any running thread's
		// outer loop, and the next onDraw starts a fresh one.
		destroy();
		isFirst = true;
		setRectStart(1);
		invalidate();
	}

	private float getY(int data) {//获得 心电值 对应的Y坐标
		float y = 0;
		// height/2 is integer division. With height 400, scaleY 0.24, gain 1 and data 2548, y =
		// 200 - 0.24*500 ≈ 80. A value of 2048 always lands on the midline.
		y = (float) (height / 2 - scaleY
				* ((data - 2048) * gain));
		return y;
	}
	
	private int fromXgetPosition(float x) {//从x坐标 得到 心电值的 下标
		if (x < 0) {
			x = 0;
		}
		int position = 0;
		// With zoom4Thum 0.144, x = 72 gives index 500.
		position = (int) (x/zoom4Thum);
		return position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (ECGDataPlayActivity.getInstance() != null) {
			ECGDataPlayActivity.getInstance().handler.sendEmptyMessage(2);
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getRawX();
			setRectStart(mX - 60);
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getRawX();
			// Moves of 2 pixels or less are ignored, which reduces redraws.
			if (Math.abs(mX - moveX) > 2) {
				mX = moveX;
				setRectStart(mX - 60);
			}
			break;
		}
		
		ECGDataPlayActivity.getInstance().waveLineView.cleanWaveData();
		// Setting isMoving also ends the playback loop, so play() must later start a new thread.
		isPause = true;//停止 播放心电波形
		isMoving = true;
		drawWave(drawData);
		return true;
	}

	public void play() {
		isPause = false;
		// After a touch or destroy, play skips past the page that drawWave already showed and
		// restarts the thread. A plain pause needs only the cleared flag.
		if (isMoving) {
			setRectStart(rectStart+rectWidth);
			mX += rectWidth;
			isMoving = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void pause() {
		isPause = true;
	}

	public void destroy() {
		isPause = true;
		isMoving = true;
	}

	@Override
	public void run() {
		int i = 0;
		int j = fromXgetPosition(rectStart);
		// If the rectangle already sits on the last sample, the activity is notified with message
		// 3 at once.
		if (j >= drawData.size() - 1) {//心电已播放到最后
			ECGDataPlayActivity.getInstance().waveLineView.cleanWaveData();
			ECGDataPlayActivity.getInstance().handler.sendEmptyMessage(3);
			setRectStart(rectStart+rectWidth);
		}
		// Both loops also check the thread identity, so replacing the thread field retires an
		// older thread.
		while (!isMoving && thread == Thread.currentThread()) {
			while (!isPause && thread == Thread.currentThread() && j + i < drawData.size()) {
				try {
					ECGDataPlayActivity.getInstance().waveLineView.addData(
							drawData.get(j + i), gain);
					// The 5 ms sleep per sample feeds at most about 200 samples per second.
					Thread.sleep(5);//控制心电播放速度
					if (thread != Thread.currentThread()) {
						break;
					}
					i++;
					// After pageDataCount-1 samples the rectangle moves one rectWidth, and j is
					// recomputed from its pixel position rather than by adding a fixed count.
					if (i == BackGround.pageDataCount-1) {
						i = 0;
						setRectStart(rectStart+rectWidth);//跳至下一个获取心电方块的位置
						j = fromXgetPosition(rectStart);
					}
					
					// 最后一个点画完后只通知一次（原为 size-1 时又在 size 时各发一次，多翻一页）
					if (i + j >= drawData.size()) {
						ECGDataPlayActivity.getInstance().waveLineView.cleanWaveData();
						ECGDataPlayActivity.getInstance().handler.sendEmptyMessage(3);
						setRectStart(rectStart+rectWidth);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 暂停或已播完时等待继续或 destroy，不空转
			try {
				// While paused, the thread polls every 5 ms until play clears isPause or isMoving
				// ends the loop.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
