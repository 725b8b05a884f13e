/*
 * Sends an operator request as a POST with the PopupWin and extWindow flags set. When the
 * handler's onSuccess runs, it publishes an "execOperator" EventData. That event carries success,
 * message and the operator name, and the parsed OperatorResponse under result. If parsing throws,
 * the event carries success false and the exception message, with no operator or result.
 */
package com.evvirio.bpm.operator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.helper.AppSession;

import okhttp3.Headers;

public class OperatorServer {

    public void execOperator(final String url, final String operator) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams params = new RequestParams();
        params.add("PopupWin", true);
        params.add("extWindow", true);

        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data = new EventData("execOperator");
                try {
                    // A response body that is not valid JSON throws here and ends up in the catch
                    // block.
                    JSONObject jsonObject = JSON.parseObject(responseString);
                    boolean success = jsonObject.getBooleanValue("success");
                    String message = jsonObject.getString("message");
                    data.put("success", success);
                    data.put("message", message);
                    data.put("operator", operator);
                    // processOperator reads success and message again for its own copy, so the
                    // event and the result agree.
                    data.put("result", OperatorActionProcess.processOperator(jsonObject, operator));
                } catch (Exception ex) {
                    data.put("success", false);
                    data.put("message", "错误:" + ex.getMessage());
                }
                // Posted on both the parsed path and the error path, so subscribers get one event
                // for each onSuccess.
                EventHelper.post(data);
            }
        });
    }
}
