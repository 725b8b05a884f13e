/*
 * Downloads the React Native JS bundle described by a ReactBundleInfo on a background thread and
 * caches it as a file. doInBackground builds the server URL, sends session headers, and either
 * reuses an existing cached file when the response headers show it is unchanged or streams the
 * body over it. The cache name comes from an MD5 of the bundle path, so the same path always maps
 * to the same file. The result is the bundle File, or null when there is no bundle path or any
 * step throws.
 */
package com.evvirio.bpm.react;

import android.content.Context;
import android.os.AsyncTask;

import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.common.utils.Utils;
import com.evvirio.bpm.helper.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DownloadBundleTask extends AsyncTask<Void, Void, File> {

    private ReactBundleInfo bundleInfo;
    private Context context;

    public DownloadBundleTask(ReactBundleInfo bundleInfo, Context context) {
        this.bundleInfo = bundleInfo;
        this.context = context;
    }

    @Override
    protected File doInBackground(Void... params) {
        File bundleFile = null;
        // With no bundle path there is nothing to fetch, so the task yields null without touching
        // the network.
        if(StringUtils.isEmpty(bundleInfo.getJsBundleFile())) {
            return null;
        }
        String bundleUrl = bundleInfo.getJsBundleFile().trim();
        // The hash is taken before ${platform} is replaced, so the cache name depends only on the
        // configured path string.
        String bundleName = "_" + Utils.getMd5String(bundleUrl) + ".bundle";
        if(bundleUrl.contains("${platform}")) {
            bundleUrl = bundleUrl.replace("${platform}", "android");
        }
        String bundleCacheDir = ReactUtils.getBundlesCacheDir(context);
        String bundleFilePath = bundleCacheDir + bundleName;
        // The bundle path is appended directly to the session's server URL, so it is expected to
        // begin with the path separator the server URL lacks.
        String reactUrl = AppSession.getInstance().getServerUrl() + bundleUrl;
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOut = null;
        try {
            URL serviceUrl = new URL(reactUrl);
            urlConnection = (HttpURLConnection) serviceUrl.openConnection();
            //设置http协议头
            urlConnection.addRequestProperty("Cookie", AppSession.getInstance().getCookieString());
            urlConnection.addRequestProperty("X-Client-Name", "android-app");
            urlConnection.addRequestProperty("X-Client-Version", AppSession.getInstance().getVersion());
            urlConnection.addRequestProperty("X-Request-Type", "app");
            urlConnection.addRequestProperty("X-PT", "json");
            urlConnection.connect();
            bundleFile = new File(bundleFilePath);
            // Reuse needs all three: the file exists, Last-Modified is older than the file's own
            // timestamp, and Content-Length equals the file size; for example 52000 bytes on both
            // sides with an older header returns the cached file.
            if (bundleFile.exists()) {
                long lastModify = getLastModified(urlConnection);
                long contentLength = getContentLength(urlConnection);
                if (lastModify != -1 && lastModify < bundleFile.lastModified()) {
                    // A zero length, which is what a missing or unreadable header produces, never
                    // matches, so the bundle is downloaded again.
                    if(contentLength != 0 && contentLength == bundleFile.length()) {
                        return bundleFile;
                    }
                }
            }
            if (!bundleFile.getParentFile().exists()) {
                bundleFile.getParentFile().mkdirs();
            }
            // Opening the stream truncates any stale cached copy before the new bytes are written.
            fileOut = new FileOutputStream(bundleFilePath);
            long contentLength = urlConnection.getContentLength();
            InputStream in = urlConnection.getInputStream();
            byte[] buf = new byte[1024];
            int readSize = 0;
            while ((readSize = in.read(buf)) != -1) {
                fileOut.write(buf, 0, readSize);
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or a write error, turns the result into null so
            // callers do not load a half-known file.
            e.printStackTrace();
            bundleFile = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (Exception e) {

                }
            }
        }
        return bundleFile;
    }

    /**
     * Parses the Last-Modified header with the legacy Date(String) parser into epoch milliseconds;
     * a missing or unparseable header gives -1, which disables reuse.
     */
    private long getLastModified(HttpURLConnection urlConnection) {
        try {
            String value = urlConnection.getHeaderField("Last-Modified");
            if(value != null) {
                return new Date(value).getTime();
            }
        } catch (Exception e) {}
        return -1;
    }

    /**
     * Returns 0 when reading or converting the Content-Length header throws.
     */
    private long getContentLength(HttpURLConnection urlConnection) {
        long contentLength = 0;
        try {
            String value = urlConnection.getHeaderField("Content-Length");
            contentLength = F.toLong(value);
        } catch (Exception e) {}
        return contentLength;
    }

}
