/*
 * Builds RxJava Observables for login-time server calls. Each posts form parameters through
 * RxUtils and maps the response text to a RetModel. initIM calls the session server's loadRong
 * userToken action and takes success from the response's success flag. autoSetting calls the
 * getServerInfo action on a server URL supplied by the caller.
 */
package com.evvirio.bpm.login.server;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.event.LoginEvent;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.functions.Func1;

public class LoginAPI {
    private static LoginAPI one;
    private boolean server;

    private LoginAPI() {
    }

    public static LoginAPI getInstance() {
        if (one == null) {
            one = new LoginAPI();
        }
        return one;
    }

    /**
     * Posted as a sticky EventBus event, so subscribers that register later still receive the most
     * recent LoginEvent.
     */
    private void triggerEvent(LoginEvent loginEvent) {
        EventBus.getDefault().postSticky(loginEvent);
    }

    /**
     * 初始化融云聊天IM
     */
    public Observable<RetModel> initIM() {
        String url = AppSession.getInstance().getServerUrl() + "/plugin/app.do?action=loadRong&actionType=userToken";
        RequestParams params = new RequestParams();
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject response = JSONObject.parseObject(s);
                    // fastjson's getBoolean returns a Boolean, so a missing success key yields
                    // null and unboxing it throws. The catch then reports a failure with the
                    // exception text as the message.
                    boolean isOk = response.getBoolean("success");
                    String message = response.getString("message");
                    if (isOk) {
                        // On success the whole parsed response is kept and message stays unset.
                        retModel.setResponse(response);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    public Observable<RetModel> autoSetting(String serverUrl) {
        String url = serverUrl + "/BPMServlet?";
        RequestParams params = new RequestParams();
        params.add("_SERVLET_TOKEN_", "AppService");
        params.add("action", "getServerInfo");
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    // A parsed response never sets success here, so RetModel's own default decides
                    // it; only a parse failure sets success to false explicitly.
                    JSONObject response = JSONObject.parseObject(s);
                    retModel.setResponse(response);
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }
}
