/*
 * Shows one news item in a WebView, with a bottom bar for liking, commenting, counting comments
 * and opening attachments. afterViews either takes the BpmNews model or builds it, then wires the
 * listeners and WebView settings and syncs cookies. Last, it calls init, which loads the page
 * through getNewsDetail and loadUrl with app headers. Results arrive as EventData in
 * onEventMainThread, which renders fetched HTML, raises the comment or like count, or hides the
 * spinner. Page script reaches doComment, setEnableComment and relogin through the LbBridgeProxy
 * bridge, and those calls are posted to the main thread via mHandler.
 */
package com.evvirio.bpm.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.CommentsActivity;
import com.evvirio.bpm.news.NewsCommentActivity_;
import com.evvirio.bpm.news.server.NewsServer;
import com.evvirio.bpm.webview.WebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * The view fields below are bound by resource id before afterViews runs, and the FragmentArg
 * fields are copied from the fragment arguments under the keys named in each annotation.
 */
@EFragment(resName = "fragment_bpm_news_detail")
@SuppressLint("SetJavaScriptEnabled")
public class BpmNewsDetailFragment extends BaseFragment {
    @ViewById(resName = "newsWebView")
    public WebView newsWebView;
    @ViewById(resName = "btnComment")
    public Button btnComment;
    @ViewById(resName = "btnCommentNumber")
    public TextView btnCommentNumber;
    @ViewById(resName = "btnPraise")
    public TextView btnPraise;
    @ViewById(resName = "btnFollow")
    public TextView btnFollow;
    @ViewById(resName = "btnBack")
    public Button btnBack;
    @ViewById(resName = "commonLinear")
    public View commonLinear;
    @ViewById(resName = "tvEdit")
    public EditText tvEdit;
    @ViewById(resName = "common_checkBox")
    public CheckBox common_checkBox;
    @ViewById(resName = "sendBtn")
    public Button sendBtn;
    @ViewById(resName = "pbWaiting")
    public View pbWaiting;

    public static final int ATTACHMENT = 2;

    /**
     * setEnableComment sets or resets both fields together from the page's enableComment call, and
     * doComment passes commentActionUrl to the comment editor, so it stays null until the page
     * sends a valid config.
     */
    private String commentActionUrl;
    private boolean enableComment;
    /**
     * Message code for mHandler; a REFRESH message carries the URL to reload in its obj field.
     */
    public static final int REFRESH = 0x01;
    /**
     * Request code for the comment editor; a RESULT_OK reply reloads the page so the new comment
     * shows.
     */
    public static final int REQUEST_CODE_COMMENT = 0;

    /**
     * When present, model takes priority over the loose args below, which afterViews reads only if
     * model is null.
     */
    @FragmentArg("model")
    public BpmNews model;

    @FragmentArg("url")
    public String url;

    @FragmentArg("atta")
    public String atta;

    @FragmentArg("token")
    public String token;

    @FragmentArg("like")
    public int like;

    @FragmentArg("comm")
    public int comm;

    @FragmentArg("id")
    public String id;

    @FragmentArg("isAnonymousComment")
    public boolean isAnonymousComment;

    @FragmentArg("isComment")
    public boolean isComment;

    @FragmentArg("isExistsLike")
    public boolean isExistsLike;

    /**
     * True means the fragment fills its own activity, so back finishes the activity instead of
     * popping the fragment back stack.
     */
    @FragmentArg("view")
    public boolean isView;

    private boolean flag = true;
    /**
     * Shown comment count. It starts from model.getComm(), rises by one per comment_success and
     * falls by the count CommentsActivity reports as removed.
     */
    private int commentNumber = 0;

    private NewsServer newsServer;
    private OperatorPopWindow mPopWindow;

