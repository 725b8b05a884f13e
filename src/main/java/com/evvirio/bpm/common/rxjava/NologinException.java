package com.evvirio.bpm.common.rxjava;

/**
 * 未登录异常
 */
public class NologinException extends Exception {
}
