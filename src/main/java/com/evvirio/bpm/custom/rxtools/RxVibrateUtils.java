package com.evvirio.bpm.custom.rxtools;

import android.content.Context;
import android.os.Vibrator;

public class RxVibrateUtils {
    /**
     * Holds the last vibrator fetched, so vibrateStop can cancel it. It stays null until a vibrate
     * method has run.
     */
    private static Vibrator vibrator;

    /**
     * 功能描述：震动一次
     * <br>使用方法：调用vibrateOnce方法传入参数
     * <br>注意事项：需添加权限 <uses-permission android:name="android.permission.VIBRATE" />
     *
     * @param context 上下文
     * @param mills   震动时间
     */
    public static void vibrateOnce(Context context, int mills) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(mills);
    }

    /**
     * 功能描述：按指定规则震动
     * <br>使用方法：调用vibrateComplicated方法传入Context,pattern和重复起始索引
     * <br>注意事项：需添加权限 <uses-permission android:name="android.permission.VIBRATE" />
     *
     * @param context 上下文
     * @param pattern 震动规则
     * @param repeate 重复起始索引，-1表示不重复
     */
    public static void vibrateComplicated(Context context, long[] pattern, int repeate) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repetition restarts at index repeate of pattern, and -1 plays the pattern once. A
        // repeating pattern keeps going until vibrateStop is called.
        vibrator.vibrate(pattern, repeate);
    }

    /**
     * 功能描述：停止震动
     * <br>使用方法：调用vibrateStop方法
     */
    public static void vibrateStop() {
        // Calling stop before any vibrate call does nothing.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
