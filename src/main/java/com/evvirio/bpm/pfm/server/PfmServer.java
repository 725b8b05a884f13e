/*
 * Sends requests to the server's UIProcessor endpoint and hands back the results in two styles.
 * initPerformance returns an Rx Observable that turns the raw GET response into a RetModel.
 * loadPfm posts a form and delivers its answer later as a "queryList" event through EventHelper.
 * Both wrap the outcome in a RetModel, so callers check success before reading the payload. The
 * class keeps no request state; getInstance creates one shared object on first use.
 */
package com.evvirio.bpm.pfm.server;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;

import okhttp3.Headers;

import rx.Observable;
import rx.functions.Func1;

/**
 * 绩效服务端
 */
public class PfmServer {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static PfmServer one = null;

    private PfmServer() {
    }

    /**
     * 单一实例
     */
    public static PfmServer getInstance() {
        if (one == null) {
            one = new PfmServer();
        }
        return one;
    }

    public Observable<RetModel> initPerformance(String TASK_TYPE, int pageNo, String fliterTypeString) {
        String url = "/UIProcessor?Table=Performance_Task_Center";
        RequestParams params = new RequestParams();
        params.add("TASK_TYPE", TASK_TYPE);
        params.add("pageNo", pageNo);
        params.add("fliter", fliterTypeString);
        // The caller gets a RetModel for each response; mapping happens only on the text that
        // RxUtils.get emits.
        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String responseString) {
                        RetModel retModel = new RetModel();
                        // Malformed text, or a body whose success field is absent so the Boolean
                        // cannot be unboxed, ends in the catch, so the caller gets a failed
                        // RetModel carrying the exception text rather than an Rx error.
                        try {
                            JSONObject dataJson = JSONObject.parseObject(responseString);
                            boolean success = dataJson.getBoolean("success");
                            String message = dataJson.getString("message");

                            if (success) {
                                // The whole parsed object is stored as the response; message is
                                // copied only on failure.
                                retModel.setResponse(dataJson);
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

    /**
     * 查询配置
     */
    public void loadPfm(String perfID, String stepID) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        String actionUrl = "/UIProcessor?Table=BPM_Performance&LoadPage=true";
        RequestParams params = new RequestParams();
        params.add("PerfID", perfID);
        params.add("StepID", stepID);
        // The result comes back only through this handler's callback, so callers must listen for
        // the "queryList" event instead of using a return value; only onSuccess is overridden
        // here.
        httpServer.post(actionUrl, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data = new EventData("queryList");
                try {
                    // The response text is stored unparsed; the catch reports any exception while
                    // building or storing it as a failed RetModel with a fixed message.
                    data.put("result", new RetModel(true, responseString));
                } catch (Exception ex) {
                    data.put("result", new RetModel(false, "数据异常"));
                }
                EventHelper.post(data);

            }
        });

    }
}
