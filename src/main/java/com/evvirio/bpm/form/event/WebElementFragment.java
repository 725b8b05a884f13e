/*
 * Shows a web column in a WebView. Once the views are bound, it titles the screen from the column
 * and syncs cookies for the server. It then either renders the column's HTML against the server
 * URL or loads the column value as a server address. For HTML columns, clicked server links
 * containing "/lk?q=" go to processAppLink, which fetches them off the main thread, parses JSON
 * replies into a RetModel and opens a workflow or form screen. Non-JSON replies are remembered in
 * filters and handed back to the WebView.
 */
package com.evvirio.bpm.form.event;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.model.WebColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.webview.WebViewManager;
import com.evvirio.bpm.workflow.WorkflowUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 网页
 */
@EFragment(resName = "fragment_web")
public class WebElementFragment extends BaseFragment {
    @ViewById(resName = "webview")
    public WebView webView;

    /**
     * afterViews reads this without a null check, so the fragment must be created with the
     * "column" argument.
     */
    @FragmentArg("column")
    public WebColumn column;

    /**
     * URLs whose reply was not JSON; isAppLink rejects them so the WebView loads them itself.
     * Entries are only added, never removed, for the fragment's lifetime.
     */
    private Set<String> filters = new HashSet<>();

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(column.getTitle());
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
        webView.getSettings().setJavaScriptEnabled(true);
        // Runs before either load below, so the cookie sync precedes the first page request.
        WebViewManager.getInstance().synCookies(getActivity(), AppSession.getInstance()
                .getServerUrl());
        // Only "html" and "url" data types load anything; any other type leaves the WebView empty.
        if("html".equals(column.getDataType())) {
            webView.setWebViewClient(new ElementWebViewClient());
            // Using the server URL as base lets relative links in the HTML resolve to server
            // addresses, which is what isAppLink's prefix test expects.
            webView.loadDataWithBaseURL(AppSession.getInstance().getServerUrl(), column.getValue(), "text/html", "utf-8", null);
        } else if ("url".equals(column.getDataType())) {
            // No WebViewClient is set on this branch, so app links are only intercepted for html
            // columns.
            String url = AppSession.getInstance().getHttpServer().getFullUrl(column.getValue());
            webView.loadUrl(url);
        }

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if(mimeType != null && mimeType.startsWith("application/")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s) );
                    // Needed because the intent may be started outside an existing activity task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    public boolean isAppLink(String url) {
        return url.startsWith(AppSession.getInstance().getServerUrl()) && url.contains("/lk?q=") && !filters.contains(url) ;
    }

    /**
     * Shows the loading dialog, then fetches the URL on a new thread and handles the reply on the
     * main thread. Every outcome path closes the dialog again.
     */
    public void processAppLink(String url) {
        showDialogFragment(WrapDialogFragment.LOADING);
        final String completeUrl = url;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                RequestParams params = new RequestParams();
                params.add("PopupWin", "true");
                params.add("extWindow", "true");
                params.add("extResponse", "true");
                try {
                    // Blocking call, which is why the observable subscribes on
                    // Schedulers.newThread().
                    Response response = AppSession.getInstance().getHttpServer().get(completeUrl, params, true);
                    // A non-successful response emits nothing and falls through to onCompleted,
                    // which only closes the loading dialog.
                    if(response.isSuccessful()) {
                        ResponseBody resBody = response.body();
                        //contentType=text/json; charset=utf-8
                        String contentType = resBody.contentType().toString() ;
                        // A type such as "text/json; charset=utf-8" passes; "text/html" raises
                        // NotsupportException so the page is shown in the WebView instead.
                        if(contentType != null && contentType.startsWith("text/json")) {
                            String body = resBody.string() ;
                            subscriber.onNext(body);
                        }else {
                            subscriber.onError(new NotsupportException(completeUrl, "不是json数据格式，不处理"));
                        }
                    }
                }catch (Exception ex) {
                    subscriber.onError(ex);
                    // Returning here keeps onCompleted from being sent after onError.
                    return;
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel retModel = null;
                        try {
                            retModel = ObjectDataParser.parserObject(s) ;
                        }catch (Exception ex) {
                            retModel = new RetModel() ;
                            // A parse failure becomes an unsuccessful RetModel, which onNext then
                            // reports through showError; the fallback text is used when the
                            // exception has no message.
                            retModel.setMessage(StringUtils.defaultString(ex.getMessage(), "数据错误!")) ;
                        }
                        return retModel;
                    }
                })
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {
                        dismissDialogFragment(WrapDialogFragment.LOADING);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialogFragment(WrapDialogFragment.LOADING);
                        // Only the non-JSON case gets a fallback; any other error just closes the
                        // dialog.
                        if (e instanceof NotsupportException) {
                            // Added to filters before loadUrl, so isAppLink rejects this URL from
                            // then on and it is not fetched again.
                            filters.add(((NotsupportException) e).url);
                            webView.loadUrl(((NotsupportException) e).url);
                        }
                    }

                    @Override
                    public void onNext(RetModel s) {
                        // Anything other than a successful ObjectUILayout, including parse
                        // failures, is reported by its message.
                        if (s.isSuccess() && s instanceof ObjectUILayout) {
                            ObjectUILayout retObject = (ObjectUILayout) s;
                            showResult(retObject);
                        } else {
                            showError(s.getMessage());
                        }
                    }
                });
    }

    /**
     * A form with a non-empty task description opens the workflow screen; a form alone opens
     * FormActivity; no form does nothing.
     */
    private void showResult(ObjectUILayout obj) {
        if (obj.getForm() != null && StringUtils.isNotEmpty(obj.getTaskDescribe())) {
            WorkflowUtil.showWorkflow(getActivity(), obj);
        } else {
            if (obj.getForm() != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FormActivity.class);
                intent.putExtra("form", obj.getForm());
                startActivity(intent);
            }
        }
    }

    /**
     * Carries the rejected URL from the background request to onError, which reads the field
     * directly.
     */
    class NotsupportException extends Exception {
        private String url;

        public NotsupportException(String url, String msg) {
            super(msg);
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    class ElementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating itself while processAppLink handles
            // the link.
            if (isAppLink(url)) {
                processAppLink(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
