/*
 * Every public method goes through show, which maps its duration to one of Toast's two lengths and
 * puts the toast on the main thread. The level names differ only in their default length: info,
 * success and warning default to short, and error defaults to long.
 */
package com.evvirio.bpm.custom.rxtools.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evvirio.bpm.custom.rxtools.RxUtils;

/**
 * Toasts on the application context; safe to call from any thread.
 */
public class RxToast {

    public static void info(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void success(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void success(String message, int duration) {
        show(message, duration);
    }

    public static void warning(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void warning(String message, int duration) {
        show(message, duration);
    }

    public static void error(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void error(String message, int duration) {
        show(message, duration);
    }

    /**
     * duration is Toast.LENGTH_SHORT/LENGTH_LONG or milliseconds (LBReactModule passes 2000 and
     * 4000); more than 2000 ms shows the long toast.
     */
    private static void show(final String message, int duration) {
        // Worked cases: LENGTH_LONG or 4000 give the long toast; LENGTH_SHORT, 2000 or any other
        // value up to 2000 give the short toast.
        final int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RxUtils.getContext(), message, length).show();
            }
        };
        // Toast.makeText needs a thread with a Looper. On the main thread the toast is shown
        // synchronously; from any other thread it is posted to the main looper and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
