/*
 * Carries an activity result (result code and intent) back to whoever started the activity on
 * behalf of React Native.
 */
package com.evvirio.bpm.react;

import android.content.Intent;

public interface LBReactCallBack {

    void onCallBack(int resultCode, Intent data);

}
