/*
 * Draws the ECG trace from a ring buffer of screen y coordinates, one slot per horizontal step of
 * BackGround.timeUnit. setViewHeight sizes the buffer from BackGround's static width and timeUnit
 * and fills it with -1, so BackGround must be sized first. addData turns each sample into a y
 * value at the cursor and advances it, wrapping to 0. onDraw joins the slots whose y is above 0
 * with curves.
 */
package cn.sytalor.smartmedical.util.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.sytalor.dc.R;

public class DrawWave extends View{
	
	/**
	 * 数组游标
	 */
	private int arraycnt = 0;
	/**
	 * 绘图画笔
	 */
	private Paint mPaint;
	/**
	 * 一屏能装的数据大小的数组
	 */
	protected int[] data2draw;
	
	public DrawWave(Context context) {
		super(context);
		initScreen();
	}

	public DrawWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreen();
	}

	public DrawWave(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScreen();
	}

	private void initScreen() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(getResources().getColor(R.color.wave_line_color));// 画笔颜色
		mPaint.setStyle(Paint.Style.STROKE);// 画笔风格
		mPaint.setStrokeWidth(2.0f);// 画笔宽度
		
		Path path = new Path();
		// onDraw needs data2draw already allocated, which onSizeChanged does through
		// setViewHeight.
		float mX = 0, mY = data2draw[0];
		path.moveTo(mX, mY);// 此点为路径的起点
		
		int i = 0;
		for (; i < data2draw.length-1; i++) {
			// Slots at 0 or below, including the -1 filler, are skipped; the curve then joins the
			// last drawn point to the next drawn one, and x still follows the slot index.
			if(data2draw[i+1]>0){
				path.quadTo(mX, mY, BackGround.timeUnit * (i + 1) ,data2draw[i+1]);
				mX = BackGround.timeUnit * (i + 1);
				mY = data2draw[i+1];
			}
		}
		canvas.drawPath(path, mPaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setViewHeight(w, h);
	}

	public void setViewHeight(int w, int h) {
		
		// The buffer size is truncated to int: width 960 with timeUnit 3 gives 320 slots; w and h
		// are not used here.
		data2draw = new int[(int)(BackGround.mWidth/BackGround.timeUnit)];
		for (int i = 0; i < data2draw.length; i++) {
			data2draw[i] = -1;
		}
		postInvalidate();
	}

	/**
	 * Maps a sample around the centre value 2048 to y = mHeigh/2 - (data-2048)*gain*scale; with
	 * mHeigh 540, scale 90/208 and gain 1, data 2256 gives 270 - 90 = 180, one grid above centre.
	 */
	public void addData(int data, float gain) {
		//View的中点坐标处开始画线
		data2draw[arraycnt] = (int) (BackGround.mHeigh / 2 - (data - 2048) * gain * BackGround.scale);

		// After the last slot the cursor wraps to 0, so new samples overwrite the oldest from the
		// left.
		if (arraycnt + 1 == data2draw.length) {
			arraycnt = 0;// 重新从数组第一个数据开始
		} else {
			arraycnt++;// 数组指针走一步
		}
		postInvalidate();// 请求重新绘制
	}

	/**
	 * <p>Title: cleanWaveData</p>
	 * <p>Description: 清空心电图数据</p> 
	 *
	 */
	public void cleanWaveData(){
		
		// Resets the cursor and refills with -1 so the next draw shows no trace; a redraw is
		// requested for each slot.
		arraycnt = 0;
		for (int i = 0; i < data2draw.length; i++) {
			data2draw[i] = -1;
			postInvalidate();
		}
	}
}
