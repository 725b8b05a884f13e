/*
 * Hands out itself through an in-process binder for bound clients and, when started with a push
 * extra, rebroadcasts four message fields to the app. Nothing is kept between calls; the update
 * flag lives in shared preferences.
 */
package com.evvirio.bpm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's background service: screens bind to it to learn whether an update waits, and a push
 * message that arrives while the app is in front is handed on from here to the open screens as
 * the broadcast com.evvirio.bpm.app.action.Message.
 */
public class AppService extends Service {
    public static final String ACTION_MESSAGE = "com.evvirio.bpm.app.action.Message";

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check matters because START_STICKY lets the system restart the service with a
        // null Intent.
        if (intent != null && intent.getBooleanExtra("push", false)) {
            Intent message = new Intent(ACTION_MESSAGE);
            // Limiting the broadcast to this package keeps the push content from reaching other
            // apps' receivers.
            message.setPackage(getPackageName());
            message.putExtra("pushType", intent.getStringExtra("pushType"));
            message.putExtra("messageType", intent.getStringExtra("messageType"));
            message.putExtra("message", intent.getStringExtra("message"));
            message.putExtra("title", intent.getStringExtra("title"));
            sendBroadcast(message);
        }
        return START_STICKY;
    }

    /**
     * Whether UpgradeService found a newer version of the app on the server.
     */
    public boolean hasUpdate() {
        // Mode 0 is MODE_PRIVATE; with no stored value the answer is false.
        return getSharedPreferences("upgrade", 0).getBoolean("upgrade", false);
    }
}
