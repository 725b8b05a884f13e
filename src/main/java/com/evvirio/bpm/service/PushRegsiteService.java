/*
 * Runs each intent on the IntentService worker thread and takes one of two paths. If the pushError
 * extra is the string "true", it only posts an event carrying the message extra. Any other intent
 * stores its regId extra under deviceToken in the default preferences, then passes it with the
 * pushProvider extra to PushServer.
 */
package com.evvirio.bpm.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.login.push.PushServer;

/**
 * Hands the token that a push provider registered to the server and keeps it for logout, or
 * reports the provider's failure as a "push_error" event.
 */
public class PushRegsiteService extends IntentService {

    public PushRegsiteService() {
        super("PushRegsiteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The extra is compared against the literal on the left, so a missing extra or any other
        // text falls through to registration.
        if ("true".equals(intent.getStringExtra("pushError"))) {
            EventData eventData = new EventData("push_error");
            eventData.put("message", intent.getStringExtra("message"));
            EventHelper.post(eventData);
            return;
        }
        // A missing regId extra gives null, which is stored and passed on as it is.
        String regId = intent.getStringExtra("regId");
        // Logout hands this token back to the server.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("deviceToken", regId).apply();
        PushServer.getInstance().regsiterPush(regId, intent.getStringExtra("pushProvider"), null);
    }
}
