/*
 * Callback receiving a loaded bitmap, with one overload keyed by a view and one by a path.
 */
package cn.sytalor.dc.util;

import android.graphics.Bitmap;
import android.view.View;

public interface FDImageLoaderListener {
	
	public void bitmap(Bitmap bit,View view);
	
	public void bitmap(Bitmap bit,String path);
	
}
