/*
 * Activity built directly on the support FragmentActivity rather than BaseFragmentActivity, with
 * an onCreate that only calls super.
 */
package com.evvirio.bpm.im.rong;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 *
 *子会话列表界面
 *
 */
public class SubConversationListActivtiy extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
