package com.evvirio.bpm.common.utils;

/**
 * Progress of a file download: sizes in bytes, then the saved file's path or the error.
 */
public interface SmartDownloadProgressListener {

    void onDownloadSize(int fileSize, int downloadedSize);

    void onFinished(String filepath);

    void onDownloadError(Exception error);
}
