/*
 * A one-file download whose Listener hears progress as bytes done out of total, and then success
 * with the url and path or failure with the exception.
 */
package com.evvirio.bpm.custom.rxtools.remote;

/**
 * Downloads one file to a local path and reports to a Listener.
 */
public interface DownloadFile {

    /**
     * Starts the download of url into destinationPath; with withCookie the session cookies of the
     * app are sent along.
     */
    void download(String url, String destinationPath, boolean withCookie);

    interface Listener {
        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);

        void onSuccess(String url, String destinationPath);
    }
}
