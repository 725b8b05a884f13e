/*
 * Sends scanned QR code text to the server and announces the outcome through EventHelper rather
 * than returning it. getQrData posts the text, and its response handler runs parseData to turn the
 * JSON reply into a DataRetModel. It then posts either a "qrcode_ok" event carrying the model's
 * data or a "qrcode_fail" event carrying its message. Callers therefore learn the result only by
 * listening for those event names.
 */
package com.evvirio.bpm.qr.server;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.DataRetModel;

import okhttp3.Headers;

public class QRServer {

    public void getQrData(String data) {
        String url = "/plugins/qrcode/process";
        HttpServer http = AppSession.getInstance().getHttpServer();
        RequestParams params = new RequestParams();
        params.add("qrcode", data);
        // The raw code text is sent under the form key "qrcode"; nothing happens until the server
        // answers, and a reply reaches onSuccess asynchronously.
        http.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int i, Headers headers, String responseString) {
                // parseData returns null when success is true but none of modal, form or message
                // is present, and that case is reported as a failure.
                DataRetModel<Object> retModel = parseData(responseString);
                if(retModel != null && retModel.isSuccess()) {
                    EventData eventData = new EventData("qrcode_ok");
                    eventData.put("result", retModel.getData());
                    EventHelper.post(eventData);
                } else {
                    EventData eventData = new EventData("qrcode_fail");
                    eventData.put("message", retModel == null ? null : retModel.getMessage());
                    EventHelper.post(eventData);
                }
            }
        });
        ArrayMap<String, Object> para = new ArrayMap<String, Object>();
        para.put("", "");
    }

    /**
     * Chooses a result by which keys the reply holds, checked in the order modal, form, message;
     * for example {"success":true,"message":"done"} yields a successful model whose data is
     * "done".
     */
    public DataRetModel<Object> parseData(String responseString) {
        JSONObject obj = JSONObject.parseObject(responseString);
        DataRetModel<Object> retModel = null;
        // getBooleanValue gives false when "success" is absent, so a reply without that key takes
        // the failure branch.
        if(obj.getBooleanValue("success")) {
            if(obj.containsKey("modal")) {
                // A modal reply is parsed again as a whole into DataRetModel<AppItem> and cast to
                // the raw type, so the AppItem becomes the event's result; modal wins even if form
                // or message are also present.
                DataRetModel<AppItem> appInfoModel = JSON.parseObject(responseString, new TypeReference<DataRetModel<AppItem>>() {});
                retModel = (DataRetModel) appInfoModel;
            } else if(obj.containsKey("form")) {
                retModel = new DataRetModel<Object>();
                retModel.setSuccess(true);
                // Form replies are not handled; they succeed with a fixed text stating that forms
                // are not supported.
                retModel.setData("暂时不支持表单功能");
            } else if(obj.containsKey("message")) {
                retModel = new DataRetModel<Object>();
                retModel.setSuccess(true);
                retModel.setData(obj.getString("message"));
            }
        } else {
            // On failure only the message is copied; success is left at the model's default.
            retModel = new DataRetModel<Object>();
            retModel.setMessage(obj.getString("message"));
        }
        return retModel;
    }

}
