/*
 * Repeats the seven Application.ActivityLifecycleCallbacks methods as an app-level interface, so
 * implementations such as LiveBosActivityLifecycleCallbacks can receive the calls that
 * LifecycleDispatcher passes on.
 */
package com.evvirio.bpm.common.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity lifecycle calls that BaseFragmentActivity reports to LifecycleDispatcher.
 */
public interface ActivityLifecycleCallbacksCompat {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
