/*
 * Shows a form full-screen inside a dialog and bridges its actions to JavaScript. The constructor
 * lays out the form and hands it a ReactFormInterface whose onReactAction calls sendJSEvent. When
 * items is non-empty, the constructor also turns the first item's JSON into a right-hand title
 * button that fires the same path. Every event carries dlgId so the JavaScript side can tell
 * dialogs apart. Progress display goes to the host's dialog fragments when it is a
 * BaseFragmentActivity and to the LBProgressHUD native module otherwise, and the left title button
 * dismisses.
 */
package com.evvirio.bpm.react.module.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.form.LBCellViewFactory;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.react.form.LBReactQButtonCell;
import com.evvirio.bpm.react.form.ReactFormInterface;
import com.evvirio.bpm.react.module.LBProgressHUD;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

public class FormReactDialog extends Dialog implements LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick {
    private Activity mActivity;
    /**
     * Identifier sent as dialogId with each JavaScript event emitted from this dialog.
     */
    private int dlgId;
    private ReactContext reactContext;

    public FormReactDialog(Activity activity, final FormObject formObject, final ArrayList<String> items, int dlgId, ReactContext reactContext) {
        super(activity, R.style.FullScreenDialog);
        mActivity = activity;
        this.reactContext = reactContext;
        this.dlgId = dlgId;
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true on the back key's release consumes it, so the hardware back
                // button does not cancel the dialog; leaving is through the left title button
                // instead.
                return event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.activity_form);

        LBNavigatorTitle mNavigatorTitle = (LBNavigatorTitle) findViewById(R.id.winhead);
        final FormLayout formLayout = (FormLayout) findViewById(R.id.form);
        mNavigatorTitle.setTitle(formObject.getTitle());
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
        // Registered before formLayout.setup runs, so the mapping from QButtonElement to the React
        // cell class is already in place when setup is called.
        LBCellViewFactory.getInstance().register("QButtonElement", LBReactQButtonCell.class);

        ReactFormInterface formInterface = new ReactFormInterface() {
            @Override
            public void onReactAction(String actionName) {
                sendJSEvent(actionName);
            }

            @Override
            public Activity getBaseActivity() {
                return mActivity;
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {

            }

            @Override
            public void startActivity(Intent intent) {
                mActivity.startActivity(intent);
            }

            @Override
            public void setFormObject(FormObject formObject) {

            }

            @Override
            public void showDialogFragment(int id) {
                // A BaseFragmentActivity shows its own dialog fragment for the given id; any other
                // host falls back to the React progress HUD module, where the id is not used.
                if (mActivity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mActivity).showDialogFragment(id);
                } else {
                    reactContext.getNativeModule(LBProgressHUD.class).show();
                }
            }

            @Override
            public void dismissDialogFragment(int id) {
                if (mActivity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mActivity).dismissDialogFragment(id);
                } else {
                    reactContext.getNativeModule(LBProgressHUD.class).dismiss();
                }
            }
        };

        formLayout.setup(formObject, formInterface);

        // Without items the dialog simply has no right-hand button; setup has already run, so the
        // form itself is complete.
        if (items == null || items.isEmpty()) {
            return;
        }

        // Only the first item is read. For example {title: Save, actionFn: onSave} labels the
        // button Save, and a tap emits the JavaScript event onSave with {dialogId: dlgId}.
        final JSONObject json = JSON.parseObject(items.get(0));
        mNavigatorTitle.setRightBtnText(json.getString("title"), new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                // The interface is fetched from the form context and cast, so it must be a
                // ReactFormInterface such as the one given to setup; its onReactAction then
                // reaches sendJSEvent.
                ReactFormInterface formInterface = (ReactFormInterface) formLayout.getFormContext().getFormInterface();
                String name = json.getString("actionFn");
                formInterface.onReactAction(name);
            }
        });
    }

    /**
     * Emits a device event whose name is fun and whose payload holds only dialogId, through the
     * RCTDeviceEventEmitter JS module of the stored ReactContext.
     */
    public void sendJSEvent(String fun) {
        WritableMap params = Arguments.createMap();
        params.putInt("dialogId", dlgId);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(fun, params);
    }

    @Override
    public void onMenuLeftClick(View v) {
        dismiss();
    }

    @Override
    public void onMenuRightClick(View v) {
    }
}
