/*
 * Splash screen that checks runtime permissions and then routes to the ticket login or the normal
 * login screen. onCreate either finishes a relaunch that merely brought the task forward, or goes
 * full screen and calls judgePermission. When all five permissions are held, gotoIntent runs after
 * 1500 ms. Otherwise they are requested, and the permission callback routes after the same delay
 * whatever the user chose. An overlay-permission path uses mHandler messages to warn and then open
 * login. requestSetting fetches and stores server configuration before routing.
 */
package com.evvirio.bpm.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.ActivityUtil;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.login.server.AppDao;
import com.evvirio.bpm.login.server.LoginAPI;
import com.evvirio.bpm.login.server.LoginTicketDao;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.TicketInfo;
import com.evvirio.bpm.model.UserInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StartActivity extends BaseFragmentActivity {
    private static final String TAG = "StartActivity";
    private ViewGroup viewGroup;

    /**
     * Request code for the system overlay settings screen, matched in onActivityResult.
     */
    public static int PERMISSIONWINDOW = 291;

    private boolean flag = false;
    /**
     * Created in onCreate before judgePermission runs, because judgePermission and the permission
     * callback both post delayed work on it.
     */
    private Handler mainHandler;

    /**
     * Message 0 opens login and finishes. Message 1 warns, then after 2500 ms posts
     * gotoLoginActSuccess, which sends message 0. So a refused overlay permission still ends on
     * the login screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ActivityUtil.showBPMLogin(StartActivity.this);
                    StartActivity.this.finish();

                    break;
                case 1:
                    showWarning("授权失败，请开启悬浮窗");
                    mHandler.postDelayed(gotoLoginActSuccess, 2500);
                    break;
            }
        }
    };


    Runnable gotoLoginActSuccess = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 0;

            mHandler.sendMessage(msg);
        }
    };


    Runnable gotoLoginActFail = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;

            mHandler.sendMessage(msg);
        }
    };

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This flag is set when an existing instance was brought forward rather than freshly
        // launched, so the duplicate start finishes without showing the splash again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // requestWindowFeature must be called before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_start);

            mainHandler = new Handler();

            judgePermission();

        }
    }


    public void judgePermission() {
        // All five permissions must be granted. If even one is missing, requestCameraPermission
        // asks for all five again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            // Waits 1500 ms on the main thread before routing, so the splash layout stays visible.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoIntent();
                }
            }, 1500);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Settings.canDrawOverlays exists only from API 23. If overlays are not allowed, the system
     * settings page for this package opens and its result returns under PERMISSIONWINDOW. If they
     * are allowed, the runtime permission check continues.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void askForPermission() {
        if (!Settings.canDrawOverlays(StartActivity.this)) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, PERMISSIONWINDOW);
        } else {
            judgePermission();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSIONWINDOW) {
            // After the user returns from settings, still lacking overlay permission posts
            // gotoLoginActFail after 100 ms. That leads to the warning and, 2500 ms later, the
            // login screen.
            if (!Settings.canDrawOverlays(StartActivity.this)) {
                mHandler.postDelayed(gotoLoginActFail, 100);
            } else {
                judgePermission();
            }
        }
    }


    private void gotoIntent() {
        // A stored ticket routes to the ticket login screen; otherwise the normal login screen
        // opens. Both branches finish the splash.
        TicketInfo ticketInfo = new LoginTicketDao().getLoginTicketInfo();

        if (ticketInfo != null) {
            ActivityUtil.showLoginTicket(this);
            this.finish();
        } else {
            ActivityUtil.showBPMLogin(this);
            this.finish();
        }
    }

    private void requestCameraPermission() {
        // Request code 1 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_CONTACTS
                }, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults is not inspected, so denied permissions do not block startup; routing
        // happens 1500 ms later either way.
        if (requestCode == 1) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoIntent();
                }
            }, 1500);
        }
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackPressed() {
    }



    private void requestSetting(){

        // Runs the request on a new thread and delivers the callbacks on the main thread, so
        // onNext can touch the UI. onCompleted routes through gotoIntent, while onError only
        // defers to the base observer and does not route.
        LoginAPI.getInstance().autoSetting("https://app-server.example:8332/").subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        gotoIntent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {

                        JSONObject jsObj = retModel.getResponse();
                        String logoCode = jsObj.getString("logoCode");
                        String serverUrl = jsObj.getString("serverUrl");

                        UserInfo user = new UserInfo();
                        user.setLogoCode(logoCode);
                        ServerInfo servInfo = new ServerInfo();
                        servInfo.setUrl(serverUrl);
                        servInfo.setUser(user);

                        // A missing "needValCode" or "showForgetPassword" key defaults the
                        // matching login option to false.
                        if (jsObj.containsKey("needValCode")) {
                            boolean isNeed = jsObj.getBoolean("needValCode");
                            servInfo.getLoginConfig().setNeedValCode(isNeed);
                        } else {
                            servInfo.getLoginConfig().setNeedValCode(false);
                        }

                        if (jsObj.containsKey("showForgetPassword")) {
                            boolean isNeedForgotPwd = jsObj.getBoolean("showForgetPassword");
                            servInfo.getLoginConfig().showForgot(isNeedForgotPwd);
                        } else {
                            servInfo.getLoginConfig().showForgot(false);
                        }

                        if (servInfo == null) {
                            RxToast.error(getString(R.string.fail));
                        } else {
                            // Same sequence as the manual setting: save the config, clear the
                            // cached app config, rebuild the session from storage, and remove the
                            // stored showLock and lock values.
                            AppDao.saveServerConfig(LiveBosApplication.getApplication(), servInfo);
                            AppSession.getInstance().getAppConfig().clearAll();
                            AppDao.initAppSession(LiveBosApplication.getApplication());
                            DataShare_ dataShare = new DataShare_(LiveBosApplication.getApplication());
                            dataShare.showLock().remove();
                            dataShare.lock().remove();
                        }
                    }
                });

    }
}
