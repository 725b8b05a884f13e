/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.evvirio.bpm.custom.rxtools;

import android.content.Context;

/**
 * 设备信息
 */
public class RxDeviceUtils {

    /**
     * 屏幕宽度 (px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
