/*
 * Counts the started activities to tell when the whole app goes to the background and when it
 * comes back. On the next resume after a return, it flags that activity as foregrounded; every
 * resume is also recorded as the application's current activity. The three fields form a small
 * state machine driven by start, resume and stop calls in that order.
 */
package com.evvirio.bpm.app;

import android.app.Activity;
import android.os.Bundle;

import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.lifecycle.ActivityLifecycleCallbacksCompat;

/**
 * Follows the app's activities: when the app comes back from the background, the activity that
 * resumes is marked as brought to the foreground, so that it shows the gesture lock.
 */
public class LiveBosActivityLifecycleCallbacks implements ActivityLifecycleCallbacksCompat {
    /**
     * The number of activities between onStart and onStop; zero means no screen is visible.
     */
    private int started;
    private boolean wasInBackground;
    private boolean returned;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after a real trip to the background sets returned. For example, A
        // stops (count 0, background set) and then A starts again (count 0 with background set),
        // so returned becomes true.
        if (started == 0 && wasInBackground) {
            returned = true;
            wasInBackground = false;
        }
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LiveBosApplication.getApplication().setCurrentActivity(activity);
        if (returned && activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setForeground(true);
        }
        // Cleared on every resume, so only the first activity resumed after a return gets the
        // flag.
        returned = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) {
            started--;
        }
        // A stop caused by a configuration change such as rotation is not a trip to the
        // background, so the recreated activity is not flagged.
        if (started == 0 && !activity.isChangingConfigurations()) {
            wasInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
