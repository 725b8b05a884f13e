/*
 * Single shared helper that copies the http client's cookies for a page URL into the WebView
 * cookie store and then flushes that store.
 */
package com.evvirio.bpm.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evvirio.bpm.helper.AppSession;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Hands the session cookies of the http client to the WebView cookie store.
 */
public class WebViewManager {

    private static WebViewManager instance;

    /**
     * Creation is lazy and synchronized, so concurrent first callers still share one instance.
     */
    public static synchronized WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    private WebViewManager() {
    }

    /**
     * Copies the cookies the http client would send to url into the WebView cookie store, so pages
     * loaded from url run in the same session. An url that does not parse copies nothing.
     */
    public void synCookies(Context context, String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        // createInstance must run before CookieSyncManager.getInstance at the end, or that call
        // has no instance to return.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Only the cookies the jar returns for this URL are copied. An empty list leaves the store
        // as it was, and the sync still runs.
        List<Cookie> cookies = AppSession.getInstance().getHttpServer().getHttpClient().cookieJar().loadForRequest(httpUrl);
        for (Cookie cookie : cookies) {
            // Each cookie is written against the caller's url string in its Set-Cookie form,
            // attributes included.
            cookieManager.setCookie(url, cookie.toString());
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * For the pages shown in the X5 web view; the app's web views are android.webkit ones, so the
     * cookies go to the same store as synCookies.
     */
    public void synCookiesX5(Context context, String url) {
        synCookies(context, url);
    }
}
