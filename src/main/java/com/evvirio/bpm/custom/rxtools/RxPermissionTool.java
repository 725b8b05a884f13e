/*
 * Collects permission names in a Builder, then asks the system in one request, with code 1, for
 * only those not yet granted. The builder keeps insertion order, and nothing is requested when
 * every permission is granted or none was added.
 */
package com.evvirio.bpm.custom.rxtools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: with(activity).addPermission(...).initPermission() requests those
 * of the added permissions that are not granted yet.
 */
public class RxPermissionTool {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private final Activity mActivity;
        private final List<String> mPermissions = new ArrayList<String>();

        private Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder addPermission(String permission) {
            // The contains check keeps each name once, so adding the same permission twice
            // requests it only once.
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
            return this;
        }

        public void initPermission() {
            List<String> missing = new ArrayList<String>();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                // The user's answer arrives in the activity's onRequestPermissionsResult with
                // request code 1.
                ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[missing.size()]), 1);
            }
        }
    }
}
