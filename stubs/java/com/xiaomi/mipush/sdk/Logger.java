// Stand-in for the Xiaomi MiPush SDK Logger: holds the app's logger, which the stand-in client
// writes to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {

    private static final String TAG = "MiPush";

    private static LoggerInterface sLogger;

    private Logger() {
    }

    public static synchronized void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag(TAG);
        }
    }

    static synchronized void log(String content) {
        if (sLogger != null) {
            sLogger.log(content);
        }
    }
}
