/*
 * Draws the ECG background grid and a calibration mark, and on each size change computes layout
 * values kept in static fields that other views read. setViewHeight splits the height into
 * gridCount rows and derives the pixel-per-voltage scale, the pixel step per sample (timeUnit) and
 * how many samples fit across the width. DrawWave reads mWidth, mHeigh, scale and timeUnit from
 * these statics, so it relies on a BackGround having been sized first. All instances share these
 * fields, so the most recently sized one sets them.
 */
package cn.sytalor.smartmedical.util.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.sytalor.dc.R;

public class BackGround extends View{
	
	/**
	 * 手机屏幕尺寸
	 */
	public static DisplayMetrics display = null;
	
	/**
	 * 底层画笔
	 */
	private Paint mPaint;
	
	/**
	 * 坐标系标尺方格的边长
	 */
	public static float gridHeigh = 0.0f;
	/**
	 * 一个像素对应的真实电压值(浮点)
	 */
	public static float scale = 0.0f;
	/**
	 * 一个像素对应的实际时间值
	 */
	public static float timeUnit = 0.0f;
	/**
	 * 一屏能显示的数据量
	 */
	public static int pageDataCount = 0;
	/**
	 * 坐标系标尺的格子数
	 */
	public static int gridCount = 6;
	/**
	 * View的宽
	 */
	public static int mWidth = 0;
	/**
	 * View的长
	 */
	public static int mHeigh = 0;

	/**
	 * 初始化手机的设置参数
	 * 
	 * @param context
	 */
	public BackGround(Context context) {
		super(context);
		initScreen(context);
	}

	public BackGround(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreen(context);
	}

	public BackGround(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScreen(context);
	}

	/**
	 * display is static and replaced on each construction; its density is later used as the stroke
	 * width so lines scale with screen density.
	 */
	private void initScreen(Context context) {
		// 获取屏幕大小
		WindowManager wmManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = new DisplayMetrics();
		wmManager.getDefaultDisplay().getMetrics(display);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.0f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(getResources().getColor(R.color.wave_backgroud_color));
		drawBackLine(canvas);
		drawScale(canvas);
	}
	
	/**
	 * 画心电图坐标系标尺
	 * @param canvas
	 */
	private void drawScale(Canvas canvas){
		// The mark spans one grid height above and below the vertical centre, with ticks half a
		// grid wide at the left edge and a vertical bar a quarter grid in.
		mPaint.setColor(getResources().getColor(R.color.wave_line_rect_color));
		mPaint.setStrokeWidth(display.density);
		
		//标尺上边小横线
		canvas.drawLine(0, mHeigh/2-gridHeigh, gridHeigh/2, mHeigh/2-gridHeigh, mPaint);
		//标尺下边小横线
		canvas.drawLine(0, mHeigh/2+gridHeigh, gridHeigh/2, mHeigh/2+gridHeigh, mPaint);
		//标尺的竖线
		canvas.drawLine(gridHeigh/4, mHeigh/2-gridHeigh, gridHeigh/4, mHeigh/2+gridHeigh, mPaint);
		
	}

	/**
	 * 画背景网格线
	 * 
	 * @param canvas
	 */
	private void drawBackLine(Canvas canvas) {
		mPaint.setColor(getResources().getColor(R.color.wave_back_line_color));
		mPaint.setStrokeWidth(display.density);
		
		//横
		for (int i = 1; i < gridCount; i++) {
			// Horizontal lines go at rows 1 to gridCount-1, so the top and bottom edges get no
			// line.
			canvas.drawLine(0, gridHeigh * i, mWidth, i * gridHeigh, mPaint);
		}
		//竖
		for (int j = 1; gridHeigh*j < mWidth; j++) {
			// Vertical lines use the same spacing and continue while they stay inside the width.
			canvas.drawLine(gridHeigh*j, 0, j * gridHeigh, mHeigh, mPaint);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setViewHeight(w, h);
	}

	public void setViewHeight(int w, int h) {
		mWidth = w;
		mHeigh = h;
		// Example: h = 540 gives gridHeigh 90, scale 90/208 ≈ 0.433, timeUnit 3 px per sample, and
		// with w = 960 pageDataCount = ceil(960/3) = 320.
		gridHeigh = (float)h / gridCount;
		//一个像素对应的真实电压
		scale = (float)(gridHeigh / 208.0) ;
		//根据一个格子对应的真实时间来定
		timeUnit = ((float)gridHeigh) / 30;
		pageDataCount = (int)Math.ceil((float)mWidth/timeUnit);

		postInvalidate();
	}
	
}
