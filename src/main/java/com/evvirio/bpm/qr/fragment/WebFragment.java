/*
 * Shows a server page in a WebView and links the page to the app for downloads, file uploads and
 * location requests. afterViews runs once the views are injected: it makes a relative URL
 * absolute, syncs cookies for that URL and loads it with app-identifying headers. The refresh
 * button reloads the same URL without those headers. Downloads go through a popup that fetches the
 * file and then opens it on the main thread. Upload pickers park the page's callback in a field
 * until onActivityResult answers it, with one path for API 21 and later and one for older
 * versions.
 */
package com.evvirio.bpm.qr.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.custom.Interface.OnRemoteSuccessListener;
import com.evvirio.bpm.custom.rxtools.handler.HandlerToolKit;
import com.evvirio.bpm.custom.rxtools.remote.RemoteUtil;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.webview.WebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@SuppressLint("SetJavaScriptEnabled")
@EFragment(R.layout.fragment_news_detail)
public class WebFragment extends BaseFragment {

    /**
     * Filled from the fragment arguments before afterViews runs; appItem and its URL must be
     * non-null, as afterViews reads them directly.
     */
    @FragmentArg("title")
    public String title;
    @FragmentArg("appitem")
    public AppItem appItem;

    @ViewById(R.id.pbWaiting)
    public View pbWaiting;
    @ViewById(R.id.newsWebView)
    public WebView webView;

    /**
     * Extra request headers, sent only with the first load in afterViews.
     */
    private Map<String, String> mHeads;
    /**
     * Created on the first download and reused for every later one.
     */
    private OperatorPopWindow mPopWindow;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.setRightBtnDrawable(R.drawable.refresh, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                // By the time this can be clicked, afterViews has already rewritten a relative URL
                // into an absolute one.
                webView.loadUrl(appItem.getUrl());
            }
        });
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new WebChromClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Location permission data is kept in the app-private "database" directory.
        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);

        //相对地址补全为服务器地址
        if (appItem.getUrl().startsWith("/")) {
            // Example: a server URL ending in /app/ and a page URL of /form?id=3 drop the leading
            // slash and join into .../app/form?id=3.
            appItem.setUrl(AppSession.getInstance().getServerUrl() + appItem.getUrl().substring(1));
        }

        //同步Cookie
        WebViewManager.getInstance().synCookies(getActivity(), appItem.getUrl());

        //设置下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showAttachment(url);
            }
        });

        mHeads = new HashMap<>();
        mHeads.put("X-Client-Name", "android-app");
        mHeads.put("X-Client-Version", AppSession.getInstance().getVersion());
        mHeads.put("X-Request-Type", "app");
        mHeads.put("X-PT", "html");
        mHeads.put("Content-Type","application/x-www-form-urlencoded");
        // This load comes last, after the clients, settings, absolute URL and cookies are all in
        // place.
        webView.loadUrl(appItem.getUrl(),mHeads);
    }

    @Override
    public void onDestroyView() {
        // Lets the page react before teardown: the script calls document.fireDocumentEvent with
        // 'ondestroyview' only if the page defines that function.
        webView.loadUrl("javascript: !document.fireDocumentEvent || document.fireDocumentEvent('ondestroyview');");
        if (webView != null)
            webView.destroy();
        super.onDestroyView();
    }

    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing in this class shows the progress indicator again once the first page has
            // finished.
            pbWaiting.setVisibility(View.GONE);
        }
    }

    /**
     * 以对话框方式显示附件的信息及下载。
     */
    public void showAttachment(final String url) {
        // 实例化父对话框
        if (mPopWindow == null) {
            mPopWindow = new OperatorPopWindow(getActivity());
        }

        //添加tips
        TextView tv = (TextView) View.inflate(getActivity(), R.layout.operator_list_default, null);
        tv.setText("附件:" + url);
        tv.setSingleLine(true);
        //声明按钮
        Button btnDownload = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
        btnDownload.setText("下载");
        //添加点击事件
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the download starts. The file opens only if RemoteUtil
                // reports success, and HandlerToolKit runs the opening on the main thread whatever
                // thread that callback uses.
                mPopWindow.dismiss();
                RemoteUtil.downRemote(getContext(), url, null, new OnRemoteSuccessListener() {
                    @Override
                    public void onRemoteSuccess(final String path) {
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

        mPopWindow.bindButton(tv, btnDownload);
        mPopWindow.show();
    }

    /**
     * Origins match when scheme and host are equal ignoring case and the ports are equal.
     * Uri.getPort gives -1 when no port is written, so an explicit default port on one side and
     * none on the other counts as a mismatch. A null origin or a missing server URL never matches.
     */
    private boolean isServerOrigin(String origin) {
        String serverUrl = AppSession.getInstance().getServerUrl();
        if (origin == null || serverUrl == null) {
            return false;
        }
        Uri o = Uri.parse(origin);
        Uri s = Uri.parse(serverUrl);
        return o.getScheme() != null && o.getScheme().equalsIgnoreCase(s.getScheme())
                && o.getHost() != null && o.getHost().equalsIgnoreCase(s.getHost())
                && o.getPort() == s.getPort();
    }

    /**
     * Request code for the picker below API 21; REQUEST_SELECT_FILE serves API 21 and later.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Pending single-file callback for the older picker, with uploadMessage as the multi-file one.
     * The page waits on each until it gets a value, so each is answered once and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private ArrayList<MultiFileColumn.FileItem> fileitems;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult gives null for a cancelled pick, which tells the page that no file
                // was chosen.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                // A cancelled pick or a missing intent passes null, so the pending upload ends
                // with no file.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            } else
                Toast.makeText(getContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    class WebChromClient extends WebChromeClient {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView mWebView,
                ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Returning true tells WebView this class will answer filePathCallback; false is
            // returned only when no picker app can be started.
            boolean ret = true;
            // A callback still pending from an earlier request is answered with null first, so
            // that page is not left waiting.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // The callback is dropped because returning false leaves it for WebView to answer.
                uploadMessage = null;
                ret = false;
                Toast.makeText(getContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            }
            return ret;
        }

        //Android 5以下对文件选择的支持
        protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Each of the three overloads stores the callback and opens an image-only picker,
            // ignoring acceptType and capture; onActivityResult answers it under
            // FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The server's own origin is allowed without asking. With retain false the grant is
            // not remembered, so the next request comes back here.
            if (isServerOrigin(origin)) {
                callback.invoke(origin, true, false);
            } else if (getActivity() == null) {
                callback.invoke(origin, false, false);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
