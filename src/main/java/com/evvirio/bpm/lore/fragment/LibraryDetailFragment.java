/*
 * Shows one library document in a WebView, with a bottom bar for its attachments, its comment list
 * and a comment input panel. afterViews wires the bar from the BpmNews argument, configures the
 * WebView and loads url. Each load goes through loadUrl, which adds client headers and prefixes
 * relative paths with the server URL, and NewWebClient routes navigation back through it while
 * toggling the progress view. Tapping the attachment count fetches the file list and opens it in
 * ViewActivity_; tapping the comment count pushes LibraryCommentFragment_ onto the back stack. The
 * shown comment count starts from the model and is adjusted by "libraryCommentSuccess" events and
 * by result code 911, and onResume turns a flag set there into a "DELETECOMMENTS" event.
 */
package com.evvirio.bpm.lore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.lore.server.LoreServer;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.webview.WebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bound to the fragment_bpm_news_detail layout by resource name; LibraryDetailFragment_ binds the
 * views and arguments and then calls afterViews.
 */
@EFragment(resName = "fragment_bpm_news_detail")
public class LibraryDetailFragment extends BaseFragment {
    /**
     * Request code whose RESULT_OK makes onActivityResult reload the page.
     */
    public static final int REQUEST_CODE_COMMENT = 0;
    /**
     * Page to display, either absolute or a path starting with / that loadUrl resolves against the
     * server URL; also passed on to the attachment viewer.
     */
    @FragmentArg("url")
    public String url;
    /**
     * Supplies the document id for requests, the attachment and comment counts, and whether
     * anonymous comments are offered.
     */
    @FragmentArg("model")
    public BpmNews model;
    /**
     * When true the back button finishes the host activity; otherwise it pops this fragment.
     */
    @FragmentArg("view")
    public boolean isView;
    /**
     * Sent with each request from this screen; openAttaList replaces it with the token returned in
     * the attachment reply.
     */
    @FragmentArg("token")
    public String token;
    /**
     * Comment input panel, shown by btnComment and hidden again on send or on any touch of the
     * WebView.
     */
    @ViewById(resName = "commonLinear")
    public View commonLinear;
    @ViewById(resName = "newsWebView")
    public WebView newsWebView;
    @ViewById(resName = "btnComment")
    public Button btnComment;
    @ViewById(resName = "btnCommentNumber")
    public TextView btnCommentNumber;
    @ViewById(resName = "btnFollow")
    public TextView btnFollow;
    @ViewById(resName = "btnPraise")
    public TextView btnPraise;
    @ViewById(resName = "btnBack")
    public Button btnBack;
    @ViewById(resName = "sendBtn")
    public Button sendBtn;
    @ViewById(resName = "tvEdit")
    public EditText tvEdit;
    @ViewById(resName = "common_checkBox")
    public CheckBox common_checkBox;
    @ViewById(resName = "pbWaiting")
    public View pbWaiting;
    /**
     * Filled from the attachment reply in onNext and read by onCompleted of the same request.
     */
    private ArrayList<MultiFileColumn.FileItem> fileitems;
    /**
     * Count shown on btnCommentNumber; starts at the model's count and moves with events and
     * activity results.
     */
    private int commentNumber = 0;

