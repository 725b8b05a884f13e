/*
 * Exposes workflow calls as RxJava Observables of RetModel instead of posted events. startWorkflow
 * makes a blocking GET inside Observable.create, while the other calls chain on RxUtils.post and
 * map or flatMap the reply string. getWorkflowDetail can follow a server "target" to
 * getTargetWorkflowDetail, which records a foreign server root on layouts. processWorkAction
 * classifies action replies much as WorkFlowServer does and reuses its updateWfForm. It may
 * recurse through execCommand or hand off to OperatorApi.
 */
package com.evvirio.bpm.workflow.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.operator.OperatorApi;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.operator.OperatorResponse;
import com.evvirio.bpm.workflow.model.ChooseResult;

import java.net.URI;

import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Static methods only; no state is held.
 */
public class WorkflowApi {

    /**
     * 启动 workflow
     *
     * @param wfName Workflow name
     * @return Observable
     */
    public static Observable<RetModel> startWorkflow(String wfName) {
        // wfName is inserted into the query unencoded, so a name containing reserved URL
        // characters must be encoded by the caller.
        final String url = String.format("/StartWorkflow?Table=WORKFLOW_TOTASKS&Workflow=%s", wfName);

        return Observable.create(new Observable.OnSubscribe<RetModel>() {
            @Override
            public void call(Subscriber<? super RetModel> subscriber) {
                // get returns the Response directly, so the request runs on whichever thread
                // subscribes.
                HttpServer httpServer = FormServer.getHttpServer();
                try {
                    Response response = httpServer.get(url, (RequestParams) null, true);
                    // A non-success status emits a failed RetModel as a value rather than an
                    // error.
                    if(response.isSuccessful()){
                        String responseString = response.body().string();
                        RetModel model = ObjectDataParser.parserObject(responseString);
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                    }else{
                        subscriber.onNext(new RetModel(false,"获取数据失败!"));
                    }
                } catch (Exception e) {
                    // IO and parse failures are delivered through onError rather than as a failed
                    // RetModel.
                    subscriber.onError(e);
                }
            }
        });

    }

