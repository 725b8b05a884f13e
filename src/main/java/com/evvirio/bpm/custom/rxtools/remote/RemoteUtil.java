/*
 * Fetches a file with HttpServer's get and an OkHttp callback, writes the body into the download
 * folder of the disk cache and hands the absolute path to the listener. The name comes from the
 * caller or from nameOf, which tries Content-Disposition, then the FileName query parameter, then
 * the last path segment, then a random name. Every failure ends in fail, which only posts an error
 * toast, so the listener hears only of success.
 */
package com.evvirio.bpm.custom.rxtools.remote;

import android.content.Context;
import android.net.Uri;

import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.custom.Interface.OnRemoteSuccessListener;
import com.evvirio.bpm.custom.rxtools.handler.HandlerToolKit;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.helper.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 远程文件: downloads files with the app's HTTP session into the disk cache.
 */
public class RemoteUtil {

    private static final String DOWNLOAD_DIR = "download";

    /**
     * Downloads url (a path starting with "/" is on the current server) into
     * {disk cache}/download/{fileName}. With fileName null the name comes from the reply's
     * Content-Disposition, the "FileName" query parameter or the last path segment. The listener
     * gets the saved file's path on the main thread; a failure shows an error toast.
     */
    public static void downRemote(Context context, String url, final String fileName,
                                  final OnRemoteSuccessListener listener) {
        final File dir = new File(FileUtil.getDiskCacheDir(context), DOWNLOAD_DIR);
        // The full URL, not the argument, is what both the request and nameOf use.
        final String fullUrl = AppSession.getInstance().getHttpServer().getFullUrl(url);
        HttpServer.getInstance().get(fullUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An unsuccessful status closes the response to release it and reports failure
                // before any file is created.
                if (!response.isSuccessful()) {
                    response.close();
                    fail();
                    return;
                }
                String name = fileName != null ? fileName : nameOf(fullUrl, response.header("Content-Disposition"));
                // Only the last path element is kept, so a name cannot leave the download folder.
                File file = FileUtil.createNewFile(dir, new File(name).getName());
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    // The partly written file is deleted, so a truncated download does not stay in
                    // the folder.
                    file.delete();
                    fail();
                    return;
                } finally {
                    // This runs on both the success path and the failure path; out is closed
                    // before the response.
                    out.close();
                    response.close();
                }
                final String path = file.getAbsolutePath();
                // The file is written on the callback's thread, and only the listener call goes
                // through runOnMainThreadAsync.
                HandlerToolKit.runOnMainThreadAsync(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the file is still saved, and no one is told.
                        if (listener != null) {
                            listener.onRemoteSuccess(path);
                        }
                    }
                });
            }
        });
    }

    private static void fail() {
        HandlerToolKit.runOnMainThreadAsync(new Runnable() {
            @Override
            public void run() {
                RxToast.error("下载失败");
            }
        });
    }

    private static String nameOf(String url, String disposition) {
        if (disposition != null) {
            // The search ignores case; for example, 'attachment; FILENAME="a%20b.pdf"' yields
            // a%20b.pdf after the quotes are stripped, and "a b.pdf" after decoding.
            int at = disposition.toLowerCase().indexOf("filename=");
            if (at >= 0) {
                String name = disposition.substring(at + "filename=".length()).trim();
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                name = name.replace("\"", "").trim();
                try {
                    // URLDecoder also turns '+' into a space; a malformed % sequence throws
                    // IllegalArgumentException, and the undecoded name is kept.
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // keep the raw name
                }
                // An empty filename value falls through to the names taken from the URL.
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        Uri uri = Uri.parse(url);
        String name = uri.getQueryParameter("FileName");
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        // getRandomFileName("") gives a bare name of 32 hex digits with no extension.
        return (name == null || name.isEmpty()) ? getRandomFileName("") : name;
    }

    /**
     * A new unique name with the extension of the given one, e.g. "a.jpg" gives "<uuid>.jpg".
     */
    public static String getRandomFileName(String name) {
        // lastIndexOf keeps only the last extension, so "a.tar.gz" gives ".gz"; a null name or a
        // name without a dot gives no extension.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        return UUID.randomUUID().toString().replace("-", "") + ext;
    }
}
