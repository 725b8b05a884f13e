/*
 * Shows a workflow's live graph in a WebView. The address is built from the server url in
 * AppSession, the url argument and a fixed UIMode parameter, and it is loaded with client headers
 * after cookies for the host are synced through WebViewManager. SimpleClient hides the waiting
 * indicator when a page finishes or fails, and on failure shows a short fixed message instead.
 */
package com.evvirio.bpm.workflow.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.webview.WebViewManager;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_workflow_livegraph)
public class WorkflowLivegraphFragment extends BaseFragment {

    @ViewById(R.id.wbLiveGraph)
    public WebView wbLiveGraph;

    @ViewById(R.id.pbWaiting)
    public View pbWaiting;

    @FragmentArg("url")
    public String url;

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    public void afterView() {

        String hostUrl = AppSession.getInstance().getServerUrl();
        WebSettings webSettings = wbLiveGraph.getSettings();
        // JavaScript and pinch zoom are on, while the on-screen zoom buttons stay hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        wbLiveGraph.setWebViewClient(new SimpleClient());
        // Cookie syncing runs before loadUrl so that it applies to this first request.
        WebViewManager.getInstance().synCookies(getActivity(), hostUrl);
        Map<String, String> headers = new HashMap<>();
        // These headers go only with this loadUrl call; pages the WebView navigates to later do
        // not get them.
        headers.put("X-Client-Name", "android-app");
        headers.put("X-Client-Version", AppSession.getInstance().getVersion());
        headers.put("X-Request-Type", "app");
        headers.put("X-PT", "html");
        // The suffix starts with "&", so the url argument must already carry a query string.
        wbLiveGraph.loadUrl(hostUrl + url + "&UIMode=UI.WF.LIVEGRAPH", headers);
    }

    /**
     * An inner class rather than a static one, so it can reach the fragment's pbWaiting and
     * wbLiveGraph.
     */
    public class SimpleClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            pbWaiting.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pbWaiting.setVisibility(View.GONE);
            // The failed page is replaced by fixed HTML text, so the user sees a message rather
            // than a browser error page.
            wbLiveGraph.loadData("流程图显示失败", "text/html", "utf-8");
        }
    }
}