    /**
     * Order matters: newsServer is created before any listener can fire, and init runs last, after
     * the WebView client, bridge and cookies are in place, so the first load already uses them.
     */
    @AfterViews
    public void afterViews() {
        // With no parcelled model, a BpmNews is built from the loose args.
        if (model == null) {
            model = new BpmNews();
            model.setAnonymousComment(isAnonymousComment);
            model.setAtta(atta);
            model.setComm(comm);
            model.setComment(isComment);
            model.setExistsLike(isExistsLike);
            model.setId(id);
            model.setLike(like);
            model.setToken(token);
        }
        // Anonymous posting is offered only when the news allows it; otherwise the checkbox keeps
        // its layout visibility.
        if (model.isAnonymousComment())
            common_checkBox.setVisibility(View.VISIBLE);
        if (!model.isComment()) {
            btnComment.setVisibility(View.GONE);
        }
        // openFileList must run before any listener reads fileitems. It parses model.getAtta() as
        // a JSON array, so a non-array atta fails here before the rest of the setup. A null or
        // empty atta counts as no attachments.
        openFileList();
        newsServer = new NewsServer();
        commentNumber = model.getComm();
        // Any touch on the page hides the keyboard and the comment bar; returning false still lets
        // the WebView handle the touch for scrolling and links.
        newsWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                commonLinear.setVisibility(View.GONE);
                return false;
            }
        });
        // Final so the click listener below can capture it.
        final Drawable drawable = getResources().getDrawable(R.drawable.svg_fav_red);
        // An item already liked shows the filled icon and gets no click listener. Otherwise a tap
        // fills the icon at once and sends the like, and the count is raised later, when
        // LIKECOMMENTOK arrives.
        if (model.isExistsLike()) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(
                    drawable, null, null,
                    null);
        } else {
            btnPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnPraise.setCompoundDrawablesWithIntrinsicBounds(
                            drawable, null, null,
                            null);
                    newsServer.likeComment(model.getId());
                }
            });
        }
        // Empty or whitespace-only text shows an error and keeps the bar open. Otherwise the field
        // is cleared and the bar hidden before submitComment runs, with the checkbox state as the
        // anonymous flag; the count rises only on comment_success.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = tvEdit.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    showError(getResources().getString(R.string.missing_comments));
                } else {
                    tvEdit.setText("");
                    hideKeyBoard();
                    commonLinear.setVisibility(View.GONE);
                    boolean anonymousComment = false;
                    if (common_checkBox.isChecked())
                        anonymousComment = true;
                    newsServer.submitComment("", model.getId(), str, anonymousComment);
                }
            }
        });
        // Appending "" turns the int into text; passing the int alone would be read as a string
        // resource id.
        btnCommentNumber.setText(commentNumber + "");
        // Request code 911 ties this to onActivityResult, which subtracts comments removed in the
        // list screen.
        btnCommentNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommentsActivity.class);
                intent.putExtra("ID", model.getId());
                startActivityForResult(intent, 911);
            }
        });
        btnPraise.setText(model.getLike() + "");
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
        // JavaScript must be on for the page scripts and the bridge, and zoom works by gesture
        // with the on-screen controls hidden.
        newsWebView.setWebViewClient(new NewWebClient());
        WebSettings settings = newsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Page script calls LbBridgeProxy.callHandler(name, arg, data); from API 17 on, only
        // methods marked with JavascriptInterface are reachable.
        newsWebView.addJavascriptInterface(new WebViewJavascriptBridge(), "LbBridgeProxy");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Cookies are synced for the server URL before init starts the first load, so that load
        // can use them.
        synCookies(AppSession.getInstance().getServerUrl());
        init();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyBoard() {
        // peekDecorView returns null if the window has no decor yet, and then nothing is hidden.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void synCookies(String url) {
        WebViewManager.getInstance().synCookies(getActivity(), url);
    }

    /**
     * js调用java的回调函数
     */
    class WebViewJavascriptBridge {

        @JavascriptInterface
        public void init(Object object) {

        }

        /**
         * Runs on a WebView background thread, so the work is posted to mHandler to touch views
         * and start activities on the main thread. callName carries each handler's payload, and
         * data is not read.
         */
        @JavascriptInterface
        public void callHandler(final String handlerName, final String callName, final String data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Handlers run only while the current page is on the configured server, as a
                    // followed outside page also reaches the bridge.
                    if (newsWebView == null || !NewsDetailFragment.isServerPage(newsWebView.getUrl())) {
                        return;
                    }
                    if ("doQuote".equals(handlerName)) {
                        doComment(callName);

                    } else if ("enableComment".equals(handlerName)) {
                        setEnableComment(callName);

                    } else if ("relogin".equals(handlerName)) {
                        relogin();

                    }
                }
            });
        }
    }

    /**
     * Built with the fragment on the main thread, so posted runnables run on the main looper.
     * handleMessage only acts on REFRESH.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    getNewsDetail((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any op other than the three named here only hides the spinner, including events meant for
     * other screens.
     */
    @Override
    public void onEventMainThread(EventData data) {
        super.onEventMainThread(data);
        if (data.getOp().equals("NEWS_DETAIL")) {
            newsDetail(data);
        } else if (data.getOp().equals("comment_success")) {
            AppSession.getInstance().getCurrentIm().setRender(true);
            // The count is updated locally, not refetched; setRender(true) makes onResume post
            // DELETECOMMENTS the next time a fragment resumes.
            commentNumber++;
            btnCommentNumber.setText(commentNumber + "");
            showMessage(getString(R.string.submit_successfully));
        } else if (data.getOp().equals("LIKECOMMENTOK")) {
            AppSession.getInstance().getCurrentIm().setRender(true);
            // The model is not updated: a like count of 4 is shown as 5. Making the button
            // unclickable blocks further taps from sending again.
            btnPraise.setClickable(false);
            int praiseNumber = model.getLike() + 1;
            btnPraise.setText(praiseNumber + "");
        } else {
            pbWaiting.setVisibility(View.GONE);
        }
    }

    private void newsDetail(EventData data) {
        // The server URL is the base, so relative links and images in the HTML resolve against the
        // server.
        String content = (String) data.get("content");
        newsWebView.loadDataWithBaseURL(AppSession.getInstance().getServerUrl(), content, "text/html", "utf-8", null);
    }

    public void init() {
        getNewsDetail(url);
    }

    /**
     * Headers mark the request as an app request that expects HTML. A URL starting with / is
     * joined to the server URL: with server S, "/a" loads "S/a"; any other URL is loaded as given.
     */
    private void loadUrl(String url) {
        Map<String, String> heads = new HashMap<>();
        heads.put("X-Client-Name", "android-app");
        heads.put("X-Client-Version", AppSession.getInstance().getVersion());
        heads.put("X-Request-Type", "app");
        heads.put("X-PT", "html");
        String s = url.startsWith("/") ? AppSession.getInstance().getServerUrl() + url : url;
        newsWebView.loadUrl(s, heads);
    }

    /**
     * Shows the spinner before loading; NewWebClient shows it again on page start and hides it on
     * page finish.
     */
    public void getNewsDetail(final String url) {
        pbWaiting.setVisibility(View.VISIBLE);
        loadUrl(url);
    }

    /**
     * Posts nologin for another listener; if this fragment receives it too, its else branch only
     * hides the spinner.
     */
    public void relogin() {
        EventHelper.post(new EventData("nologin"));
    }

    /**
     * A reply to 911 with RESULT_CANCELED carries commentCfg, the number of removed comments: 10
     * shown and commentCfg 3 gives 7. A value of 0 leaves the count and render flag untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_COMMENT) {
            if (resultCode == Activity.RESULT_OK) {
                getNewsDetail(url);
            }
        } else if (requestCode == 911) {
            if (resultCode == Activity.RESULT_CANCELED) {
                int commentCfg = data.getIntExtra("commentCfg", 0);
                if (commentCfg != 0) {
                    AppSession.getInstance().getCurrentIm().setRender(true);
                    commentNumber = commentNumber - commentCfg;
                    btnCommentNumber.setText(commentNumber + "");
                }
            }
        }
    }

    /**
     * 提交评论
     *
     * @param quote 被评论信息
     */
    public void doComment(String quote) {
        Intent it = new Intent(getActivity(), NewsCommentActivity_.class);
        it.putExtra("url", getCommentActionUrl());
        if (StringUtils.isNotEmpty(quote)) {
            if (StringUtils.startsWith(quote, "\"") && StringUtils.endsWith(quote, "\"") && quote.length() > 1) {
                quote = quote.substring(1, quote.length() - 1);
            }
            it.putExtra("BpmComments", quote);
        }
        startActivityForResult(it, REQUEST_CODE_COMMENT);
    }

    /**
     * Expects JSON with a boolean enabled and a string actionUrl. If actionUrl is missing, enabled
     * is set first and then the exception resets both fields, so a partly applied config never
     * stays.
     */
    public void setEnableComment(String args) {
        if (StringUtils.isNotEmpty(args)) {
            try {
                JSONObject json = new JSONObject(args);
                this.enableComment = json.getBoolean("enabled");
                this.commentActionUrl = json.getString("actionUrl");
            } catch (Exception e) {
                this.enableComment = false;
                this.commentActionUrl = null;
            }
        } else {
            this.enableComment = false;
            this.commentActionUrl = null;
        }
    }

    public String getCommentActionUrl() {
        return commentActionUrl;
    }

    /**
     * The render flag, set by comment changes, is consumed once here: it is cleared and
     * DELETECOMMENTS is posted, so a later resume does not post it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppSession.getInstance().getCurrentIm().isRender()) {
            AppSession.getInstance().getCurrentIm().setRender(false);
            EventHelper.post(new EventData("DELETECOMMENTS"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 在activity执行onResume时执行mWebView.onResume()
            newsWebView.onResume();
        }
    }

    /**
     * Attachment entries parsed from model.getAtta(); openFileList rebuilds the list and hands it
     * to the attachment viewer.
     */
    private ArrayList<MultiFileColumn.FileItem> fileitems;

    /**
     * btnFollow shows the attachment count, and the click listener is attached only when there is
     * at least one. An atta with two entries shows "2". Each entry is converted to a fastjson
     * object, and its fileid (as an integer), name and id are copied, each with state 0.
     */
    private void openFileList() {
        fileitems = new ArrayList<>();
        JSONArray jsfiles = JSON.parseArray(model.getAtta());
        if (jsfiles == null) {
            jsfiles = new JSONArray();
        }
        btnFollow.setText(jsfiles.size() + "");
        if (jsfiles.size() > 0) {
            for (int i = 0; i < jsfiles.size(); i++) {
                MultiFileColumn.FileItem fileItem = new MultiFileColumn.FileItem();
                com.alibaba.fastjson.JSONObject js = (com.alibaba.fastjson.JSONObject) JSON.toJSON(jsfiles.get(i));
                fileItem.setId(js.getInteger("fileid"));
                fileItem.setState(0);
                fileItem.setFilename(js.getString("name"));
                fileItem.setFileId(js.getString("id"));
                fileitems.add(fileItem);
            }
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tk = model.getToken();
                    // The server URL is joined with no separator, so it must end with / for the
                    // download operation path to be valid. The model token travels as a query
                    // parameter.
                    String downUrl = AppSession.getInstance().getServerUrl() + "OperateProcessor?Table=BPM_News&operate=News.Download&Token=" + tk;
                    MultiFileColumn multiFileColumn = new MultiFileColumn();
                    multiFileColumn.setFileItems(fileitems);
                    multiFileColumn.setEnabled(false);
                    // The viewer picks the fragment to show by className. Editing is off, and the
                    // list is passed both as parcelable values and inside the column.
                    Intent intent = new Intent(getContext(), ViewActivity_.class);
                    intent.putExtra("url", url);
                    intent.putParcelableArrayListExtra("values", fileitems);
                    intent.putExtra("title", "附件");
                    intent.putExtra("enable", false);
                    intent.putExtra("downloadUrl", downUrl);
                    intent.putExtra("column", multiFileColumn);
                    intent.putExtra("actionUrl", "");
                    intent.putExtra("type", 1);
                    intent.putExtra("className", "com.evvirio.bpm.form.event.MultiFileFragment_");
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 在activity执行onPause时执行mWebView.onPause()
            newsWebView.onPause();
        }
    }

    /**
     * The WebView is destroyed before super runs, while the field is still set; the subclass
     * clears the view fields after super returns.
     */
    @Override
    public void onDestroyView() {
        if (newsWebView != null) {
            newsWebView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Drives the spinner from page load events and stops loading on certificate errors.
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

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return super.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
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
            // 证书无效时取消加载
            handler.cancel();

        }
    }
}
