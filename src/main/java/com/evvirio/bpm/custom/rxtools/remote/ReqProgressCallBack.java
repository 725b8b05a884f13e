/*
 * Callback for transfer progress, reported as total bytes and then current bytes.
 */
package com.evvirio.bpm.custom.rxtools.remote;

/**
 * Progress of a transfer: bytes done out of total (total is -1 when unknown).
 */
public interface ReqProgressCallBack<T> {

    void onProgress(long total, long current);
}
