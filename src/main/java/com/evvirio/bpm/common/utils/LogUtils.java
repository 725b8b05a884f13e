package com.evvirio.bpm.common.utils;

import android.util.Log;

/**
 * 日志工具, all under one tag.
 */
public class LogUtils {

    private static final String TAG = "LiveBPM";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