    /**
     * onNext builds fileitems and replaces token, then onCompleted builds the download URL from
     * that new token and starts ViewActivity_; that order is what makes both values ready. After
     * onError, RxJava does not call onCompleted, so no viewer opens.
     */
    private void openAttaList() {
        LoreServer.getInstance()
                .loadFileAtta(token, model.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        // The download URL is relative and carries the token just set in onNext.
                        String attachmentUrl = "/UIProcessor?Table=T_SYS_FileDir&Column=FFile&Type=Download&operate=Download&Token=" + token;
                        MultiFileColumn column = new MultiFileColumn();
                        column.setFileItems(fileitems);
                        column.setEnabled(false);
                        Intent intent = new Intent(LibraryDetailFragment.this.getContext(), ViewActivity_.class);
                        intent.putExtra("url", url);
                        intent.putParcelableArrayListExtra("values", fileitems);
                        intent.putExtra("title", "附件");
                        intent.putExtra("enable", false);
                        intent.putExtra("downloadUrl", attachmentUrl);
                        intent.putExtra("column", column);
                        intent.putExtra("actionUrl", "");
                        intent.putExtra("type", 1);
                        intent.putExtra("className", "com.evvirio.bpm.form.event.MultiFileFragment_");
                        LibraryDetailFragment.this.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        JSONObject jsonObject = retModel.getResponse();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Later comment requests and the comment list opened from this screen use
                        // this new token too.
                        token = jsonObject.getString("token");

                        fileitems = new ArrayList<>();
                        // Each record gives one disabled file item: its id from the record's type,
                        // its link from downloadUrl, its name from name and its file id from id.
                        for (Object object : dataArray) {
                            JSONObject js = (JSONObject) JSON.toJSON(object);
                            MultiFileColumn.FileItem fileItem = new MultiFileColumn.FileItem();
                            fileItem.setId(js.getInteger("type"));
                            fileItem.setState(273);
                            fileItem.setLink(js.getString("downloadUrl"));
                            fileItem.setFilename(js.getString("name"));
                            fileItem.setFileId(js.getString("id"));
                            fileitems.add(fileItem);
                        }
                    }
                });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    public void afterViews() {

        // The anonymous checkbox stays hidden unless the document allows anonymous comments.
        if (model.isAnonymousComment()) {
            common_checkBox.setVisibility(View.VISIBLE);
        }
        btnFollow.setText("" + model.getFileNum());
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAttaList();
            }
        });
        commentNumber = model.getComm();
        // Returning false leaves the touch unconsumed, so the page still scrolls and follows links
        // while the keyboard and comment panel are dismissed.
        newsWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBoard();
                commonLinear.setVisibility(View.GONE);
                return false;
            }
        });
        btnPraise.setVisibility(View.GONE);
        // A comment that is empty after trimming shows an error and keeps the panel open;
        // otherwise the input is cleared and the panel closed before the request is made.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = tvEdit.getText().toString().trim();//评论内容
                boolean isCheck = common_checkBox.isChecked();//是否匿名评论

                if (TextUtils.isEmpty(comment)) {
                    showError(getResources().getString(R.string.missing_comments));//评论不能为空
                } else {
                    tvEdit.setText("");//评论内容清空
                    hideKeyBoard();
                    commonLinear.setVisibility(View.GONE);

                    if (isCheck) {
                        //匿名评论
                    }
                    // The anonymous flag is not sent, so the checkbox has no effect on the request.
                    LoreServer.getInstance()
                            .submitComment(token, model.getId(), comment, false, null);
                }
            }
        });
        btnCommentNumber.setText("" + commentNumber);
        btnCommentNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token and id arguments fill LibraryCommentFragment's token and reportId, so
                // the list shows this document's comments under the current token.
                BaseFragment fragment = LibraryCommentFragment_
                        .builder()
                        .arg("isalone", false)
                        .arg("backpress", true)
                        .arg("token", token)
                        .arg("id", model.getId())
                        .build();
                // The list is added over this fragment in flBody and placed on the back stack, so
                // back returns here; commitAllowingStateLoss lets the commit go through even after
                // state was saved.
                if (fragment != null)
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.flBody, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss()
                    ;
            }
        });
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonLinear.setVisibility(View.VISIBLE);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isView) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        newsWebView.setWebViewClient(new NewWebClient());
        // JavaScript is on for the page, media waits for a user gesture, file access is allowed
        // and zoom is supported.
        WebSettings mWebSetting = newsWebView.getSettings();
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSetting.setMediaPlaybackRequiresUserGesture(true);
        mWebSetting.setAllowFileAccess(true);
        mWebSetting.setPluginState(WebSettings.PluginState.ON);
        mWebSetting.setSupportZoom(true);
        mWebSetting.setUseWideViewPort(false);
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The user agent reports the device's Android release, manufacturer and build id, followed
        // by fixed app tokens.
        mWebSetting.setUserAgentString(String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 LiveBOS/1.0 LiveBOS_ST/1.0",
                android.os.Build.VERSION.RELEASE, android.os.Build.MANUFACTURER, android.os.Build.ID));
        // Cookie sync for the server URL runs before init issues the first load.
        synCookies(AppSession.getInstance().getServerUrl());
        init();


    }

    /**
     * 隐藏手机输入法
     */
    private void hideKeyBoard() {
        // peekDecorView returns null when the window has no decor yet; then there is no window
        // token and the call is skipped.
        View v = getActivity().getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 网页同步cookies
     */
    private void synCookies(String url) {
        WebViewManager.getInstance()
                .synCookies(getActivity(), url);
    }

    /**
     * A "libraryCommentSuccess" event must carry an Integer under "type": 3 counts as a new
     * comment and shows a success message, any other value as a removed one. Any other op only
     * hides the progress view.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if (event.getOp().equals("libraryCommentSuccess")) {
            int type = (int) event.get("type");
            if (type == 3) {
                //评论
                commentNumber++;
                showMessage(getString(R.string.submit_successfully));
            } else {
                commentNumber--;
            }
            btnCommentNumber.setText("" + commentNumber);
        } else {
            pbWaiting.setVisibility(View.GONE);
        }
    }

    public void init() {
        getNewsDetail(url);
    }

    /**
     * Each load sends the client name, app version, request type and page-type headers. A url such
     * as "/doc" becomes the server URL followed by "/doc"; any other url is loaded as given.
     */
    private void loadUrl(String url) {
        Map<String, String> heads = new HashMap<>();
        heads.put("X-Client-Name", "android-app");
        heads.put("X-Client-Version", AppSession.getInstance().getVersion());
        heads.put("X-Request-Type", "app");
        heads.put("X-PT", "html");
        String targetUrl = url;
        if (url.startsWith("/"))
            targetUrl = AppSession.getInstance().getServerUrl() + url;
        newsWebView.loadUrl(targetUrl, heads);
    }

    /**
     * Shows the progress view at once, before the WebView reports the page start; NewWebClient
     * hides it when the page finishes.
     */
    public void getNewsDetail(String url) {
        // 加载新链接
        pbWaiting.setVisibility(View.VISIBLE);
        loadUrl(url);
    }

    /**
     * Code 911 with RESULT_CANCELED carries in commentCfg how many comments to subtract: with 5
     * shown and commentCfg 2, the count becomes 3. A non-zero value also sets the session's render
     * flag, which the following onResume turns into an event; null data changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_COMMENT) {
            if (resultCode == Activity.RESULT_OK) {
                getNewsDetail(url);
            }
        } else if (requestCode == 911 && resultCode == Activity.RESULT_CANCELED) {
            if (data == null)
                return;
            int number = data.getIntExtra("commentCfg", 0);
            if (number != 0) {
                AppSession.getInstance().getCurrentIm().setRender(true);
                commentNumber = commentNumber - number;
                btnCommentNumber.setText("" + commentNumber);
            }
        }
    }


    /**
     * The flag is cleared before the event is posted, so each time it is set yields one
     * "DELETECOMMENTS" event.
     */
    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist from API 11, hence the version check here and in
        // onPause.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            newsWebView.onResume();
        }
        if (AppSession.getInstance().getCurrentIm().isRender()) {
            AppSession.getInstance().getCurrentIm().setRender(false);
            EventHelper.post(new EventData("DELETECOMMENTS"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            newsWebView.onPause();
        }
    }

    /**
     * Shows the progress view while a page loads and sends every navigation through this
     * fragment's loaders.
     */
    class NewWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pbWaiting.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pbWaiting.setVisibility(View.GONE);
        }

        /**
         * Returning true stops the WebView from navigating on its own, so each new page is loaded
         * again through loadUrl with the app headers. When the hit test cannot classify the touch,
         * getNewsDetail also shows the progress view first.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            WebView.HitTestResult hit = view.getHitTestResult();
            int hitType = hit.getType();
            if (hitType == WebView.HitTestResult.UNKNOWN_TYPE) {
                getNewsDetail(url);
            } else {
                loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {

            super.onFormResubmission(view, dontResend, resend);
        }

        /**
         * Cancelling makes any page with a certificate error fail to load instead of proceeding.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {

            handler.cancel();
        }
    }
}
