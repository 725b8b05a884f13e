/*
 * Callback contract invoked to refresh the total unread count.
 */
package com.evvirio.bpm.common.activity;

public interface INotifyListener {
    /**
     * 未读总数刷新
     */
    void unreadNotify();
}
