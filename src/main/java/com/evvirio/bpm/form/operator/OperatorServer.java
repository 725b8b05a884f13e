/*
 * Posts an operator request without blocking the caller. The outcome is broadcast as an
 * "execOperator" EventData through EventHelper, so listeners receive it instead of a return value.
 */
package com.evvirio.bpm.form.operator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.form.FormServer;

import okhttp3.Headers;

public class OperatorServer {
    public void execOperator(String url, final String operator){
        HttpServer httpServer= FormServer.getHttpServer();
        RequestParams params=new RequestParams();
        params.add("PopupWin",true);
        params.add("extWindow",true);
        // Only onSuccess is overridden here. This request does not send extResponse, unlike
        // OperatorApi.execOperator.
        httpServer.post(url,params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data=new EventData("execOperator");
                try{
                    JSONObject json= JSON.parseObject(responseString);
                    boolean success=json.getBooleanValue("success");
                    String message=json.getString("message");
                    data.put("success",success);
                    data.put("message",message);
                    data.put("operator",operator);
                    // "result" carries the full OperatorResponse built from the same JSON.
                    data.put("result",OperatorActionProcess.processOperator(json,operator));
                }catch(Exception e){
                    data.put("success",false);
                    data.put("message","错误:"+e.getMessage());
                }
                // The event is posted on both the success path and the exception path.
                EventHelper.post(data);
            }

        });
    }
}
