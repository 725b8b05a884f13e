/*
 * Starts and finishes activities with custom slide transitions. The plain Activity overload of
 * startAnimActivity starts without overriding the transition. Both finish overloads play the same
 * exit animations.
 */
package com.evvirio.bpm.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evvirio.bpm.app.R;

/**
 * 跳转页面动画
 */
public class AnimationsUtil {

    /**
     * Overloads are chosen by the argument's static type, so a FragmentActivity held in an
     * Activity variable gets no enter animation.
     */
    public static void startAnimActivity(Activity startActivity, Intent intent) {
        startActivity.startActivity(intent);
    }

    public static void startAnimActivity(FragmentActivity startActivity, Intent intent) {
        startActivity.startActivity(intent);
        // overridePendingTransition must follow startActivity or finish right away to apply to
        // that transition.
        startActivity.overridePendingTransition(R.anim.activity_enter_in, R.anim.activity_enter_out);
    }

    public static void finishAnimActivity(Activity startActivity) {
        startActivity.finish();
        startActivity.overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out);
    }

    public static void finishAnimActivity(FragmentActivity startActivity) {
        startActivity.finish();
        startActivity.overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out);
    }
}
