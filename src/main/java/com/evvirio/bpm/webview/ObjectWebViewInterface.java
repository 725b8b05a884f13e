/*
 * Lets an activity expose its ObjectWebView so ObjectViewManager can hand it JSON configs.
 */
package com.evvirio.bpm.webview;

public interface ObjectWebViewInterface {
    ObjectWebView getObjectWebView();
}
