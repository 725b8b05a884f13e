/*
 * Converts density-independent pixels to device pixels with TypedValue.applyDimension and the
 * display metrics. Both methods cut the float result toward zero, so 1.5 dp at a scale of 1.5
 * gives 2.25 and returns 2.
 */
package com.evvirio.bpm.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public  static int dpToPx(Resources res, int dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
		return (int) px;
	}
	/**
	 * 根据手机的分辨率dip(像素) 的单位 转成为 px(像素)
	 *
	 * @param context
	 * @param dpValue
	 */
	public static int dip2px(Context context, float dpValue)
	{
		float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
		return (int) scale;
	}
}
