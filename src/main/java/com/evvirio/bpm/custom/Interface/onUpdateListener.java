/*
 * Callback that passes a single integer value to its listener.
 */
package com.evvirio.bpm.custom.Interface;

/**
 * function：  更新值接口函数
 */
public interface onUpdateListener {
    void onUpdate(int values);
}
