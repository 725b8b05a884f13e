/*
 * Turns a blocking HTTP call into an RxJava source: call runs the subclass's execute, then
 * onResponse sorts the reply and either passes the body text to onSuccess or signals
 * RxNetException or NologinException to the subscriber. Subclasses decide what to emit.
 */
package com.evvirio.bpm.common.rxjava;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * 网络请求基类
 */
public abstract class BaseNetOnSubscribe<T> implements Observable.OnSubscribe<T> {

    /**
     * 执行请求
     */
    public abstract Response execute() throws IOException;

    /**
     * 成功回调
     */
    public abstract void onSuccess(String response, Subscriber<? super T> subscriber);

    /**
     * 判断是否重登录
     */
    private boolean isReLogon(Response response) {
        try {
            // This reads and consumes the body, so it must run before anything else reads it; a
            // parse failure or a missing body counts as not a re-logon reply.
            JSONObject json = JSONObject.parseObject(response.body().string());
            if (json.containsKey("logon")) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public void onResponse(Response response, Subscriber<? super T> subscriber) throws IOException {
        if (response.isSuccessful()) {
            onSuccess(response.body().string(), subscriber);
        } else if (response.code() == 403 && isReLogon(response)) {
            subscriber.onError(new NologinException());
        } else {
            String errorMsg = "";
            if (response.code() == 408) {
                errorMsg = "请求错误，请重试";
            } else if (response.code() == 500) {
                // A 500 for a request whose text contains "?action=loadNav" returns without any
                // signal, so the subscriber gets neither onError nor onCompleted.
                if (response.request().toString().contains("?action=loadNav")) {
                    //不再处理
                    return;
                }
                errorMsg = "内部服务器错误";
            } else {
                errorMsg = "无法连接服务器，请重试;响应码:" + response.code();
            }
            subscriber.onError(new RxNetException(errorMsg));
        }
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        // Any exception from execute or onResponse, including one thrown by onSuccess, is replaced
        // by a generic RxNetException, so the original cause is lost.
        try {
            Response response = execute();
            onResponse(response, subscriber);
        } catch (Exception e) {
            String errorMsg = "无法连接服务器，请重试";
            RxNetException netException = new RxNetException(errorMsg);
            subscriber.onError(netException);
        }
    }
}
