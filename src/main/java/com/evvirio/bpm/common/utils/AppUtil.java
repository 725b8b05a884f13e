/*
 * Reads this app's own package info for its version name and code, with fallbacks when the lookup
 * fails. Also launches another installed app by package name, or opens its download page when the
 * app is missing.
 */
package com.evvirio.bpm.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 应用包信息工具.
 */
public class AppUtil {

    /**
     * Installed versionName, or "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Installed versionCode, or 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Launches the installed app with package appName; when it is not installed, opens appUrl
     * (its download page) in the browser, if given.
     */
    public static void openApp(Context context, String appName, String appUrl) {
        // Returns null when the package is not installed or has no launcher activity, which leads
        // to the fallback below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appName);
        if (intent == null) {
            if (TextUtils.isEmpty(appUrl)) {
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        }
        // NEW_TASK is required because context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 ask only for the basic fields, which include versionName and versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
