/*
 * Receives exceptions from native module calls. It logs each one with its stack trace, then posts
 * a long toast with the message to the UI thread, so the error does not end the app.
 */
package com.evvirio.bpm.react;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Release-mode handler for errors thrown in React Native calls: logs the error and shows it in a
 * toast instead of crashing the app.
 */
public class LBNativeModuleCallExceptionHandler implements NativeModuleCallExceptionHandler {

    private static final String TAG = "LBReact";

    private final Context mContext;

    public LBNativeModuleCallExceptionHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleException(final Exception e) {
        Log.e(TAG, "React Native call failed", e);
        // handleException may be called off the main thread, and a toast must be shown from the UI
        // thread, so the toast is posted there.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If e.getMessage() is null, the toast text ends in "null".
                Toast.makeText(mContext, "页面运行出错: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
