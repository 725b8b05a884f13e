/*
 * Thread that prepares its own Looper and loops until exitLoop quits it. The Looper and Handler
 * are published under the thread's own lock, so other threads read them through the synchronized
 * getters.
 */
package com.evvirio.bpm.custom.rxtools.handler;

import android.os.Handler;
import android.os.Looper;

import com.evvirio.bpm.common.utils.LogUtils;

/**
 * 数据库线程
 */
public class LooperThread extends Thread {

    private static String LONG_TAG = LooperThread.class.getName();
    private Handler mHandler;
    private Looper mLooper;

    public Handler getHandler() {
        synchronized (this) {
            return mHandler;
        }
    }

    public Looper getLooper() {
        synchronized (this) {
            return mLooper;
        }
    }

    public void run() {
        Looper.prepare();

        // Both fields are set under the lock so readers never see only one of them.
        synchronized (this) {
            mHandler = new Handler();
            mLooper = mHandler.getLooper();
        }

        // Blocks here, handling messages, until the Looper is quit.
        Looper.loop();
    }

    public void exitLoop() {
        synchronized (this) {
            if (null != mHandler) {
                // Quitting ends Looper.loop, which lets run return and the thread finish.
                mHandler.getLooper().quit();
            }

            mLooper = null;
            mHandler = null;
        }

        LogUtils.i("exitLoop");
    }

}
