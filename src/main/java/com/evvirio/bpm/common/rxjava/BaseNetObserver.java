/*
 * Base observer for network results: subclasses supply onNext, completion is ignored, and each
 * error becomes an app-wide event posted through EventHelper.
 */
package com.evvirio.bpm.common.rxjava;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;

import org.apache.commons.lang.StringUtils;

import rx.Observer;

/**
 * 网络请求观察者
 */
public abstract class BaseNetObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // A NologinException (from a 403 re-logon reply) posts only "nologin"; any other error
        // posts "network_error" with its message, or a fixed retry prompt when the message is null
        // or empty.
        if (e instanceof NologinException) {
            EventHelper.post(new EventData("nologin"));
        } else {
            EventData event = new EventData("network_error");
            event.put("message", StringUtils.defaultIfEmpty(e.getMessage(), "请求错误，请重试"));
            EventHelper.post(event);
        }
    }
}
