/*
 * Drives the login screen: it fills the user field from the session, takes the password and an
 * optional verification code, and reacts to LoginEvent results from LoginServer in its
 * onEventMainThread handlers. Pressing login first asks LoginServer for a manual setting.
 * MANUALSETTING_OK then runs login(), LOGIN_OK sets loginSuccess and binds the device, and
 * BINDMACHINE_OK ends in IM setup or the main screen. Server settings come from a QR scan or a
 * manual-settings screen, both handled in onActivityResult. On focus change and pause it checks
 * which app is in front and may show a warning toast.
 */
package com.evvirio.bpm.login;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.ActivityUtil;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.event.LoginEvent;
import com.evvirio.bpm.common.event.NetworkEvent;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.AESUtil;
import com.evvirio.bpm.custom.rxtools.RxActivityUtils;
import com.evvirio.bpm.custom.rxtools.view.ActivityScanerCode;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialog;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.model.ImInfo;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.login.push.PushServer;
import com.evvirio.bpm.login.server.LoginAPI;
import com.evvirio.bpm.login.server.LoginServer;
import com.evvirio.bpm.model.LoginConfig;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.UserInfo;
import com.evvirio.bpm.service.AppService;
import com.evvirio.bpm.service.AppServiceConnector;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BPMLoginActitvity extends BaseFragmentActivity {

    private EditText txtUserName;
    private Button btnLogin;
    private Button btn_forget;
    private EditText txtPwd;
    private FrameLayout imageFrame;
    private AppService appService;
    private SimpleDraweeView bpm_drawee;
    private Button btnSetting;
    private AppServiceConnector serviceConnector;
    private Button btn_self_setting;
    private View valCodeGroup;
    private View llForget;
    private EditText txtValCode;
    private TextView tvValError;
    private ImageView valCodeImage;
    /**
     * Set while a scanned server configuration is loading; cleared on either scan outcome or on a
     * manual-settings result.
     */
    private boolean scaning;
    private boolean validateDevice;
    /**
     * Set on LOGIN_OK so that the later device-binding event knows whether to go on to the main
     * screen (BINDMACHINE_OK) or log out again (BINDMACHINE_FAIL).
     */
    private boolean loginSuccess = false;
    private boolean paused = false;
    /**
     * 是否是登录页面
     */
    private boolean isLogin = false;
    private String userName;
    /**
     * Keeps userName in step with the trimmed user field on every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            userName = txtUserName.getText().toString().trim();
            final UserInfo userInfo = new UserInfo();
            userInfo.setUserId(userName);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bpm_login);
        initView();
        initEvent();
        // Once the AppService binds, a pending update is announced by posting an "upgrade" event;
        // the connector is released in onDestroy.
        serviceConnector = new AppServiceConnector() {

            @Override
            public void onServiceConnected() {
                appService = getAppService();
                if (appService != null && appService.hasUpdate()) {
                    EventHelper.post(new EventData("upgrade"));
                }
            }

        };
        serviceConnector.connect(this);
        // Runs after initView because it writes into the views found there.
        refreshUI();
    }

    private void initView() {
        txtUserName = (EditText) findViewById(R.id.login_username);
        txtUserName.getPaint().setFakeBoldText(true);
        txtPwd = (EditText) findViewById(R.id.login_passwd);
        txtValCode = (EditText) findViewById(R.id.valCode);
        imageFrame = (FrameLayout) findViewById(R.id.imageFrame);
        tvValError = (TextView) findViewById(R.id.tvValError);
        btnLogin = (Button) findViewById(R.id.bpm_login_btn);
        btn_forget = (Button) findViewById(R.id.btn_forget);
        // The login button does not log in directly: it asks LoginServer for a manual setting, and
        // the MANUALSETTING_OK event then calls login().
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginServer.getInstance().manualSetting();
            }
        });
        bpm_drawee = (SimpleDraweeView) findViewById(R.id.bpm_drawee);
        btnSetting = (Button) findViewById(R.id.scan_btn);
        txtUserName.addTextChangedListener(textWatcher);
        valCodeGroup = findViewById(R.id.valCodeGroup);
        llForget = findViewById(R.id.ll_forget);
        txtValCode = (EditText) findViewById(R.id.valCode);
        valCodeImage = (ImageView) findViewById(R.id.valCodeImage);
        // Tapping the code image area fetches a fresh image and resets the shown image, the error
        // text and the entered code.
        imageFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadValCodeImage();
                valCodeImage.setVisibility(View.VISIBLE);
                tvValError.setVisibility(View.GONE);
                txtValCode.setText("");
            }
        });
    }

    private void initEvent() {

        // Opens the server's ForgetPassword page, built from the session server URL, in a WebView
        // inside a dialog.
        btn_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final RxDialog rxDialog = new RxDialog(BPMLoginActitvity.this);
                View inflate = LayoutInflater.from(BPMLoginActitvity.this).inflate(R.layout.bpm_dialog_webview, null);
                WebView mWebView=(WebView)inflate.findViewById(R.id.dg_webview);
                //设置启用javascript
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                //设置webview支持的渲染特性,这里设置采用高渲染等级，渲染优先级高
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                //设置webview支持缩放
                webSettings.setSupportZoom(true);
                //不设置webview缩放屏幕
                webSettings.setUseWideViewPort(false);

                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//网页自适应
                ImageView imCancel = (ImageView)inflate.findViewById(R.id.btn_cancel);
                // 加载服务器端的页面
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.loadUrl(AppSession.getInstance().getServerUrl() + "BPMServlet?_SERVLET_TOKEN_=ForgetPassword&");
                rxDialog.setContentView(inflate);
                rxDialog.setCancelable(false);// false 点击取消按钮消失，true点击屏幕边缘和取消按钮都会消失
                rxDialog.show();

                imCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      rxDialog.dismiss();// 关闭弹窗
                    }
                });
            }
        });

        // Starts the scanner with request code 61696, the same code onActivityResult matches to
        // read the scan result.
        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RxActivityUtils.skipActivityForResult(BPMLoginActitvity.this, ActivityScanerCode.class, 61696);
            }
        });
        btn_self_setting = (Button) findViewById(R.id.self_setting_btn);
        // Opens the manual-settings activity and waits for its result.
        btn_self_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BPMLoginActitvity.this, ManualActivity_.class);
                startActivityForResult(intent, MANUAL_SETTING_CODE);
            }
        });
    }

    /**
     * Refills the form from the session. The stored user id, or empty text if there is none, goes
     * into the user field, and focus moves to the password when an id exists. The logo and the
     * code and forgot-password rows then follow the current server's config.
     */
    protected void refreshUI() {
        txtUserName.setText(StringUtils.defaultString(AppSession.getInstance()
                .getUser().getUserId()));
        if (!AppSession.getInstance().getUser().getUserId().isEmpty()) {
            txtUserName.clearFocus();
            txtPwd.requestFocus();
        }
        updatePhoto();
        updateValCode();
    }

    /**
     * Each case that ends a wait hides the progress dialog; the normal LOGIN_OK path leaves it up
     * until binding or IM setup finishes.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event.getStatus()) {
            // NONE refreshes the code row and still binds the device; loginSuccess is not changed
            // here, so a later BINDMACHINE_OK opens the main screen only if an earlier LOGIN_OK
            // set it.
            case LoginEvent.NONE: {
                updateValCode();
                LoginServer.getInstance().bindMachine();
                hideProgressDialog();
            }
            break;
            case LoginEvent.LOGIN_OK: {
                // With a true ticketFail extra the login counts as not yet done and the form is
                // reset; login() removes that extra, so a manual retry reaches the else branch.
                if (getIntent() != null
                        && getIntent().getBooleanExtra("ticketFail", false)) {
                    updateValCode();
                    hideProgressDialog();
                } else {
                    loginSuccess = true;
                    LoginServer.getInstance().bindMachine();
                }
                break;
            }
            // The password and code are cleared, so a retry needs both entered again; a null
            // message falls back to the default text.
            case LoginEvent.LOGIN_FAILED:
                txtPwd.setText("");
                updateValCode();
                hideProgressDialog();
                showError(event.getMessage() == null ? "登录失败!" : event.getMessage());
                break;
            case LoginEvent.SCAN_OK: {
                scaning = false;
                refreshUI();
                hideProgressDialog();
            }
            break;
            case LoginEvent.SCAN_FAILED: {
                scaning = false;
                showError(event.getMessage());
                hideProgressDialog();
            }
            break;
            // A binding failure undoes a login that already succeeded: with loginSuccess set,
            // doLogout runs.
            case LoginEvent.BINDMACHINE_FAIL:
                hideProgressDialog();
                validateDevice = false;
                showError(event.getMessage());
                if (loginSuccess)
                    LoginServer.getInstance().doLogout();
                break;
            // Binding alone does nothing unless loginSuccess is set; then the current IM's
            // isThirdTM chooses between imInit and going straight to sucessLogin.
            case LoginEvent.BINDMACHINE_OK: {
                validateDevice = true;
                if (loginSuccess) {
                    if (AppSession.getInstance().getCurrentIm().isThirdTM()) {
                        imInit();
                    } else {
                        sucessLogin();
                    }

                }
            }
            break;
            // Second half of the login button: the manual-setting step succeeded, so the actual
            // login runs now.
            case LoginEvent.MANUALSETTING_OK:
                login();
                break;
            case LoginEvent.MANUALSETTING_Fail:
                showError(event.getMessage());
                break;
        }
    }

    /**
     * Any network event hides the progress dialog; only ERROR also shows the network-error text.
     */
    public void onEventMainThread(NetworkEvent event) {
        hideProgressDialog();
        if (event.equals(NetworkEvent.ERROR)) {
            showError(getResources().getString(R.string.neterror));
        }
    }

    /**
     * Every event hides the progress dialog; events with op "nologin" stop here, and all others go
     * on to the base class.
     */
    @Override
    public void onEventMainThread(EventData event) {
        hideProgressDialog();
        if (!event.getOp().equals("nologin")) {
            super.onEventMainThread(event);
        }
    }

    private void updatePhoto() {

        // Loads the session's logo code into the drawee and falls back to the bundled login logo
        // on error.
        ImageConfig
                .getInitalize()
                .setImageWithErrorImage(
                        bpm_drawee,
                        AppSession.getInstance().getLogoCode(),
                        R.drawable.bpm_login_logo);
    }

    /**
     * Removing ticketFail first makes the next LOGIN_OK bind the device instead of resetting the
     * form. A verification code is checked only when the current server's LoginConfig asks for
     * one; a missing config means no code, and valCode then stays null.
     */
    private void login() {
        if (getIntent() != null
                && getIntent().hasExtra("ticketFail"))
            getIntent().removeExtra("ticketFail");
        String pwd = null;
        String valCode = null;
        pwd = txtPwd.getText().toString();

        if (StringUtils.isEmpty(pwd)) {
            showError(getResources().getString(R.string.password));
        } else {
            final LoginConfig config = AppSession.getInstance()
                    .getCurrentServer().getLoginConfig();
            final boolean needValCode = config == null ? false : config
                    .isNeedValCode();
            if (needValCode) {
                valCode = txtValCode.getText().toString();
                if (StringUtils.isEmpty(valCode)) {
                    showError("请输入验证码!");
                    return;
                }
            }
            showProgressDialog();
            LoginServer.getInstance().login(pwd, valCode);
        }
    }

    /**
     * When the config needs a code, the code row is shown, its text cleared and a new image
     * fetched; the forgot-password row follows isForgot. With no server or no config, only the
     * code row is hidden and the forgot row keeps its state.
     */
    private void updateValCode() {
        final ServerInfo curServer = AppSession.getInstance()
                .getCurrentServer();
        if (curServer == null || curServer.getLoginConfig() == null) {
            valCodeGroup.setVisibility(View.GONE);
        } else {
            if (curServer.getLoginConfig().isNeedValCode()) {
                valCodeGroup.setVisibility(View.VISIBLE);
                txtValCode.setText("");
                loadValCodeImage();
            } else {
                valCodeGroup.setVisibility(View.GONE);
            }
            if (curServer.getLoginConfig().isForgot()) {
                llForget.setVisibility(View.VISIBLE);
            } else {
                llForget.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fetches the image from the current server URL plus "/LoginImg?" off the main thread. Success
     * shows the bitmap; failure hides the image and shows the error text, and a tap on imageFrame
     * tries again.
     */
    private void loadValCodeImage() {

        final String codeUrl = AppSession.getInstance().getCurrentServer()
                .getUrl() + "/LoginImg?";
        new LoadValCodeImageTask() {

            @Override
            protected void sucess(Bitmap bitmap) {
                valCodeImage.setImageBitmap(bitmap);
            }

            @Override
            protected void fail() {
                valCodeImage.setVisibility(View.GONE);
                tvValError.setVisibility(View.VISIBLE);
            }
        }.execute(codeUrl);
    }

    /**
     * Final step of each successful path (direct, RONG or XMPP): it registers the ticket, starts
     * push, opens the main screen and finishes this activity.
     */
    private void sucessLogin() {
        LoginServer.getInstance().registerTicket();
        PushServer.getInstance().initPusth();
        ActivityUtil.showMain(BPMLoginActitvity.this);
        finish();
        hideProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the base class's exit(), and its return value is reported as the key
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return exit();
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A scan result must contain the text logoCode, serverUrl and uid. An empty result is
        // ignored, and one lacking, say, "uid" shows noBPMScan. A valid result starts loading the
        // server config, whose SCAN_OK or SCAN_FAILED event later clears scaning.
        if (requestCode == 61696
                && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("ScanResult");

            if (StringUtils.isEmpty(result)) {
                return;
            } else if (!result.contains("logoCode")
                    || !result.contains("serverUrl")
                    || !result.contains("uid")) {
                showError(getResources().getString(R.string.noBPMScan));
                return;
            }
            scaning = true;
            showProgressDialog();
            LoginServer.getInstance().loadServerFromScan(result);
        }
        // MANUAL_SETTING_CODE is the manual-settings request code. A result with no manual_result can send the
        // user on to the scanner.
        if (requestCode == MANUAL_SETTING_CODE
                && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String manual_result = null;
            manual_result = bundle.getString("manual_result");
            if (StringUtils.isNotEmpty(manual_result)) {
                scaning = false;
                refreshUI();
            } else if (bundle.containsKey("RXSCAN ")) {
                RxActivityUtils
                        .skipActivityForResult(BPMLoginActitvity.this, ActivityScanerCode.class, 61696);
            }
        }

    }

    private void imInit() {
        // The IM type picks the path: RONG fetches IM settings from the server first, XMPP logs in
        // at once and then posts "XMPPInit", and any other type clears the third-party flag and
        // logs in.
        if ("RONG".equals(ImUtils.imType())) {
            // The request runs on a new thread and its result arrives on the main thread, so
            // onNext may touch the UI and start the main screen.
            LoginAPI.getInstance().initIM().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(RetModel retModel) {
                    // Each short key fills one ImInfo field. "token" is read after "u", so when
                    // both are present the token wins: {"t":"RONG","u":"a","token":"b"} leaves
                    // IM_USER as "b". The value under "i" must be numeric text, or Long.parseLong
                    // throws into the catch.
                    JSONObject data = retModel.getResponse().getJSONObject("data");
                    ImInfo imInfo = AppSession.getInstance().getCurrentIm();
                    String _t = data.getString("t");
                    imInfo.setIM_WITCH(_t);
                    try {
                        if (data.containsKey("u")) {
                            imInfo.setIM_USER(data.getString("u"));
                        }
                        if (data.containsKey("s")) {
                            imInfo.setIM_SEVERURL(data.getString("s"));
                        }
                        if (data.containsKey("k")) {
                            imInfo.setIM_APPKEY(data.getString("k"));
                        }
                        if (data.containsKey("i")) {
                            long eb_id = Long.parseLong(data.getString("i"));
                            imInfo.setIM_APPID(eb_id);
                        }
                        if (data.containsKey("p")) {
                            imInfo.setIM_PASSWORD(AESUtil.decrypt(data.getString("p")));
                        }
                        if (data.containsKey("token")) {
                            String token = data.getString("token");
                            imInfo.setIM_USER(token);
                        }
                        // Only a returned type of RONG clears the third-party flag and completes
                        // login here.
                        if ("RONG".equals(_t)) {
                            AppSession.getInstance().getCurrentIm().setThirdTM(false);
                            sucessLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


        } else if ("XMPP".equals(ImUtils.imType())) {

            sucessLogin();
            EventHelper.post(new EventData("XMPPInit"));

        } else {
            AppSession.getInstance().getCurrentIm().setThirdTM(false);
            sucessLogin();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the service binding made in onCreate.
        if (serviceConnector != null)
            serviceConnector.disconnect(this);
        super.onDestroy();
    }

    @Override
    public void onForeground() {
    }


    /**
     * Looks only at the most recent task. It returns true when that task's top or base activity
     * belongs to this package, or when the top package matches an installed system app, and false
     * otherwise, including when the task entry is null.
     */
    private boolean isSafe(Context context) {
        boolean isSafe = true;
        String myPackageName = context.getPackageName();
        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = actvityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
        if (taskInfo != null) {
            if (taskInfo.topActivity.getPackageName().equals(myPackageName) || taskInfo.baseActivity.getPackageName().equals(myPackageName)) {
                return isSafe;
            }
            // another app is on top: only safe if it is a system app
            String currentPkgTopName = taskInfo.topActivity.getPackageName();
            List<ApplicationInfo> listAppcations = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (ApplicationInfo app : listAppcations) {
                // The loop returns at the first system app whose package name equals the top
                // package.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    if (app.packageName.equals(currentPkgTopName)) {
                        return isSafe;
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When this activity is itself on top, no check is made; otherwise the foreground check
        // runs, and a false result shows the warning toast.
        super.onWindowFocusChanged(hasFocus);
        boolean unSafe = false;
        if (this.isCurrent()) {
            isLogin = true;
        } else {
            isLogin = false;
            unSafe = !isSafe(this);
        }
        if (unSafe) {
            this.showWarn();
        }
    }

    /**
     * Compares the top activity of the most recent task with this class's fully qualified name
     * written out as a string, so renaming or moving the class needs this literal changed too.
     */
    private boolean isCurrent() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tInfo = mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo currentt = tInfo.get(0);
        if (currentt.topActivity.getClassName().equals("com.evvirio.bpm.login.BPMLoginActitvity"))
            return true;
        return false;

    }

    private void showWarn() {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.safe_warn), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onPause() {
        // Unlike onWindowFocusChanged, every pause runs the check, so leaving for another app
        // shows the warning whenever the check fails.
        paused = true;
        super.onPause();
        boolean unSafe = false;
        unSafe = !isSafe(this);
        if (unSafe) {
            this.showWarn();
        }
    }

    /**
     * Any exception from removing the dialog is dropped, so it never reaches the event handlers
     * that call this.
     */
    public void hideProgressDialog() {
        try {
            removeTransDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Same guard: a failure to show the dialog is dropped and the caller carries on.
     */
    public void showProgressDialog() {
        try {
            showTransDialog(null);
        } catch (Exception e) {
        }
    }

}
