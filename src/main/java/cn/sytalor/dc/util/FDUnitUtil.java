/*
 * Converts sizes between dp, sp and pixels using the display density of the given context,
 * rounding each result by adding 0.5 before truncating to int.
 */
package cn.sytalor.dc.util;

import android.content.Context;

public class FDUnitUtil {
	
	/**
	 *  dp转成px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context context,float dpValue) { 
		if(null != context){
			// -1 and -2 are passed through unscaled because they equal Android's MATCH_PARENT and
			// WRAP_CONTENT layout sizes.
			if(-1.0f == dpValue)
				return -1;
			if(-2.0f == dpValue)
				return -2;
			final float scale = context.getResources().getDisplayMetrics().density; 
			// E.g. at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, cast to 21; negatives truncate
			// toward zero, so -3 dp gives -5.
			return (int) (dpValue * scale + 0.5f); 
		}else
			return (int) dpValue;
    } 
	
	/**
	 * px转成sp 
	 * @param pxValue
	 * @param context
	 * @return
	 */
	public static int px2sp(final float pxValue, final Context context) {  
		// Context must not be null here, unlike dp2px and px2dp, which fall back to the raw value.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
		return (int) (pxValue / fontScale + 0.5f);  
	}  

	/**
	 * sp转成px 
	 * @param spValue
	 * @param context
	 * @return
	 */
	public static int sp2px(final float spValue, Context context) {  
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
		return (int) (spValue * fontScale + 0.5f);  
	}
	
	/**
	 *  px转成dp
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Context context,float pxValue) { 
		if(null != context){
			final float scale = context.getResources().getDisplayMetrics().density; 
			return (int) (pxValue / scale + 0.5f); 
		}else
			return (int) pxValue;
    } 
	
}
