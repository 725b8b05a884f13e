package com.evvirio.bpm.react.module;

import com.evvirio.bpm.react.module.dialog.RCTProgressHUD;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Bridge module "LBRCTProgressHUD"; every display call is posted to the UI thread because the HUD
 * is a view.
 */
public class LBProgressHUD extends ReactContextBaseJavaModule {
    private RCTProgressHUD progressHUD;

    public LBProgressHUD(ReactApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getName() {
        return "LBRCTProgressHUD";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        if(progressHUD!=null){
            progressHUD.dismiss();
            progressHUD = null;
        }
        super.onCatalystInstanceDestroy();
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Creates the HUD lazily against whichever activity is current at the first call; later calls
     * reuse it even if the activity changes.
     */
    public RCTProgressHUD getProgressHUD() {
        if(progressHUD == null){
            progressHUD = new RCTProgressHUD(getCurrentActivity());
        }
        return progressHUD;
    }

    @ReactMethod
    public void show() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressHUD().show();
            }
        });
    }

    @ReactMethod
    public void showStatus(final String message){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressHUD().showWithStatus(message);
            }
        });
    }

    @ReactMethod
    public void showWithStatus(final String status) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressHUD().showWithStatus(status);
            }
        });
    }

    @ReactMethod
    public void showSuccessWithStatus(final String message) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressHUD().showSuccessWithStatus(message);
            }
        });
    }

    @ReactMethod
    public void showErrorWithStatus(final String message) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressHUD().showErrorWithStatus(message);
            }
        });
    }

    @ReactMethod
    public void showInfoWithStatus(final String message){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressHUD().showInfoWithStatus(message);
            }
        });
    }

    @ReactMethod
    public void dismiss(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling dismiss before any show still builds a HUD, then dismisses it.
                getProgressHUD().dismiss();
            }
        });
    }

    @ReactMethod
    public void showStatusWithMask(final String message,final int op){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressHUD().showWithStatus(message,op);
            }
        });
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
