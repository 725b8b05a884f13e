/*
 * Wraps an operator request in RxJava Observables. The request's JSON reply is turned into an
 * OperatorResponse by OperatorActionProcess.
 */
package com.evvirio.bpm.form.operator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.model.RetModel;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

public class OperatorApi {

    /**
     * The Observable is cold. The blocking GET runs inside call() each time something subscribes,
     * on whatever thread the subscription happens, so callers should subscribe off the main
     * thread.
     */
    public static Observable<RetModel> execOperator(String url, String operator){
        return Observable.create(new Observable.OnSubscribe<RetModel>() {
            @Override
            public void call(Subscriber<? super RetModel> subscriber) {
                HttpServer httpServer= FormServer.getHttpServer();
                try{
                    RequestParams params=new RequestParams();
                    // These flags are sent with every operator GET. Unlike OperatorServer, this
                    // method also sends extResponse.
                    params.add("PopupWin",true);
                    params.add("extWindow",true);
                    params.add("extResponse",true);
                    Response response= httpServer.get(url,params,true);
                    if(response.isSuccessful()){
                        String responseString= response.body().string();
                        JSONObject json= JSON.parseObject(responseString);
                        OperatorResponse model=OperatorActionProcess.processOperator(json,operator);
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                    }else{
                        // A non-2xx status emits a plain RetModel, not an OperatorResponse.
                        // Subscribers must check the runtime type before casting.
                        subscriber.onNext(new RetModel(false,"获取数据失败!"));
                        subscriber.onCompleted();
                    }

                }catch(Exception e){
                    // Network errors, a null body and JSON parse failures all end the stream here
                    // through onError, with no onNext.
                    subscriber.onError(e);
                }
            }
        });
    }
    //处理url post返回的数据
    public static Observable<? extends RetModel> processOperator(JSONObject json, String operator) {
        // The processing runs right away when this method is called, not at subscription. Any
        // exception is thrown to the caller and does not reach onError.
        OperatorResponse model=OperatorActionProcess.processOperator(json,operator);
        return Observable.just(model);
    }
}
