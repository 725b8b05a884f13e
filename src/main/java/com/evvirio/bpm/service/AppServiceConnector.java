/*
 * Holds one ServiceConnection per instance: connect binds with BIND_AUTO_CREATE, the connection
 * callback stores the service and calls the subclass hook, and disconnect unbinds only if binding
 * succeeded. getAppService returns null before the connection arrives and after disconnect.
 */
package com.evvirio.bpm.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen to AppService; onServiceConnected runs once the service is there.
 */
public abstract class AppServiceConnector {
    private AppService appService;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder that is not a LocalBinder leaves the reference null, yet the hook still
            // runs, so the hook has to check getAppService.
            appService = service instanceof AppService.LocalBinder
                    ? ((AppService.LocalBinder) service).getService() : null;
            AppServiceConnector.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so disconnect still unbinds after the service process drops.
            appService = null;
        }
    };

    public abstract void onServiceConnected();

    public AppService getAppService() {
        return appService;
    }

    public void connect(Activity activity) {
        bound = activity.bindService(new Intent(activity, AppService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Activity activity) {
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
        appService = null;
    }
}
