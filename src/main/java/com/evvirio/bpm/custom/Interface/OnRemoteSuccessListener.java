/*
 * Callback that receives the raw result string of a successful remote call.
 */
package com.evvirio.bpm.custom.Interface;

/**
 * function：  验证数据接口监听
 */

public interface OnRemoteSuccessListener {
    void onRemoteSuccess(String result);
}
