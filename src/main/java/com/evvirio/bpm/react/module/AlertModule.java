package com.evvirio.bpm.react.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evvirio.bpm.react.ReactUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

/**
 * React Native bridge module exposed to JavaScript as "AlertAndroid"; shows a native AlertDialog
 * with up to three buttons.
 */
public class AlertModule extends ReactContextBaseJavaModule {
    public AlertModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AlertAndroid";
    }

    @ReactMethod
    public void alertWithArgs(ReadableMap json, final Callback callback) {
        showAlertDialog(json, callback);
    }

    private void showAlertDialog(ReadableMap json, final Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            // The callback is also used for this error string, so JavaScript receives a single
            // message argument here instead of a key and text pair.
            callback.invoke("Activity为空，无法创建对话框");
            return;
        }
        String title = ReactUtils.getString(json, "title");
        String message = ReactUtils.getString(json, "message");
        final ButtonItem[] items = getItems(json);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Slot 0 becomes the negative button, slot 1 the positive, slot 2 the neutral; a null slot
        // simply leaves that button out.
        if(items[0]!=null){
            builder.setNegativeButton(items[0].text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Each callback may be invoked only once, so only the first button press
                    // reaches JavaScript.
                    callback.invoke(items[0].key,items[0].text);
                }
            });
        }

        if(items[1]!=null){
            builder.setPositiveButton(items[1].text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callback.invoke(items[1].key,items[1].text);
                }
            });
        }

        if(items[2]!=null){
            builder.setNeutralButton(items[2].text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callback.invoke(items[2].key,items[2].text);
                }
            });
        }

        builder.create().show();
    }

    /**
     * Always returns a three-slot array, possibly all null when "buttons" is absent or empty; any
     * buttons past the third are ignored.
     */
    private ButtonItem[] getItems(ReadableMap json){
        ButtonItem[] items = new ButtonItem[3];
        ReadableArray buttons = json.hasKey("buttons") ? json.getArray("buttons") : null;
        if(buttons!=null && buttons.size()>0){
            for(int i=0;i<buttons.size() && i<3;i++){
                ReadableMap map = buttons.getMap(i);
                ReadableMapKeySetIterator iterator = map.keySetIterator();
                // Only the first key of each button map is read: {"ok":"Confirm"} gives key "ok"
                // and text "Confirm"; an empty map leaves its slot null.
                if(iterator.hasNextKey()){
                    String key = iterator.nextKey();
                    String value = map.getString(key);
                    ButtonItem item = new ButtonItem(key,value);
                    items[i] = item;
                }
            }
        }
        return items;
    }

    class ButtonItem{
        String key;
        String text;

        public ButtonItem(String key, String text) {
            this.key = key;
            this.text = text;
        }
    }
}
