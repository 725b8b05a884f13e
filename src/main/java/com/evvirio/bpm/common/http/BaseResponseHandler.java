/*
 * Turns OkHttp call outcomes into app-wide events posted through EventHelper. Transport failures
 * and most unsuccessful statuses become "network_error" events carrying a message, and a 403 whose
 * JSON body has a "logon" key becomes "nologin". A 200 body is handed to onSuccess, and overriding
 * onSuccess is how a caller receives the data; the default only posts "refreshmessage".
 */
package com.evvirio.bpm.common.http;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.helper.AppSession;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

public class BaseResponseHandler implements Callback{
    @Override
    public void onFailure(Call call, IOException e) {
        EventData data = new EventData("network_error");
        // ConnectException gets its own message; every other IOException gets the general network
        // message.
        if (e instanceof ConnectException) {
            data.put("message", "连接超时，无法访问");
        } else if (e instanceof IOException) {
            data.put("message", "无法访问网络");
        } else {
            data.put("message", "异常");
        }
        EventHelper.post(data);
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        int statusCode = response.code();
        switch (statusCode) {
            case 403:
                try {
                    // The stored cookie string is cleared on every 403, before the body is read.
                    AppSession.getInstance().setCookieString("");
                    // 需要登录
                    String s = response.body().string();
                    JSONObject json = JSONObject.parseObject(s);
                    if (json.containsKey("logon")) {
                        EventHelper.post(new EventData("nologin"));
                        // Only this break leaves the 403 case. A body without "logon", or one that
                        // fails to read or parse, falls through into the 408 branch and posts the
                        // retry error.
                        break;
                    }
                } catch (Exception err) {
                }
            case 408:
                //请求超时，请重试该请求
                EventData data = new EventData("network_error");
                data.put("message", "请求错误，请重试");
                EventHelper.post(data);
                break;
            case 500://内部服务器错误
                // Server errors from the loadNav action are dropped silently; any other request
                // URL produces an error event.
                if (!call.request().toString().contains("?action=loadNav")) {
                    EventData d = new EventData("network_error");
                    d.put("message", "内部服务器错误");
                    EventHelper.post(d);
                }
                break;
            case 200: {
                try {
                    // The body is read once here. Exceptions thrown inside onSuccess are caught
                    // too and reported as a data error.
                    onSuccess(statusCode, response.headers(), response.body().string());
                } catch (Exception e) {
                    EventData d = new EventData("network_error");
                    d.put("message", "数据错误");
                    EventHelper.post(d);
                }
                break;
            }
            case 204: {
                // 什么也不想做
                break;
            }
            default: {
                EventData d = new EventData("network_error");
                d.put("message", "请求错误，请重试");
                EventHelper.post(d);
            }
        }

    }

    /**
     * Called from onResponse on the thread OkHttp delivers the callback on.
     */
    public void onSuccess(int statusCode, Headers headers, final String responseString) {
        EventHelper.post(new EventData("refreshmessage"));
    }
}
