/*
 * Web view for React Native that, in every constructor, copies the app's HTTP session cookies into
 * Android's CookieManager so pages load as the logged-in user. synCookies takes the host of the
 * current server URL, clears all existing WebView cookies, then writes each stored cookie whose
 * domain equals that host. It finishes by syncing the cookie store.
 */
package com.evvirio.bpm.react;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.evvirio.bpm.helper.AppSession;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * react-native webview 需要同步cookie
 *
 */
public class RTCWebView extends WebView {

    public RTCWebView(Context context) {
        super(context);
        synCookies(context);
    }

    public RTCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        synCookies(context);
    }

    public RTCWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        synCookies(context);
    }

    /**
     * 同步Cookie
     * @param context
     */
    private void synCookies(Context context) {
        String serverUrl = AppSession.getInstance().getCurrentServer().getUrl();
        String domain = null;
        try {
            // If the server URL cannot be parsed, the domain stays null, no cookie matches it, and
            // none are copied.
            domain = new URI(serverUrl).getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // createInstance must run before CookieSyncManager.getInstance() at the end; otherwise
        // getInstance throws.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing every cookie first means the WebView holds only the cookies copied below.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        CookieStore cookieStore = AppSession.getInstance().getHttpServer().getCookieStore();
        if(cookieStore != null) {
            List<HttpCookie> cookies = cookieStore.getCookies();
            for (HttpCookie cookie : cookies) {
                // Only an exact string match counts, so a cookie stored with a leading-dot domain
                // is not copied.
                if(cookie.getDomain().equals(domain)) {
                    // For example, a cookie "sid" with value "abc" and path "/" becomes "sid=abc;
                    // domain=<host>; path=/".
                    String cookieValue = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath();
                    cookieManager.setCookie(serverUrl, cookieValue);
                }
            }
        }
        CookieSyncManager.getInstance().sync();
    }

}
