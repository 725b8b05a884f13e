/*
 * Sends object list and operator requests through the session's HTTP client and reports each reply
 * as an EventData posted through EventHelper, so callers get results in their event handlers
 * rather than as return values. List replies become a "getList" event holding the parsed model.
 * Operator replies go through processOperatorResponse, which posts an "OperatorResponse" event
 * whose "type" tells the receiver whether to open a form, a dialog, a waiting step, a result, a
 * workflow step, a submit or an object list.
 */
package com.evvirio.bpm.object.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.Operator;

import java.util.List;

import okhttp3.Headers;

public class ObjectServer {

    /**
     * mPage is sent as the pageNo parameter, so page 2 posts pageNo=2.
     */
    public void getList(String url, int mPage) {
        RequestParams params = new RequestParams();
        params.add("pageNo", "" + mPage);

        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data = new EventData("getList");
                try {
                    RetModel model = ObjectDataParser.parserObject(responseString);
                    data.put("result", model);
                } catch (Exception e) {
                    data.put("result", new RetModel(false, "错误:" + e.getMessage()));
                }
                EventHelper.post(data);
            }
        });

    }


    /**
     * The submit flags are added only when the operator itself is marked as a submit; checked
     * values are added one by one under the same checkbox key, so ids 3 and 7 give two checkbox
     * entries.
     */
    public void execOperator(final Operator operator, List<String> checkeds) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams params = new RequestParams();
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        if (operator.isSubmit()) {
            params.add("isSubmit", "1");
            params.add("extResponse", "true");
        }
        if (checkeds != null) {
            for (String value : checkeds) {
                params.add("checkbox", value);
            }
        }

        httpServer.post(operator.getUrl(), params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                processOperatorResponse(responseString);
            }

        });
    }


    public void execOperator(String url) {
        execOperator(url, null);
    }

    /**
     * Here the submit flags follow the checked list instead: any non-null list, even an empty one,
     * marks the request as a submit.
     */
    public void execOperator(String url, List<String> checkeds) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams params = new RequestParams();
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        if (checkeds != null) {
            for (String value : checkeds) {
                params.add("checkbox", value);
            }

            params.add("isSubmit", "1");
            params.add("extResponse", "true");
        }
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                processOperatorResponse(responseString);
            }
        });

    }

    public void processOperatorResponse(String responseString) {
        // The raw reply text is kept under "response" before parsing, so it is there even when
        // parsing fails.
        EventData data = new EventData("OperatorResponse");
        data.put("response", responseString);
        try {
            JSONObject json = JSON.parseObject(responseString);

            boolean success = json.getBooleanValue("success");
            String message = json.getString("message");
            data.put("success", success);
            data.put("message", message);

            if (json.containsKey("title")) {
                json.getString("title");
            }

            // The checks run in this order and each later match overwrites type, and for dialog
            // and objectList also result; a reply with both "form" and "config" ends as "dialog"
            // holding the config JSON, and one with objectName, data and model always ends as
            // "objectList".
            if (json.containsKey("form")) {
                // A form reply marked as workflow is parsed as a whole layout and reported as a
                // step; any other form is reported to be opened directly.
                if (json.containsKey("type") && "workflow".equals(json.getString("type"))) {
                    RetModel retModel = ObjectDataParser.parserObject(json);
                    data.put("type", "step");
                    data.put("result", retModel);
                } else {
                    //表单直接显示出来
                    FormObject formObject = FormDao.parserForm(json.getJSONObject("form"));
                    data.put("type", "form");
                    data.put("result", formObject);
                }
            }
            if (json.containsKey("config")) {
                //弹出显示select
                JSONObject dialogJson = json.getJSONObject("config");
                data.put("type", "dialog");
                data.put("result", dialogJson);
            }

            if (json.containsKey("waiting")) {
                JSONObject jsonObject = json.getJSONObject("waiting");
                // The waiting message replaces the top-level message in the event.
                data.put("message", jsonObject.getString("message"));
                data.put("target", jsonObject.getString("target"));
                data.put("type", "waiting");
            }
            if (json.containsKey("currentId")) {
                //表示操作成功
                if (json.containsKey("data")) {
                    JSONObject dataObject = json.getJSONObject("data");
                    if (dataObject.getBooleanValue("submit")) {
                        data.put("url", dataObject.getString("url"));
                    }
                    data.put("type", "submit");
                } else {
                    data.put("type", "result");
                    data.put("currentId", json.getString("currentId"));
                }
            }

            if (json.containsKey("objectName") && json.containsKey("data") && json.containsKey("model")) {
                data.put("type", "objectList");
                data.put("result", ObjectDataParser.parserObject(json));
            }

        } catch (Exception e) {
            // A parse or lookup error marks the event as failed with the exception message, and
            // the event is posted in every case.
            data.put("success", false);
            data.put("message", "错误:" + e.getMessage());

        }
        EventHelper.post(data);
    }
}
