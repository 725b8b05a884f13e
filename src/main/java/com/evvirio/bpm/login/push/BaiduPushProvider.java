/*
 * Push provider that only reports PushFactory.PUSH_BAIDU as its type; its init, startWork and
 * stopWork bodies are empty, so choosing it registers nothing.
 */
package com.evvirio.bpm.login.push;

import android.content.Context;

public class BaiduPushProvider implements PushProvider {

    public static BaiduPushProvider INSTANCE = new BaiduPushProvider();

    @Override
    public void init(Context context) {

    }

    @Override
    public void startWork(Context context, PushConfig config) {

    }

    @Override
    public void stopWork(Context context) {
    }

    @Override
    public String getPushType() {
        return PushFactory.PUSH_BAIDU;
    }

}
