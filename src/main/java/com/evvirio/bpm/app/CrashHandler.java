/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * it replaces. On a crash it logs the throwable, writes the stack trace to a timestamped file
 * under files/crash, and then passes the crash on to the remembered handler. init must run before
 * any crash, because uncaughtException reads the context it stores.
 */
package com.evvirio.bpm.app;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to the app's crash log before the default handler ends the
 * process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The check stops a second init from recording this instance as its own previous handler.
        // Without it, uncaughtException would call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // Names have one-second resolution: yyyyMMdd-HHmmss gives 15 characters, then .log is
        // added. The US locale keeps the digits ASCII whatever the device language is.
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, name)));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        // Forwarding comes last so the file is complete before the previous handler runs, since
        // that handler normally ends the process. When there was no previous handler, nothing more
        // is done here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
