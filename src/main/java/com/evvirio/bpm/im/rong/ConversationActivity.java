/*
 * Activity whose onCreate only delegates to BaseFragmentActivity and adds no layout or behaviour
 * of its own.
 */
package com.evvirio.bpm.im.rong;

import android.os.Bundle;

import com.evvirio.bpm.common.activity.BaseFragmentActivity;

/**
 *
 *会话界面
 *
 */
public class ConversationActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
