/*
 * Unchecked exception for errors raised by the handler helpers in this package.
 */
package com.evvirio.bpm.custom.rxtools.handler;

public class HandlerExcepiton extends RuntimeException {

    private static final long serialVersionUID = -6544872669333873120L;

    public HandlerExcepiton() {
        super();
    }

    public HandlerExcepiton(String detailMessage) {
        super(detailMessage);
    }

}
