/*
 * Network failure carrying either a user-facing message or a cause.
 */
package com.evvirio.bpm.common.rxjava;

/**
 * 请求异常
 */
public class RxNetException extends Exception {
    public RxNetException(String msg) {
        super(msg);
    }

    public RxNetException(Throwable e) {
        super(e);
    }
}
