// Stand-in for the Xiaomi MiPush SDK client: no network; registration keeps the app id/key and a
// generated regId in preferences and broadcasts the register result to the app's
// PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public final class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush_stub";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_REG_ID = "reg_id";

    private MiPushClient() {
    }

    /** The same app id gets back the regId it had before. */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result.setResultCode(1);
            result.setReason("missing app id or app key");
        } else {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String regId = prefs.getString(KEY_REG_ID, null);
            if (regId == null || !appId.equals(prefs.getString(KEY_APP_ID, null))) {
                // The regId is a random UUID made on the device in this stub, unlike MiPush, where
                // the push server assigns it.
                regId = UUID.randomUUID().toString();
            }
            prefs.edit().putString(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey)
                    .putString(KEY_REG_ID, regId).apply();
            result.setResultCode(0);
            ArrayList<String> arguments = new ArrayList<>();
            arguments.add(regId);
            result.setCommandArguments(arguments);
        }
        Logger.log("register result " + result.getResultCode());
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        // Only the saved values are cleared here, while MiPush also asks its server to stop
        // pushing to the device.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        Logger.log("unregistered");
    }
}
