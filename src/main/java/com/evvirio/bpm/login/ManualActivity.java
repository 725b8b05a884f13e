/*
 * Lets the user type a server address, fetch that server's configuration and store it as the app's
 * server, then return the resolved address to the calling screen. The annotation processor injects
 * the views and then calls afterViews, which prefills the address field from the session and loads
 * the logo. The set button normalizes the typed address and runs serviceSetting on a new thread.
 * On a successful response, serviceSetting builds a ServerInfo, saves it, rebuilds the session and
 * finishes with RESULT_OK. The scan button instead finishes at once with a flag extra.
 */
package com.evvirio.bpm.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.LogUtils;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.login.server.AppDao;
import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.UserInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.bpm_manual_setting)
public class ManualActivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick, View.OnClickListener {

    @ViewById(R.id.winhead)
    public LBNavigatorTitle winhead;

    @ViewById(R.id.mdraw)
    public SimpleDraweeView mdraw;

    @ViewById(R.id.edit_ip)
    public EditText edit_ip;

    @ViewById(R.id.btn_ip_set)
    public View btn_ip_set;

    @ViewById(R.id.btn_scan)
    public View btn_scan;

    @AfterViews
    public void afterViews() {
        initEvent();
        updatePhoto();
    }

    private void initEvent() {
        winhead.setTitle(R.string.manual);
        winhead.setLeftBtnDrawable(R.drawable.bpm_back, this);
        // Prefills the field with the server URL currently held by the session, so the user edits
        // the existing address rather than retyping it.
        edit_ip.setText(AppSession.getInstance().getServerUrl());

        btn_ip_set.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
    }

    private void updatePhoto() {
        // If the session's logo code cannot be loaded, the bundled bpm_login_logo drawable is
        // shown instead.
        ImageConfig.getInitalize().setImageWithErrorImage(mdraw, AppSession.getInstance().getLogoCode(), R.drawable.bpm_login_logo);
    }

    @Override
    public void onMenuLeftClick(View v) {
        this.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ip_set:
                String logonService = edit_ip.getText().toString();
                if(!logonService.startsWith("http"))
                    logonService = "http://" + logonService;
                // The anonymous Runnable can capture only a final or effectively final local, so
                // the possibly reassigned value is copied here.
                final String finalLogonService = logonService;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serviceSetting(finalLogonService);
                    }
                }).start();
                break;
            case R.id.btn_scan:
                Intent data = new Intent();
                // This result carries no "manual_result" extra, which is how the caller can tell
                // it apart from a completed manual setting.
                data.putExtra("RXSCAN ", true);
                setResult(RESULT_OK, data);
                this.finish();
                break;
        }
    }


    public void serviceSetting(final String value) {
        try {

            String url = value + "/BPMServlet?";

            HttpServer http = AppSession.getInstance().getHttpServer();
            RequestParams params = new RequestParams();
            params.add("_SERVLET_TOKEN_", "AppService");
            params.add("action", "getServerInfo");
            http.post(url, params, new BaseResponseHandler() {

                // These hold the values parsed from the response, so serverUrl can be rewritten
                // before it is stored and returned.
                String logoCode = null;
                String serverUrl = null;

                @Override
                public void onSuccess(int statusCode, Headers headers, String string) {
                    JSONObject jsObj = JSONObject.parseObject(string);
                    jsObj.getJSONObject("user");
                    logoCode = jsObj.getString("logoCode");
                    serverUrl = jsObj.getString("serverUrl");
                    if (serverUrl.contains("localhost")) {
                        serverUrl = value + "/";
                    }
                    UserInfo user = new UserInfo();
                    user.setLogoCode(logoCode);
                    ServerInfo servInfo = new ServerInfo();
                    servInfo.setUrl(serverUrl);
                    servInfo.setUser(user);

                    // A response without "needValCode" is treated as false. "showForgetPassword"
                    // below follows the same default.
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
                        // The order matters: save the new config, clear the cached app config,
                        // then rebuild the session from what was saved. Finally, the stored
                        // showLock and lock values are removed so they do not carry over to the
                        // new server.
                        AppDao.saveServerConfig(LiveBosApplication.getApplication(), servInfo);
                        AppSession.getInstance().getAppConfig().clearAll();
                        AppDao.initAppSession(LiveBosApplication.getApplication());
                        DataShare_ dataShare = new DataShare_(LiveBosApplication.getApplication());
                        dataShare.showLock().remove();
                        dataShare.lock().remove();

                        Intent data = new Intent();
                        // The caller gets the resolved URL, which can differ from the typed text
                        // when the server reported localhost.
                        data.putExtra("manual_result", serverUrl);
                        setResult(RESULT_OK, data);
                        ManualActivity.this.finish();
                    }
                }
            });
        }catch(Exception e) {
            // Only exceptions raised while building or posting the request reach this catch, and
            // they are just logged; the screen stays open.
            LogUtils.d("服务器请求失败");
        }
    }


}