    /**
     * Loads a detail page from a URL taken from the server's "target" field, which may point at
     * another host.
     */
    public static Observable<RetModel> getTargetWorkflowDetail(final String url) {
        return RxUtils.post(url, null).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel model;
                try {
                    model = ObjectDataParser.parserObject(responseString);
                    // For a layout not served from FormServer's base URL, the target is built from
                    // the URL's scheme and authority only, dropping path and query; a relative URL
                    // leaves the layout untouched.
                    if(model instanceof ObjectUILayout && !url.startsWith(FormServer.getServerUrl())){
                        URI uri = URI.create(url);
                        if(uri.isAbsolute()){
                            String target = uri.getScheme() + "://" + uri.getAuthority() + "/";
                            ((ObjectUILayout) model).setTarget(target);
                        }
                    }
                } catch (Exception e) {
                    // Parse and URI errors become a failed RetModel, so this stream emits a value
                    // for them instead of an error.
                    model= new RetModel(false, "错误:" + e.getMessage());
                }
                return model;
            }
        });
    }

    /**
     * 获取WorkFlow详情
     *
     * @param url workflow详情地址
     */
    public static Observable<RetModel> getWorkflowDetail(final String url) {

        // flatMap lets a reply that has success and a non-empty "target" be replaced by a second
        // request to that target; any other reply is parsed locally.
        return RxUtils.post(url, null).flatMap(new Func1<String, Observable<RetModel>>() {
            @Override
            public Observable<RetModel> call(String s) {
                Observable<RetModel> observable;
                // This success and target check sits outside the try, so a reply that is not JSON
                // errors the stream instead of producing a failed RetModel.
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBooleanValue("success") && StringUtils.isNotEmpty(json.getString("target"))) {
                    observable = getTargetWorkflowDetail(json.getString("target"));
                } else {
                    try {
                        RetModel model = ObjectDataParser.parserObject(s);
                        observable = Observable.just(model);
                    } catch (Exception e) {
                        observable = Observable.just(new RetModel(false, "错误:" + e.getMessage()));
                    }
                }
                return observable;
            }
        });
    }

    /**
     * Runs a server-issued command URL. Its reply is classified under the fixed operator
     * "#WFCommand", and that reply can in turn lead to another commandUrl.
     */
    public static Observable<? extends RetModel> execCommand(String url) {
        RequestParams params = new RequestParams();
        params.add("extWindow", "true");
        params.add("extResponse", "true");
        return RxUtils.post(url, params).flatMap(new Func1<String, Observable<? extends RetModel>>() {
            @Override
            public Observable<? extends RetModel> call(String s) {
                return processWorkAction(s, "#WFCommand");
            }
        });
    }

    /**
     * 处理workflow的active Operator
     *
     * @param operator   Operator
     * @param formObject FormObject
     */
    public static Observable<? extends  RetModel> execAction(final Operator operator, FormObject formObject) {
        RequestParams params = null;
        // Builds the same params as WorkFlowServer.execAction: the form's fields when a form is
        // given, then the three window flags.
        if (formObject == null) {
            params = new RequestParams();
        } else {
            params = FormServer.buildFormParams(formObject);
        }
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        params.add("extResponse", "true");

        return  RxUtils.post(operator.getUrl(), params
        ).flatMap(new Func1<String, Observable<? extends RetModel>>() {
            @Override
            public Observable<? extends RetModel> call(String s) {
                return null;
            }
        });
    }

    /**
     * Unlike WorkFlowServer's version, a server failure is emitted as an OperatorResponse value
     * carrying the server's success flag and message, and thrown exceptions become a failed
     * RetModel.
     */
    public static Observable<? extends RetModel> processWorkAction(String responseString, String operator) {
        Observable<? extends RetModel> observable;
        try {
            JSONObject json = JSONObject.parseObject(responseString);
            OperatorResponse response = new OperatorResponse();
            response.setOperator(operator);
            response.setSuccess(json.getBooleanValue("success"));
            response.setMessage(json.getString("message"));
            if(!response.isSuccess()){
                observable = Observable.just(response);
            }else {
                if (json.containsKey("dialog")) {
                    json = json.getJSONObject("dialog");
                    if (json.containsKey("form")) {
                        JSONObject formjson = json.getJSONObject("form");
                        FormObject formObject = FormDao.parserForm(formjson);
                        // A fresh WorkFlowServer is equivalent to any other because it holds no
                        // state; it is used only for its column adjustments.
                        WorkFlowServer workFlowServer = new WorkFlowServer();
                        workFlowServer.updateWfForm(formjson,formObject, operator);
                        response.setResponse("dialogForm", formObject);
                        observable = Observable.just(response);
                    } else if (json.containsKey("type")) {
                        String type = json.getString("type");
                        if ("LBChooseResult".equals(type)) {
                            response.setResponse("LBChooseResult", JSON.parseObject(json.toString(), ChooseResult.class));
                        }else
                        if("LBChooseUserFree".equals(type) || "LBChooseUser".equals(type) ){
                            response.setResponse("ChooseUser", WorkflowDao.parseChooseUser(json));
                        }else
                        if ("LBChooseCommOwnerTree".equals(type) ||  "LBChooseCommOwner".equals(type)){
                            response.setResponse("ChooseCommUser",WorkflowDao.parserChooseCommUser(json));
                        }
                        // An unrecognised chooser type still emits the response, just without a
                        // payload.
                        observable = Observable.just(response);
                    }else {
                        observable = null;
                    }
                } else if (json.containsKey("type") && "workflow".equals(json.getString("type"))) {  //会签过程中处理
                    RetModel retModel = ObjectDataParser.parserObject(json);
                    response.setResponse("step", retModel);
                    observable = Observable.just(response);
                } else {
                    // Any other successful reply either follows its commandUrl by recursing
                    // through execCommand or is handed to OperatorApi.
                    if(json.containsKey("commandUrl")){
                        observable = execCommand(json.getString("commandUrl"));
                    }else {
                        observable = OperatorApi.processOperator(json, operator);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or classifying becomes a failed RetModel emitted
            // as a single value.
            observable = Observable.just(new RetModel(false,"执行失败:" + e.getMessage()));
        }
        return observable;
    }
}
