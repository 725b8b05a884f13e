/*
 * Shows the web pages of a list of PfmInfo entries, passed in as fragment arguments, in one
 * WebView. It first loads the first entry's URL, which is the server base URL followed by the
 * entry's relative URL, and sends a fixed set of request headers. The title popup has one button
 * per entry, and each button reloads the WebView with that entry. A nested WebViewClient shows and
 * hides the waiting indicator around each page load, keeps link navigation inside the WebView and
 * cancels loads on SSL errors. Before the view is torn down, the page is sent a JavaScript event
 * and then the WebView is destroyed.
 */
package com.evvirio.bpm.pfm.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.pfm.model.PfmInfo;
import com.evvirio.bpm.webview.WebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_news_detail")
@SuppressLint({"SetJavaScriptEnabled"})
public class PfmDetailFragment extends BaseFragment implements LBNavigatorTitle.TitleClick {
    // Built once in afterViews and reused by every loadUrl here, including the popup buttons; it
    // is null before afterViews runs.
    private Map<String, String> mHeads;
    private TitlePopWindow mTitlePopWindow;
    @ViewById(resName = "pbWaiting")
    public View pbWaiting;
    @FragmentArg("objects")
    public ArrayList<PfmInfo> pfmInfos;
    @FragmentArg("title")
    public String title;
    @ViewById(resName = "newsWebView")
    public WebView webView;

    @AfterViews
    public void afterViews() {
        this.mNavigatorTitle.setTitle(this.title, R.drawable.commentorlikebeginimg, this);
        this.mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                // When mIsalone is set, the fragment pops itself from its manager's back stack;
                // otherwise the back button closes the whole hosting activity.
                if (PfmDetailFragment.this.mIsalone) {
                    PfmDetailFragment.this.getFragmentManager().popBackStack();
                } else {
                    PfmDetailFragment.this.getActivity().finish();
                }
            }
        });
        // The popup must exist before initTitlePopButton adds its buttons.
        this.mTitlePopWindow = new TitlePopWindow(getActivity());
        initTitlePopButton();
        WebSettings ws = this.webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        this.webView.setWebViewClient(new WebClient());
        // Runs before the first loadUrl so the cookie sync for the server URL comes ahead of the
        // request.
        WebViewManager.getInstance().synCookiesX5(getActivity(), AppSession.getInstance().getServerUrl());
        this.mHeads = new HashMap();
        this.mHeads.put("X-Client-Name", "android-app");
        this.mHeads.put("X-Client-Version", AppSession.getInstance().getVersion());
        this.mHeads.put("X-Request-Type", "app");
        this.mHeads.put("X-PT", "html");
        // pfmInfos must not be empty, because get(0) throws on an empty list; PfmFragment opens
        // this fragment only when at least one entry was parsed.
        this.webView.loadUrl(AppSession.getInstance().getServerUrl() + this.pfmInfos.get(0).getUrl(), this.mHeads);
    }

    private void initTitlePopButton() {
        Iterator<PfmInfo> it = this.pfmInfos.iterator();
        while (it.hasNext()) {
            // Each listener captures its own final entry, so each button loads and titles its own
            // page.
            final PfmInfo mPfm = it.next();
            this.mTitlePopWindow.addButton(mPfm.getDescribe(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PfmDetailFragment.this.webView.loadUrl(AppSession.getInstance().getServerUrl() + mPfm.getUrl(), PfmDetailFragment.this.mHeads);
                    PfmDetailFragment.this.mNavigatorTitle.setTitle(mPfm.getDescribe());
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Let the loaded page know the view is going away before the WebView is destroyed
        this.webView.loadUrl("javascript: !document.fireDocumentEvent || document.fireDocumentEvent('ondestroyview');");
        // The JavaScript event is queued first; destroy must follow it, and super.onDestroyView
        // runs last.
        destroyWebView();
        super.onDestroyView();
    }

    public void destroyWebView() {
        if (this.webView != null) {
            this.webView.destroy();
        }
    }

    class WebClient extends WebViewClient {
        WebClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 0 is View.VISIBLE; the indicator stays shown until onPageFinished.
            PfmDetailFragment.this.pbWaiting.setVisibility(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 8 is View.GONE.
            PfmDetailFragment.this.pbWaiting.setVisibility(8);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link loads in this same view, and returning true stops the WebView from handling
            // the URL any further.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler means the page with the certificate error is not loaded.
            handler.cancel();
        }
    }

    @Override
    public void onTitleClick(View v) {
        this.mTitlePopWindow.show(this.mNavigatorTitle);
    }
}
