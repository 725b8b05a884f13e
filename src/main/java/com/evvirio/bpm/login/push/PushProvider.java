/*
 * Contract for push backends: start with a PushConfig, stop, and report the type string
 * PushFactory matches on.
 */
package com.evvirio.bpm.login.push;

import android.content.Context;

public interface PushProvider {
    void init(Context context);

    void startWork(Context context, PushConfig config);

    void stopWork(Context context);

    String getPushType();

}
