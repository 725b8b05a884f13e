/*
 * Reports a Bitmap's memory size in bytes. Below API 12 it multiplies row bytes by height, and
 * from API 12 on it calls getByteCount.
 */
package com.evvirio.bpm.smack.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

public class ImageCheckoutUtil {

	@SuppressLint("NewApi")
	public static int getImageSize(Bitmap data) {
		int result;
		// 由于这个12被纳入新的API中，所有在API12之前用长度，API12之后都是用字节
		if (Build.VERSION.SDK_INT < 12) {
			result = data.getRowBytes() * data.getHeight();
		} else {
			result = data.getByteCount();
		}
		return result;
	}
}
