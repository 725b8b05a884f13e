/*
 * Wraps a Runnable so one thread can run it while another waits for it to finish. run and waitRun
 * synchronize on the same instance, and end is the flag they share.
 */
package com.evvirio.bpm.custom.rxtools.handler;

import com.evvirio.bpm.common.utils.LogUtils;

public final class SyncPost {

    private static String LONG_TAG = SyncPost.class.getName();
    private Runnable runnable;
    private boolean end = false;
    private String mark;

    SyncPost(Runnable runnable, String mark) {
        this.runnable = runnable;
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    public void run() {
        synchronized (this) {
            runnable.run();
            // end is set before notifyAll, so a waiter that arrives late sees it and never calls
            // wait.
            end = true;
            try {
                notifyAll();
            } catch (Exception e) {
                LogUtils.e("notify all error", e);
            }
        }
    }

    /**
     * The end check is repeated inside the lock, because run may finish between the first check
     * and getting the lock.
     */
    public void waitRun() {
        if (!end) {
            synchronized (this) {
                if (!end) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // On interrupt this returns early, even if the Runnable has not run yet.
                        LogUtils.e("waitting is interrupted", e);
                    }
                }
            }
        }
    }
}
