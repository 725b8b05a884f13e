/*
 * Declares a webview-package class with no fields or methods.
 */
package com.evvirio.bpm.webview;

public class LBChromeClient {
}
