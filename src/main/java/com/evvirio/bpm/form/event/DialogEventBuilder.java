/*
 * Builds a non-cancelable button-list dialog from a JSON description and shows it through the form
 * context under the tag "buttonlist". Each JSON button gives its text and a url. When a button is
 * clicked, its url is prefixed with the shared actionUrl if there is one, and passed to the event
 * listener.
 */
package com.evvirio.bpm.form.event;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.dialog.FormDialogBuilder;
import com.evvirio.bpm.form.dialog.FormDialogFragment;
import com.evvirio.bpm.form.view.OnDialogEventListener;

import org.apache.commons.lang.StringUtils;

public class DialogEventBuilder {

    public static void createDialog(JSONObject json, final FormContext formContext,
                                    final OnDialogEventListener eventListener) {
        // Read once and captured by every button listener below.
        final String actionUrl = json.getString("actionUrl");

        JSONArray array = json.getJSONArray("buttons");
        String[] items = null;
        OnDialogClickListener[] listeners = null;
        // With no "buttons" array, both arrays stay null and are passed to setButtons as null.
        if (array != null) {
            int length = array.size();
            items = new String[length];
            listeners = new OnDialogClickListener[length];
            for (int i = 0; i < length; i++) {
                final JSONObject btnJson = array.getJSONObject(i);
                items[i] = btnJson.getString("text");
                listeners[i] = new OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = btnJson.getString("url");
                        if (StringUtils.isNotEmpty(actionUrl))
                            url = actionUrl + "&" + url;
                        if (eventListener != null)
                            eventListener.onDialogEvent(url);
                    }
                };
            }
        }

        FormDialogBuilder builder = new FormDialogBuilder();
        builder.setType(FormDialogFragment.BUTTONLIST)
                .setDialogTitle(json.getString("title"))
                .setMessage(json.getString("message"))
                .setButtons(items, listeners)
                .setDialogCancelable(false);

        formContext.show(builder.build(formContext), "buttonlist");
    }
}
