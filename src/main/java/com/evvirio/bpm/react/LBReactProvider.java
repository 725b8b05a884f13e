/*
 * Contract that the hosting screen implements to give React Native modules access to Android
 * features. It supplies the base activity and the React instance manager, launches activities
 * (optionally with an LBReactCallBack for the result), sends events to JS, and opens, closes or
 * reloads native dialog views.
 */
package com.evvirio.bpm.react;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * RN 原生组件提供者
 *
 */
@Deprecated
public interface LBReactProvider {

    public BaseFragmentActivity getBaseActivity();

    public ReactInstanceManager getReactInstanceManager();

    public void startActivity(Intent intent);

    public void startActivityForResult(Intent intent, int requestCode);

    /**
     * The callback overload lets a module receive this launch's result; LBReactModule.scanQrCode
     * uses it with request code 1.
     */
    public void startActivityForResult(Intent intent, int requestCode, LBReactCallBack callBack);

    public void sendJSEvent(ReactContext reactContext, String eventName, WritableMap eventData);

    public void showDialogView(ReactContext reactContext, ArrayMap<String, Object> params, Callback callback);

    public void closeDialogView(ReactContext reactContext, ArrayMap<String, Object> params);

    /**
     * Refreshes an open dialog view identified by id with new data from JS.
     */
    public void reloadDialogView(int id, ReadableMap data);

}
