/*
 * Wraps the session's HTTP server in Observables. get and post each build an anonymous
 * BaseNetOnSubscribe: its execute performs the request, and its onSuccess emits the body text once
 * and then completes. getJson maps the text from get into a fastjson object. Nothing runs until
 * subscription, and each new subscription repeats the request. Error handling comes from
 * BaseNetOnSubscribe.
 */
package com.evvirio.bpm.common.rxjava;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.helper.AppSession;

import java.io.IOException;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 网络请求工具类
 */
public class RxUtils {


    public static Observable<String> get(final String url, final RequestParams params) {
        return Observable.create(new BaseNetOnSubscribe<String>() {

            @Override
            public Response execute() throws IOException {
                return AppSession.getInstance().getHttpServer().get(url, params, true);
            }

            @Override
            public void onSuccess(String response, Subscriber<? super String> subscriber) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }

        });
    }

    public static Observable<String> post(final String url, final RequestParams params) {
        return Observable.create(new BaseNetOnSubscribe<String>() {

            @Override
            public Response execute() throws IOException {
                return AppSession.getInstance().getHttpServer().executePost(url, params);
            }

            @Override
            public void onSuccess(String response, Subscriber<? super String> subscriber) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }

        });
    }

    /**
     * Builds only on get. A body that is not valid JSON makes parseObject throw inside map, and
     * RxJava delivers that to onError.
     */
    public static Observable<JSONObject> getJson(String url, RequestParams params) {
        return get(url, params).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String response) {
                return JSONObject.parseObject(response);
            }
        });
    }
}
