/*
 * Push provider backed by the MiPush SDK. startWork registers the app using the appId and appKey
 * from the server-supplied PushConfig, then routes SDK log output to Android's debug log. stopWork
 * unregisters, and init does nothing. Callers reach it through PushFactory's shared INSTANCE.
 */
package com.evvirio.bpm.login.push;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushProvider implements PushProvider {
    /**
     * Shared instance handed out by PushFactory; nothing in the class stops other instances from
     * being created.
     */
    public static MiPushProvider INSTANCE = new MiPushProvider();
    public static String TAG = "MiPushProvider";

    @Override
    public void init(Context context) {

    }

    @Override
    public void startWork(Context context, PushConfig pushConfig) {
        String appId = pushConfig.getAppId();
        String appKey = pushConfig.getAppKey();
        MiPushClient.registerPush(context, appId, appKey);

        //打开Log
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        // setTag is a no-op, so every SDK message is logged under this class's TAG whatever tag
        // the SDK supplies.
        Logger.setLogger(context, newLogger);
    }

    @Override
    public void stopWork(Context context) {
        MiPushClient.unregisterPush(context);
    }

    @Override
    public String getPushType() {
        return PushFactory.PUSH_XIAOMI;
    }
}
