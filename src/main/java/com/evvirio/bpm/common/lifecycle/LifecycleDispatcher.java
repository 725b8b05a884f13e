/*
 * Holds one process-wide list of callbacks and offers one fan-out method per lifecycle event,
 * which calls every registered callback in registration order. Registration and removal lock the
 * list. Each dispatch loops over an array copied under that lock, so a callback may register or
 * unregister during a dispatch without disturbing the loop in progress. Nothing reaches the
 * callbacks unless activities call these dispatch methods themselves.
 */
package com.evvirio.bpm.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the lifecycle calls of the app's activities on to the callbacks registered for the
 * application.
 */
public class LifecycleDispatcher {
    private static final LifecycleDispatcher instance = new LifecycleDispatcher();

    private final List<ActivityLifecycleCallbacksCompat> callbacks = new ArrayList<ActivityLifecycleCallbacksCompat>();

    public static LifecycleDispatcher get() {
        return instance;
    }

    /**
     * The application argument is not used; every callback goes into the single shared instance.
     * Adding the same callback twice makes it run twice for each event.
     */
    public static void registerActivityLifecycleCallbacks(Application application,
                                                          ActivityLifecycleCallbacksCompat callback) {
        synchronized (instance.callbacks) {
            instance.callbacks.add(callback);
        }
    }

    public static void unregisterActivityLifecycleCallbacks(Application application,
                                                            ActivityLifecycleCallbacksCompat callback) {
        synchronized (instance.callbacks) {
            // List.remove drops only the first equal entry, so a callback added twice is still
            // called once afterward.
            instance.callbacks.remove(callback);
        }
    }

    private ActivityLifecycleCallbacksCompat[] callbacks() {
        synchronized (callbacks) {
            // A snapshot copy: a change made by a callback takes effect from the next event.
            return callbacks.toArray(new ActivityLifecycleCallbacksCompat[callbacks.size()]);
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityStarted(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityPaused(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityStopped(activity);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityDestroyed(activity);
        }
    }
}
