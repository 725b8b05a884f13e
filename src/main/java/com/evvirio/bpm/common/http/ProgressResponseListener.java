package com.evvirio.bpm.common.http;

/**
 * Callback reporting bytes read so far against total content length.
 */
public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
