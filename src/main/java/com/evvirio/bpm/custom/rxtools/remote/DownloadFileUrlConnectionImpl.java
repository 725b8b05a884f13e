/*
 * Downloads a URL to a file on a new thread for each call, optionally sending the session cookie
 * from AppSession. save streams the reply to disk and posts a progress update for each chunk read;
 * download then posts success, or failure when save throws an IOException. Every listener call is
 * posted through mHandler, so none runs on the download thread.
 */
package com.evvirio.bpm.custom.rxtools.remote;

import android.content.Context;
import android.os.Handler;

import com.evvirio.bpm.helper.AppSession;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DownloadFile over HttpURLConnection on its own thread; the listener is called through handler
 * (on the handler's thread).
 */
public class DownloadFileUrlConnectionImpl implements DownloadFile {

    private final Handler mHandler;
    private final Listener mListener;

    /**
     * context is accepted but not kept.
     */
    public DownloadFileUrlConnectionImpl(Context context, Handler handler, Listener listener) {
        mHandler = handler;
        mListener = listener;
    }

    @Override
    public void download(final String url, final String destinationPath, final boolean withCookie) {
        new Thread() {
            @Override
            public void run() {
                try {
                    save(url, destinationPath, withCookie);
                    // Success is posted only after save returns, so on the same handler it comes
                    // after every progress update already queued.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(url, destinationPath);
                        }
                    });
                } catch (final IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFailure(e);
                        }
                    });
                }
            }
        }.start();
    }

    private void save(String url, String destinationPath, boolean withCookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (withCookie) {
                String cookie = AppSession.getInstance().getCookieString();
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
            }
            // getResponseCode sends the request, so the Cookie header has to be set before this
            // line.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // For example, a 404 reply becomes "HTTP 404 " followed by the url and reaches
                // onFailure.
                throw new IOException("HTTP " + code + " " + url);
            }
            // total is -1 when the server sends no Content-Length, and it is passed to
            // onProgressUpdate unchanged.
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destinationPath);
            try {
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // A final copy of the running count, for example 8192 and then 16384, because
                    // the anonymous Runnable cannot capture the changing done.
                    final int progress = done;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgressUpdate(progress, total);
                        }
                    });
                }
            } finally {
                // The streams close here even when a read or write fails, and the outer finally
                // disconnects in every case.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
