/*
 * Gives a View stop and pause flags for subclasses plus a Runnable hook; run and onDraw add
 * nothing here.
 */
package cn.sytalor.smartmedical.util.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BaseDraw extends View implements Runnable{

	protected boolean stop = false;//开关
	protected boolean pause = false;

	public BaseDraw(Context context) {
		super(context);
	}

	public BaseDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseDraw(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void Stop() {
		stop = true;
	}

	public void Pause() {
		pause = true;
	}

	public boolean isPause() {
		return this.pause;
	}

	public boolean isStop() {
		return stop;
	}

	/**
	 * Clears pause and wakes one thread waiting on this view's monitor; notify needs that monitor
	 * held, hence synchronized.
	 */
	public synchronized void Continue() {
		pause = false;
		notify();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void run() {
	}
}
