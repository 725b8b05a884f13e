/*
 * Contract for a native dialog body that can supply its view and be refreshed with new data sent
 * from JS.
 */
package com.evvirio.bpm.react;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;

/**
 * Dialog接口，用于控制显示对话框
 */
public interface LBRCTDialogInterface {

    public View getView();

    public void reload(ReadableMap data);

}
