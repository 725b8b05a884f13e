/*
 * Drives the server's push endpoints through the session's HttpServer. initPusth fetches push
 * settings and starts the provider the server names. It posts a "push_error" event when the
 * request fails or the settings are unparseable, disabled or name an unknown provider.
 * regsiterPush sends a device token with device details and posts "push_error" with a message
 * unless the server confirms success. unbindPush only stops the factory's default provider
 * locally.
 */
package com.evvirio.bpm.login.push;

import android.os.Build;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.helper.AppSession;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONObject;

public class PushServer {
    private static PushServer one;

    private PushServer() {
    }

    public static PushServer getInstance() {
        if (one == null) {
            one = new PushServer();
        }
        return one;
    }

    /**
     * 初始化Push
     */
    public void initPusth() {
        String pushType = PushFactory.getInstance().getPushType();
        // getPushType always returns "xiaomi", so the URL ends in pushProvider=xiaomi; the
        // provider actually started is chosen later from the response's push_provider field.
        String url = "/plugins/app/apnConfigure.jsp?pushProvider="+pushType;
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                PushConfig pushConfig = null;
                boolean push_enabled = false;
                String push_provider = null;
                try {
                    JSONObject json = new JSONObject(responseString);
                    // getBoolean, getString and getJSONObject throw on a missing or mistyped key,
                    // which jumps to the catch and leaves pushConfig null. The three config fields
                    // use optString with a null fallback, so absent ones stay null instead of
                    // failing.
                    push_enabled = json.getBoolean("push_enabled");
                    push_provider = json.getString("push_provider");
                    JSONObject push_config = json.getJSONObject("push_config");
                    pushConfig = new PushConfig();
                    pushConfig.setAppKey(push_config.optString("api_key",null));
                    pushConfig.setAppTag(push_config.optString("apptag",null));
                    pushConfig.setAppId(push_config.optString("appid",null));
                } catch (Exception ex) {
                    pushConfig = null;
                }
                // All three must hold. For example, push_enabled true with push_provider "baidu"
                // starts the empty provider and posts no error.
                if (push_enabled && push_provider!=null && pushConfig!=null) {
                    PushProvider pushProvider = PushFactory.getInstance().getPushProvider(push_provider);
                    if (pushProvider!=null){
                        pushProvider.startWork(LiveBosApplication.getApplication().getApplicationContext(),pushConfig);
                    }else{
                        EventHelper.post(new EventData("push_error"));
                    }
                } else {
                    EventHelper.post(new EventData("push_error"));
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                EventHelper.post(new EventData("push_error"));
            }
        });
    }

    /**
     * 注册Push
     *
     * @param deviceToken 推送Token
     */
    public void regsiterPush(String deviceToken, String pushProvider, String pushSetting) {
        String url = "/plugins/app/apnRegistry.jsp";
        RequestParams params = new RequestParams();
        params.add("deviceToken", deviceToken);
        params.add("deviceID", DeviceUtils.getDeviceId(LiveBosApplication.getApplication()));
        params.add("deviceName", Build.MODEL);
        // deviceType and regToken are sent as the fixed values 2 and true on every registration.
        params.add("deviceType", 2);
        params.add("regToken", true);
        params.add("pushProvider", pushProvider);
        // pushSetting is left out when null; the other parameters are added unconditionally.
        if (pushSetting!=null){
            params.add("pushSetting",pushSetting);
        }
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // An unparseable body and a missing success flag both leave success false and are
                // reported as a failure. Only onSuccess is overridden here, so request failures
                // are not turned into a push_error by this handler.
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(responseString);
                    success = json.optBoolean("success", false);
                } catch (Exception e) {
                }
                if (!success) {
                    EventData eventData = new EventData("push_error");
                    eventData.put("message", "注册push失败");
                    EventHelper.post(eventData);
                }
            }
        });

    }

    public void unbindPush(){
        // Stops the provider for the factory's fixed type, which may differ from the one initPusth
        // started from the server's push_provider.
        PushProvider pushProvider = PushFactory.getInstance().getPushProvider();
        if(pushProvider!=null){
            pushProvider.stopWork(LiveBosApplication.getApplication().getApplicationContext());
        }
    }

}
