/*
 * Shows the url from the "url" extra in a WebView under a title bar with a back button. Cookies
 * for the url are synced through WebViewManager before the load. JavaScript is enabled. Links
 * followed inside the page load in the same WebView, because shouldOverrideUrlLoading loads them
 * itself and returns true.
 */
package com.evvirio.bpm.workflow;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.webview.WebViewManager;

public class OnlinePDF extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick {
    
    private WebView mWebview;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bpm_online_pdf);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
        mNavigatorTitle.setTitle("在线预览");
        String url = getIntent().getStringExtra("url");
        // Translucent window format, set before the web content is created.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the keyboard hidden on entry and resizes the window when it opens.
        this.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(url);
    }
    
    private void initView(String url) {
        mWebview = (WebView) findViewById(R.id.mWebview);
        // Cookies are synced before loadUrl so the first request can carry them.
        WebViewManager.getInstance().synCookies(this, url);
        mWebview.loadUrl(url);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true); // 设置WebView支持JavaScript
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写WebViewClient的shouldOverrideUrlLoading回调（加载新页面时回调）
                view.loadUrl(url); // 让WebView加载指定的url
                return true; // 将事件消耗掉（不再由别的监听器处理）
            }
        });
    }
    
    @Override
    public void onMenuLeftClick(View view) {
        // The back button behaves like the system back key as handled by the base activity.
        super.onBackPressed();
    }
}
