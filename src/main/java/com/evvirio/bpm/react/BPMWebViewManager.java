/*
 * Exposes RTCWebView to React Native as a native view type: getName gives the name JS refers to,
 * and createViewInstance builds a new cookie-synced web view for every instance JS creates.
 */
package com.evvirio.bpm.react;

import android.webkit.WebView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Managed the view of webview
 * 动态加载web
 *
 */
public class BPMWebViewManager extends SimpleViewManager<WebView> {

    public static final String REACT_CLASS = "RCTWebView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        // Using RTCWebView means each new instance copies the session's cookies for the server
        // host before any page loads.
        WebView mWebView = new RTCWebView(reactContext);
        return mWebView;
    }

}
