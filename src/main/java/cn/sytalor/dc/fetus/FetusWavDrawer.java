/*
 * Draws a PCM byte buffer as a waveform on a SurfaceView layered above the window. The constructor
 * registers as the surface callback; surfaceCreated records the view size and clears the surface,
 * and surfaceDestroyed drops the point buffer. Each drawPCM call turns the bytes into line
 * segments, then locks, clears and redraws the canvas on the calling thread, using the size
 * captured in surfaceCreated.
 */
package cn.sytalor.dc.fetus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FetusWavDrawer implements SurfaceHolder.Callback, IPCMDrawer {

    private int mWidth;
    private int mHeight;
    private Paint mForePaint;
    private Paint mTextPaint;
    private SurfaceHolder vSurfaceHolder;
    private SurfaceView vSurface;

    /**
     * Endpoints for Canvas.drawLines, four floats (x0, y0, x1, y1) per segment, allocated at four
     * per input byte and reused while the byte count is unchanged.
     */
    private float[] mPoints;

    public FetusWavDrawer(SurfaceView vsurface) {
        vSurface = vsurface;
        vSurfaceHolder = vSurface.getHolder();
        vSurfaceHolder.addCallback(this);
        vSurface.setZOrderOnTop(true);
        vSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mForePaint = new Paint();
        mForePaint.setColor(Color.parseColor("#d07c7c"));
        mForePaint.setAntiAlias(true);
        mForePaint.setStrokeWidth(2);
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#d07c7c"));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(35);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mWidth = vSurface.getWidth();
        mHeight = vSurface.getHeight();
        try {
            Canvas canvas = holder.lockCanvas();
            drawBg(canvas);
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mPoints = null;
    }

    private void draw() {
        try {
            Canvas canvas = vSurfaceHolder.lockCanvas();
            drawBg(canvas);
            drawAudioWave(canvas);
            vSurfaceHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
        }
    }

    private void drawBg(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private void drawAudioWave(Canvas canvas) {
        canvas.drawLines(mPoints, mForePaint);
    }

    @Override
    public void drawPCM(byte[] data, int samplerate) {
        if (data != null) {
            if (mPoints == null || mPoints.length != data.length * 4) {
                mPoints = new float[data.length * 4];
            }
            for (int i = 0, len = data.length - 1; i < len; i++) {
                // Integer math before the float store: with mWidth 1000 and 101 bytes, len is 100
                // and segment i spans x = 10i to 10(i+1).
                mPoints[i * 4] = mWidth * i / len;
                // Adding 128 and casting back to byte flips the sign bit, so byte 0x80 lands on
                // the centre line; with mHeight 400, byte 0 becomes -128 and y = 200 +
                // (-128*200)/128 = 0, the top edge.
                mPoints[i * 4 + 1] = mHeight / 2 + ((byte) (data[i] + 128)) * (mHeight / 2) / 128;
                mPoints[i * 4 + 2] = mWidth * (i + 1) / len;
                mPoints[i * 4 + 3] = mHeight / 2 + ((byte) (data[i + 1] + 128)) * (mHeight / 2) / 128;
            }
            draw();
        }
    }

}
