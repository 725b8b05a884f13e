/*
 * Shows one news item in a WebView and wires the page back to the app through a JavaScript bridge.
 * afterViews configures the WebView, syncs cookies for the server URL and loads the fragment's url
 * argument, adding the app's request headers. Each finished page gets a script that defines
 * window.WebViewJavascriptBridge over the native LbBridgeProxy object. Page calls through it, and
 * attachment links the WebView would open, are posted to mHandler, so comments, comment settings,
 * re-login and downloads run on the main thread. The comment screen is opened for a result, and a
 * successful return reloads the news page.
 */
package com.evvirio.bpm.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.custom.Interface.OnRemoteSuccessListener;
import com.evvirio.bpm.custom.rxtools.handler.HandlerToolKit;
import com.evvirio.bpm.custom.rxtools.remote.RemoteUtil;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.news.NewsCommentActivity_;
import com.evvirio.bpm.webview.WebViewManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

@EFragment(resName = "fragment_news_detail")
public class NewsDetailFragment extends BaseFragment {
    @ViewById(resName = "newsWebView")
    public WebView newsWebView;

    @ViewById(resName = "pbWaiting")
    public View pbWaiting;
    public static final int REFRESH = 1;
    public static final int ATTACHMENT = 2;
    private OperatorPopWindow mPopWindow;

