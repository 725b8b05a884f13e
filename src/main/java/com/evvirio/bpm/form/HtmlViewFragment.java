/*
 * Shows the HTML string from the "value" fragment argument in a WebView, under a navigator title
 * set from the "title" argument, with JavaScript and zoom enabled.
 */
package com.evvirio.bpm.form;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_web)
public class HtmlViewFragment extends BaseFragment {

    @ViewById(R.id.webview)
    public WebView webView;

    @FragmentArg("value")
    public String value;

    @FragmentArg("title")
    public String title;

    @AfterViews
    public void afterViews() {

        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);

        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true); //设置是否能支持缩放
        webSettings.setBuiltInZoomControls(true);
        // Zoom is turned on but the on-screen zoom buttons are hidden, so zooming is done only by
        // pinching.
        webSettings.setDisplayZoomControls(false);
        // The HTML is loaded from the argument as data rather than fetched from a URL, so with a
        // null base URL its relative links have no server to resolve against.
        webView.loadDataWithBaseURL(null,value,"text/html","utf-8",null);
    }
}
