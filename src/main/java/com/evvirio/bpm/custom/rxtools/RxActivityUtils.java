/*
 * Starts another activity by its class, either with an optional Bundle as extras or waiting for a
 * result under a request code.
 */
package com.evvirio.bpm.custom.rxtools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity 跳转工具.
 */
public class RxActivityUtils {

    /**
     * Starts goal with the bundle as extras.
     */
    public static void skipActivity(Context context, Class<?> goal, Bundle bundle) {
        Intent intent = new Intent(context, goal);
        // A null bundle starts goal without extras instead of failing.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Starts goal for a result with requestCode.
     */
    public static void skipActivityForResult(Activity context, Class<?> goal, int requestCode) {
        // The result comes back to this activity's onActivityResult with the same requestCode.
        context.startActivityForResult(new Intent(context, goal), requestCode);
    }
}
