/*
 * Its name hides java.lang.Runnable within this package; it holds one static method taking an
 * AsyncTask.
 */
package com.evvirio.bpm.scan.camera;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public class Runnable {

    @SuppressLint("NewApi")
    public static void execAsync(AsyncTask<?, ?, ?> asynTask) {
    }
}