    @AfterViews
    @SuppressLint("SetJavaScriptEnabled")
    public void afterViews() {
        // The client, settings and bridge are all set before init() starts the first load, so that
        // page already gets the interception, user agent and bridge.
        newsWebView.setWebViewClient(new NewWebClient());

        WebSettings webSettings = newsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The three placeholders are filled from the device's Android release, manufacturer and
        // build ID.
        webSettings.setUserAgentString(String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 LiveBOS/1.0 LiveBOS_ST/1.0", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID));

        newsWebView.addJavascriptInterface(new WebViewJavascriptBridge(), "LbBridgeProxy");
        String url = AppSession.getInstance().getServerUrl();
        // Done before init() so that whatever WebViewManager sets up for the server URL is in
        // place when the first request goes out.
        synCookies(url);

        init();
    }

    /**
     * Main-thread dispatcher: REFRESH loads msg.obj as a news URL and ATTACHMENT offers msg.obj as
     * a download; in both cases obj must be a String. It also runs the Runnables that the
     * WebView's and bridge's callbacks post from other threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    String url = (String) msg.obj;
                    getNewsDetail(url);
                    break;
                case ATTACHMENT:
                    String attachmentUrl = (String) msg.obj;
                    showAttachment(attachmentUrl);
                    break;
            }
        }
    };

    @FragmentArg("url")
    public String url;

    private boolean enableComment;
    private String commentActionUrl;

    private void synCookies(String url) {
        WebViewManager webManager = WebViewManager.getInstance();
        webManager.synCookies(getActivity(), url);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if (event.getOp().equals("NEWS_DETAIL")) {
            newsDetail(event);
            return;
        }

        pbWaiting.setVisibility(View.GONE);
    }

    private void newsDetail(EventData event) {

        String content = (String) event.get("content");
        // The server URL is the base so that relative links and resources in the given HTML
        // resolve against the server.
        newsWebView.loadDataWithBaseURL(AppSession.getInstance().getServerUrl(), content, "text/html", "utf-8", null);
    }

    public void init() {

        getNewsDetail(url);
    }

    private void loadUrl(String surl) {
        // Sent with every load from this class, so the server can tell app requests from browser
        // ones.
        Map<String, String> heads = new HashMap();
        heads.put("X-Client-Name", "android-app");
        heads.put("X-Client-Version", AppSession.getInstance().getVersion());
        heads.put("X-Request-Type", "app");
        heads.put("X-PT", "html");

        String url;
        // A path such as "/plugin/app.do?..." is prefixed with the server URL, and anything else
        // is loaded as given.
        if (surl.startsWith("/")) {
            url = AppSession.getInstance().getServerUrl() + surl;
        } else {
            url = surl;
        }
        newsWebView.loadUrl(url, heads);

    }

    //在WebView中加载新闻页面
    public void getNewsDetail(String surl) {
        pbWaiting.setVisibility(View.VISIBLE);
        loadUrl(surl);
    }

    public void relogin() {
        EventData event = new EventData("nologin");
        EventHelper.post(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a comment screen that finished with RESULT_OK reloads the page, so a cancelled
        // comment leaves the page as it was.
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == Activity.RESULT_OK) {
            getNewsDetail(url);
        }
    }

    public void doComment(String intro) {
        Intent it = new Intent(getActivity(), NewsCommentActivity_.class);
        // The target comes from the last "enableComment" bridge call and is null if that call
        // never came or failed to parse.
        it.putExtra("url", getCommentActionUrl());

        if (StringUtils.isNotEmpty(intro)) {
            // Strips one pair of surrounding quotes: "\"abc\"" becomes "abc". The length check
            // stops a lone "\"", which both starts and ends with a quote, from reaching
            // substring(1, 0), which would throw.
            if (StringUtils.startsWith(intro, "\"") && StringUtils.endsWith(intro, "\"") && intro.length() > 1) {
                intro = intro.substring(1, intro.length() - 1);
            }
            it.putExtra("BpmComments", intro);
        }

        startActivityForResult(it, REQUEST_CODE_COMMENT);
    }

    public static final int REQUEST_CODE_COMMENT = 0;

    public void setEnableComment(String json) {
        // Null or empty input clears the comment state, as does JSON that fails to parse or lacks
        // "enabled" or "actionUrl", since getBoolean and getString throw on missing keys.
        if (!StringUtils.isNotEmpty(json)) {
            this.enableComment = false;
            this.commentActionUrl = null;
            return;
        }

        try {
            JSONObject jo = new JSONObject(json);
            this.enableComment = jo.getBoolean("enabled");
            this.commentActionUrl = jo.getString("actionUrl");
        } catch (Exception ex) {
            this.enableComment = false;
            this.commentActionUrl = null;
        }
    }

    public String getCommentActionUrl() {
        return commentActionUrl;
    }

    /**
     * Scheme and host are compared without case, and the ports must match exactly. Uri.getPort()
     * returns -1 when no port is written, so an https server URL without a port does not match a
     * page on the same host that spells out port 443.
     */
    static boolean isServerPage(String pageUrl) {
        String serverUrl = AppSession.getInstance().getServerUrl();
        if (StringUtils.isEmpty(pageUrl) || StringUtils.isEmpty(serverUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri server = Uri.parse(serverUrl);
        return server.getHost() != null
                && server.getHost().equalsIgnoreCase(page.getHost())
                && StringUtils.equalsIgnoreCase(server.getScheme(), page.getScheme())
                && server.getPort() == page.getPort();
    }

    class NewWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pbWaiting.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Defines init and callHandler over the native LbBridgeProxy, with callHandler turning
            // data into a JSON string, then fires a WebViewJavascriptBridgeReady event for page
            // scripts that wait for the bridge. It runs after every finished page, because each
            // new document starts without these definitions.
            StringBuffer sb = new StringBuffer();
            sb.append("function init(messageHandler) {LbBridgeProxy.init(messageHandler);};").append("\n");
            sb.append("function callHandler(handlerName, data, responseCallback) {LbBridgeProxy.callHandler(handlerName,JSON.stringify(data),responseCallback);};").append("\n");
            sb.append("window.WebViewJavascriptBridge = {init: init,callHandler: callHandler};").append("\n");
            sb.append("readyEvent = document.createEvent('Events');").append("\n");
            sb.append("readyEvent.initEvent('WebViewJavascriptBridgeReady');").append("\n");
            sb.append("readyEvent.bridge = WebViewJavascriptBridge;").append("\n");
            sb.append("document.dispatchEvent(readyEvent);").append("\n");

            view.loadUrl("javascript:" + sb.toString());

            super.onPageFinished(view, url);
            pbWaiting.setVisibility(View.GONE);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                WebResourceResponse wres = null;
                if (url.startsWith("lbres://")) {
                    String assUrl = url.replace("lbres://", "web/");

                    InputStream in = null;
                    try {
                        in = getActivity().getAssets().open(assUrl);
                        wres = new WebResourceResponse("text/css", "utf-8", in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (wres == null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            newsWebView.getSettings().setUserAgentString(String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 LiveBOS/1.0 LiveBOS_ST/1.0;android-app.1.0.0",
                                    Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID));
                        }
                    });
                    wres = super.shouldInterceptRequest(view, url);
                }

                return wres;
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true at the end means the WebView never navigates by itself. Attachments
            // go to the download popup and every other URL is loaded here with the app headers.
            if (isDownloadAttachment(url)) {
                mHandler.sendMessage(mHandler.obtainMessage(ATTACHMENT, url));

            } else {
                //根据点击类型选择加载方式
                WebView.HitTestResult hit = view.getHitTestResult();
                int type = hit.getType();
                // Type 0 is HitTestResult.UNKNOWN_TYPE. Such loads go through getNewsDetail, which
                // shows the spinner first; any other hit type calls loadUrl directly.
                if (type == 0) {
                    getNewsDetail(url);
                } else {
                    loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView drop any page or resource whose certificate fails to
            // verify.
            handler.cancel();
        }
    }

    //是否为附件下载
    public boolean isDownloadAttachment(String url) {
        // A URL counts as an attachment only if it contains "/UIProcessor?" and either
        // "operate=Download" or "operate=HypotDownload".
        return url.contains("/UIProcessor?") && (url.contains("operate=Download") || url.contains("operate=HypotDownload"));
    }

    //下载附件
    public void showAttachment(final String url) {
        // The popup is made once and reused, but a new label and button are inflated and bound on
        // each call.
        if (mPopWindow == null) {
            mPopWindow = new OperatorPopWindow(getActivity());
        }
        TextView textView = (TextView) View.inflate(getActivity(), R.layout.operator_list_default, null);
        textView.setText("附件:" + url);
        textView.setSingleLine(true);

        Button btn = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
        btn.setText("下载");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

                RemoteUtil.downRemote(getContext(), url, null, new OnRemoteSuccessListener() {
                    @Override
                    public void onRemoteSuccess(final String path) {
                        // The success callback may run off the main thread, so opening the
                        // downloaded file at path is posted to the main thread.
                        HandlerToolKit.runOnMainThreadAsync(new Runnable() {
                            @Override
                            public void run() {
                                AndroidUtil.openFile(getContext(), path);

                            }
                        });
                    }
                });
            }
        });

        mPopWindow.bindButton(textView, btn);
        mPopWindow.show();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super.onDestroyView(), while the view field still refers
        // to it.
        if (newsWebView != null) {
            newsWebView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * JavaScript sees this object as LbBridgeProxy.
     */
    class WebViewJavascriptBridge {
        @JavascriptInterface
        public void init(Object value) {
        }

        @JavascriptInterface
        public void callHandler(final String key, final String value, final String strCallback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newsWebView == null || !isServerPage(newsWebView.getUrl())) {
                        return;
                    }
                    if ("doQuote".equals(key)) {
                        doComment(value);
                    } else if ("enableComment".equals(key)) {
                        setEnableComment(value);
                    } else if ("relogin".equals(key)) {
                        relogin();
                    }
                }
            });
        }
    }
}
