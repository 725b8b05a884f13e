/*
 * Replaces the React Native networking module, as canOverrideExistingModule permits, with one
 * built on the HTTP client from HttpServer. Requests from JavaScript pass through sendRequest,
 * which expands server-relative URLs. extractHeaders adds client identification headers.
 * initialize sets up cookies on the session's HTTP server using the React application context.
 */
package com.evvirio.bpm.react.network;

import android.os.Build;

import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import okhttp3.Headers;

public class LBReactNetworkModule extends NetworkingModule {

    public LBReactNetworkModule(ReactApplicationContext reactContext) {
        // The client from HttpServer is passed on; the first argument after the context and the
        // last one are null.
        super(reactContext, null, HttpServer.getInstance().getHttpClient(), null);
    }

    @Override
    public void initialize() {
        AppSession.getInstance().getHttpServer().initCookie(getReactApplicationContext());
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    protected Headers extractHeaders(String url, Headers headers) {
        // A null header set starts empty; otherwise the existing headers are copied. add appends
        // rather than replaces, so a header the caller already set under one of these names ends
        // up present twice.
        Headers.Builder builder = headers==null?new Headers.Builder():headers.newBuilder();
        builder.add("X-Client-Name","android-app");
        builder.add("X-Client-Version", AppUtil.getVersionName(getReactApplicationContext()));
        builder.add("X-Request-Type", "app");
        builder.add("X-PT", "json");
        // The User-Agent is filled with the Android release, the device manufacturer and the build
        // ID, followed by fixed browser and LiveBOS tokens.
        String ua = String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 LiveBOS/1.0 LiveBOS_ST/1.0", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID);
        builder.add("User-Agent", ua);
        return builder.build();
    }

    @Override
    @ReactMethod
    public void sendRequest(
            String method,
            String url,
            final int requestId,
            ReadableArray headers,
            ReadableMap data,
            String responseType,
            boolean useIncrementalUpdates,
            int timeout,
            boolean withCredentials) {
        // Relative paths are resolved against the app's server
        if (url.startsWith("/")) {
            // Only paths starting with a slash are rewritten, for example /api/list becomes the
            // server's full URL; absolute URLs and other relative forms go through as given.
            url = HttpServer.getInstance().getFullUrl(url);
        }

        super.sendRequest(method,
                url,
                requestId,
                headers,
                data,
                responseType,
                useIncrementalUpdates,
                timeout,
                withCredentials);
    }

    @Override
    @ReactMethod
    public void abortRequest(int requestId) {
        // These overrides only delegate to the superclass while carrying @ReactMethod on this
        // class.
        super.abortRequest(requestId);
    }

    @Override
    @ReactMethod
    public void clearCookies(Callback callback) {
        super.clearCookies(callback);
    }

}
