/*
 * Implements the deprecated React Native module "LBRCTProgressHUD", which maps progress HUD calls
 * to toasts and to the LOADING dialog fragment of the provider's base activity. show and dismiss
 * toggle that fragment, and showErrorWithStatus also dismisses it. The success and status calls
 * only show a toast.
 */
package com.evvirio.bpm.react.module;

import android.os.Bundle;

import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.react.LBReactProvider;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

@Deprecated
public class ProgressHUDModule extends ReactContextBaseJavaModule {
    private LBReactProvider reactProvider;

    public ProgressHUDModule(ReactApplicationContext reactContext, LBReactProvider reactProvider) {
        super(reactContext);
        this.reactProvider = reactProvider;
    }

    @Override
    public String getName() {
        return "LBRCTProgressHUD";
    }

    @ReactMethod
    public void showSuccessWithStatus(String message) {
        RxToast.success(message);
    }

    @ReactMethod
    public void showErrorWithStatus(String message) {
        RxToast.error(message);
        reactProvider.getBaseActivity().dismissDialogFragment(WrapDialogFragment.LOADING);
    }

    @ReactMethod
    public void showWithStatus(String message) {
        // Shows the same success toast as showSuccessWithStatus and does not open the loading
        // fragment.
        RxToast.success(message);
    }

    @ReactMethod
    public void show() {
        Bundle args = new Bundle();
        // The loading fragment always receives this fixed message; no caller text is passed
        // through.
        args.putString("message", "提示信息");
        reactProvider.getBaseActivity().showDialogFragment(WrapDialogFragment.LOADING, args);
    }

    @ReactMethod
    public void dismiss() {
        reactProvider.getBaseActivity().dismissDialogFragment(WrapDialogFragment.LOADING);
    }
}
