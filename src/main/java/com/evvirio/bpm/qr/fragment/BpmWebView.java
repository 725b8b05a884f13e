/*
 * Hosts a configured web page in a WebView and bridges it to native screens and device features.
 * afterViews resolves the page URL, either directly or through NavServer, syncs cookies, sends
 * client headers and exposes this fragment to page script as "app". The @JavascriptInterface
 * methods start native screens such as the map, call log, scanner, forms and file viewer. Their
 * answers return through onActivityResult or onEventMainThread and reach the page as a javascript:
 * call to the function named in bpmJsFunName. File inputs are answered through uploadMessage or
 * mUploadMessage, each answered once and then cleared.
 */
package com.evvirio.bpm.qr.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.custom.rxtools.remote.ReqProgressCallBack;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.CallListActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.object.server.ObjectServer;
import com.evvirio.bpm.sign.SigningMapActivity;
import com.evvirio.bpm.webview.WebViewManager;
import com.evvirio.bpm.workflow.WorkflowActivity;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("SetJavaScriptEnabled")
@EFragment(resName="fragment_news_detail")
public class BpmWebView  extends BaseFragment {

    /**
     * Request codes that onActivityResult and onActivityResultAboveL compare against to decide
     * whether the returned Uri comes from cameraUri or from the picker's result data.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_CHOOSE = 2;
    /**
     * Equal to REQUEST_CHOOSE, so pictures picked through the legacy openFileChooser overloads
     * take the REQUEST_CHOOSE branch in onActivityResult and are filtered by afterChosePic.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;

    @ViewById(resName = "newsWebView")
    public WebView webView;

    @ViewById(resName = "pbWaiting")
    public View pbWaiting;

    /**
     * Pending callback from onShowFileChooser. While it is non-null no new chooser is opened, so
     * every path that answers it also resets it to null.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * File the camera is told to write to. It is set before the camera starts and read back when
     * the REQUEST_CAMERA result arrives, because that result carries no data of its own.
     */
    private Uri cameraUri;
    /**
     * One popup shared by the contact menu and operatorPopWindow; each rebuild removes the buttons
     * already in it.
     */
    private OperatorPopWindow mOperatorPopWindow; //三个弹窗口
    private String[] popWindowString = new String[3];
    /**
     * Extra request headers that identify the client as the Android app and carry its version.
     * Only loads made with loadUrl(url, mHeads) send them; links followed in
     * shouldOverrideUrlLoading are loaded without them.
     */
    private Map<String, String> mHeads;
    /**
     * Contact set by openCall and read when a menu button is clicked, not when the button is
     * built.
     */
    private String mName;
    private String mMobile;
    /**
     * Name of the page function that receives the next native result. openMap, operateWindow and
     * operatorPopWindow overwrite it and nothing resets it, so after a list item click the next
     * scan result also goes to listClue.
     */
    private String bpmJsFunName = "bpmCallback";
    /**
     * Gate for OperatorResponse events. operateWindow sets it and the return of request 1001
     * clears it, so events this page did not start are ignored.
     */
    private boolean attention = false;

    @FragmentArg(value = "title")
    public String title;

    @FragmentArg(value = "appitem")
    public AppItem appItem;

    @AfterViews
    public void afterViews() {
        // 隐藏头部显示
        if (appItem.getProps().get("hideHead").equals("true")) {
            // The props map is expected to hold a hideHead entry; openWindow always puts one
            // there.
            mNavigatorTitle.setVisibility(View.GONE);
        }

        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                // With mIsalone false, back pops this fragment off the back stack; otherwise it
                // finishes the hosting activity.
                if (!mIsalone)
                    getFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });

        // 控制刷新按键
        if (StringUtils.isNotEmpty(appItem.getOperators())) {
            // An operators value of "true" hides the right button, but the refresh handler below
            // is still attached.
            if (appItem.getOperators().equals("true")) {
                mNavigatorTitle.hiddenRightBtn();
            }
            mNavigatorTitle.setRightBtnDrawable(R.drawable.refresh, new LBNavigatorTitle.MenuRightClick() {
                @Override
                public void onMenuRightClick(View v) {
                    // Refresh repeats the initial load. Cookies for the page URL are synced before
                    // the request is made, then the same four headers are rebuilt.
                    WebViewManager.getInstance().synCookiesX5(getActivity(), appItem.getUrl());
                    mHeads = new HashMap<String, String>();
                    mHeads.put("X-Client-Name", "android-app");
                    mHeads.put("X-Client-Version", AppSession.getInstance().getVersion());
                    mHeads.put("X-Request-Type", "app");
                    mHeads.put("X-PT", "html");
                    webView.loadUrl(appItem.getUrl(), mHeads);
                }
            });
        }

        // Exposes this fragment to page script under the name app.
        webView.addJavascriptInterface(this, "app");

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // 支持弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Database and DOM storage let the page keep local data, and the geolocation database
        // lives in a private app directory.
        webSettings.setDatabaseEnabled(true);
        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Both clients are inner classes so they can reach the progress view, appItem and the
        // upload callbacks.
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new WebChromClient());

        // An empty URL means the address must first be fetched from the portal service. The load
        // then happens in onCompleted, which runs after onNext has stored the URL.
        if (StringUtils.isEmpty(appItem.getUrl())) {
            NavServer.getInstance().navPortal(appItem.getVersion())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<RetModel>() {
                        @Override
                        public void onCompleted() {
                            // Relative paths are resolved against the server URL: with server "S/"
                            // and item "/page", substring(1) drops the leading slash and gives
                            // "S/page". Any other value that starts with neither http nor file is
                            // treated as a table name and becomes server + "/UIProcessor?Table=" +
                            // name.
                            if (appItem.getUrl().startsWith("/")) {//相对地址
                                appItem.setUrl(AppSession.getInstance().getServerUrl() + appItem.getUrl().substring(1));
                            } else if (!appItem.getUrl().startsWith("http") && !appItem.getUrl().startsWith("/") && !appItem.getUrl().startsWith("file")) {
                                appItem.setUrl(AppSession.getInstance().getServerUrl() + "/UIProcessor?Table=" + appItem.getUrl());
                            }
                            WebViewManager.getInstance().synCookiesX5(getActivity(), appItem.getUrl());
                            mHeads = new HashMap<String, String>();
                            mHeads.put("X-Client-Name", "android-app");
                            mHeads.put("X-Client-Version", AppSession.getInstance().getVersion());
                            mHeads.put("X-Request-Type", "app");
                            mHeads.put("X-PT", "html");
                            webView.loadUrl(appItem.getUrl(), mHeads);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error nothing is loaded.
                            super.onError(e);
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            // The first entry of the response's data array supplies the URL. It is
                            // stored before the success check, so onCompleted loads it either way.
                            JSONArray dataArray = retModel.getResponse().getJSONArray("data");
                            JSONObject urlObj = (JSONObject) dataArray.get(0);
                            appItem.setUrl(urlObj.getString("url"));

                            if (retModel.isSuccess() && StringUtils.isNotEmpty(appItem.getUrl())) {
                                // hideUserInfo is read from the item's properties JSON string; a
                                // missing key counts as false and keeps the title bar visible.
                                boolean flag = BooleanUtils.toBooleanDefaultIfNull(((JSONObject) JSON.parse(appItem.getProperties())).getBoolean("hideUserInfo"), false);

                                if (flag) {
                                    mNavigatorTitle.setVisibility(View.GONE);
                                } else {
                                    mNavigatorTitle.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        } else {
            // Same resolution as in onCompleted, applied to a URL that was passed in directly.
            if (appItem.getUrl().startsWith("/")) {//相对地址
                appItem.setUrl(AppSession.getInstance().getServerUrl() + appItem.getUrl().substring(1));
            } else if (!appItem.getUrl().startsWith("http") && !appItem.getUrl().startsWith("/") && !appItem.getUrl().startsWith("file")) {
                appItem.setUrl(AppSession.getInstance().getServerUrl() + "/UIProcessor?Table=" + appItem.getUrl());
            }
            WebViewManager.getInstance().synCookiesX5(getActivity(), appItem.getUrl());
            mHeads = new HashMap<String, String>();
            mHeads.put("X-Client-Name", "android-app");
            mHeads.put("X-Client-Version", AppSession.getInstance().getVersion());
            mHeads.put("X-Request-Type", "app");
            mHeads.put("X-PT", "html");
            webView.loadUrl(appItem.getUrl(), mHeads);
        }
        mNavigatorTitle.setTitle(title);

        // Builds the call, SMS and save-contact menu up front so mOperatorPopWindow exists before
        // page script calls openCall.
        switchEvent();

    }

    @Override
    public void onDestroyView() {
        // Tells the page it is going away, but only if the page defines
        // document.fireDocumentEvent; otherwise the || short-circuits. It has to be issued before
        // destroyWebView, because a destroyed WebView can no longer load anything.
        webView.loadUrl("javascript: !document.fireDocumentEvent || document.fireDocumentEvent('ondestroyview');");
        destroyWebView();
        super.onDestroyView();
    }

    /**
     * 注销WebView
     */
    public void destroyWebView() {
        // The field still points at the destroyed view afterwards, so nothing may use webView
        // after onDestroyView.
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Shows the progress view while a page loads and decides which navigations stay in this
     * WebView.
     */
    class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url,Bitmap bitmap) {
            super.onPageStarted(webView, url,bitmap);
            pbWaiting.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            pbWaiting.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL containing tada:tel opens the dialer with the text after the last slash, so
            // "tada:tel/12345" dials 12345.
            String tag = "tada:tel";
            if (url.contains(tag)) {
                String mobile = url.substring(url.lastIndexOf("/") + 1);

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else if (isOwnUrl(url)) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), url, Toast.LENGTH_SHORT).show();
                }
            }

            // Returning true in every case means the WebView never navigates on its own; the
            // same-host branch loads through view.loadUrl instead.
            return true;
        }

        private boolean isOwnUrl(String url) {
            // Hosts are compared case-insensitively against both the configured server and the
            // current page URL. A URL without a host gives null, which equalsIgnoreCase matches
            // only against another null host.
            String host = Uri.parse(url).getHost();
            return StringUtils.equalsIgnoreCase(host, Uri.parse(AppSession.getInstance().getServerUrl()).getHost())
                    || StringUtils.equalsIgnoreCase(host, Uri.parse(appItem.getUrl()).getHost());
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * Supplies a native alert dialog and answers file inputs with an image picker, the camera or
     * the system chooser.
     */
    class WebChromClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be dismissed except with OK, so result.confirm always runs and the
            // page script waiting on the alert always resumes. Returning true tells the WebView
            // the alert has been handled.
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setTitle("Alert");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });

            b.setCancelable(false);
            b.create().show();
            return true;
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
        }


        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser request that arrives while an earlier one is still pending answers the
            // earlier one with null and clears it. The new callback is not kept and no picker
            // opens for it. Returning true claims the request.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else {
                uploadMessage = filePathCallback;
                switchOpen(fileChooserParams);

            }
            return true;//返回true表示消息已经完成了
        }
    }


    /**
     * Single-Uri callback for the legacy chooser overloads, answered and cleared in the last
     * branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;

    @TargetApi(21)
    private void switchOpen(WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        switch (acceptTypes[0]) {
            case "video/*":
                openCarcme();
                break;
            default:
                //打开默认处理类型
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_CHOOSE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 使用相机
     */
    private void openCarcme() {
        // The file name uses the current time in milliseconds, so each shot gets a new file under
        // BigMoney/Images on external storage. A new path gets its folders created; an existing
        // file is deleted first.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String imagePaths = Environment.getExternalStorageDirectory().getPath() + "/BigMoney/Images/" + System.currentTimeMillis() + ".jpg";
        File vFile = new File(imagePaths);
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // The file: Uri goes in as EXTRA_OUTPUT. The camera writes the JPEG there and returns no
        // data, which is why the Uri is kept in cameraUri.
        cameraUri = Uri.fromFile(vFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Accepts only paths ending in .png, .PNG, .jpg or .JPG, so ".Jpg" or ".gif" is refused with a
     * toast. Null data or a refused file returns null, which the legacy callback receives as a
     * cancel.
     */
    private Uri afterChosePic(Intent data) {
        if (data != null) {
            String path = data.getData().getPath();
            if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG"))) {
                return data.getData();
            } else {
                Toast.makeText(getContext(), "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        // Return from FormActivity or WorkflowActivity resets attention so later operator events
        // are ignored. The page callback runs with no arguments inside webView.post, queued on the
        // view's message loop.
        if (requestCode == 1001) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    attention = false;
                    JSONObject js = new JSONObject();
                    js.put("currentId", "");
                    js.put("message", "U9884 U8ba2 execute success.");
                    js.put("retVal", 1);
                    js.put("success", 1);

                    String mUrl = "javascript:" + bpmJsFunName + "(";
                    mUrl += ")";
                    webView.loadUrl(mUrl);
                }
            });
        }

        else if (requestCode == 186 && resultCode == Activity.RESULT_OK){
            // Call-log pick (request 186). The column extra is inserted into the script exactly as
            // written, so it must already be valid JavaScript, such as a quoted string or a JSON
            // literal.
            if (intent == null){
                return;
            }

            String mUrl = "javascript:" + bpmJsFunName + "(";
            mUrl += intent.getStringExtra("column") + ")";
            webView.loadUrl(mUrl);
        }
        else if (requestCode == C.flag.MAP_LOCATION && resultCode == Activity.RESULT_OK){
            if (intent == null){
                return;
            }

            // The picked address and coordinates become one JSON object argument, such as
            // fn({address, lat, lon}). When openMap got no callback name, bpmJsFunName is null,
            // isEmpty treats it as empty and the call goes to meetingSignCallback.
            Bundle bundle = intent.getBundleExtra("key");
            String address = bundle.getString("addrName");
            double lat = bundle.getDouble("lat");
            double lon = bundle.getDouble("lon");
            JSONObject json = new JSONObject();
            json.put("address", address);
            json.put("lat", lat);
            json.put("lon", lon);
            String params = json.toJSONString();
            if (StringUtils.isEmpty(bpmJsFunName)) {
                bpmJsFunName = "meetingSignCallback";
            }
            String mUrl = "javascript:" + bpmJsFunName + "(";
            mUrl += params + ")";
            webView.loadUrl(mUrl);
        }
        // nativeScan's answer; REQUEST_CAMERA is 1 too, and its answer has no scan_result.
        else if (requestCode == BaseFragmentActivity.SCANNIN_GREQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("scan_result")){
            // JSON.toJSONString quotes and escapes the scanned text, so text containing quotes
            // still arrives as a single string literal.
            String mUrl = "javascript:" + bpmJsFunName + "(";
            mUrl += JSON.toJSONString(intent.getStringExtra("scan_result")) + ")";
            webView.loadUrl(mUrl);
        }else{
            // Any other request code is treated as a file-chooser answer. Both callbacks are
            // checked because either kind may be pending, and each receives null when the user
            // cancelled or the code does not match.
            if (uploadMessage != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            }

            if (mUploadMessage == null) {
                return;
            }
            Uri uri = null;
            if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {//相机返回
                uri = cameraUri;
            }

            if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {//图库选择

                uri = afterChosePic(intent);
            }

            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
        // super is reached after every branch except the early returns for a missing intent or for
        // no pending legacy callback.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds the array the Lollipop callback expects: the camera file for REQUEST_CAMERA, the
     * picked data string for REQUEST_CHOOSE, otherwise null, which the WebView treats as
     * cancelled. Clearing the field lets onShowFileChooser accept the next request.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            results = new Uri[]{cameraUri};
        }

        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessage.onReceiveValue(results);
        uploadMessage = null;
    }

    private void requestContactPermission() {
        // Opening the call list needs READ_CALL_LOG. Without it the permission is requested with
        // code 0, and handleGrantResults opens the list once it is granted. Either way the list
        // returns with request 186.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALL_LOG},
                    0);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CallListActivity_.class);
            intent.putExtra("title", "通话记录");
            startActivityForResult(intent, 186);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, grantResults);
    }

    private void handleGrantResults(int requestCode, int[] grantResults) {
        // Only code 0 is handled. An empty grant array, which Android delivers when the request is
        // interrupted, counts as denied.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CallListActivity_.class);
                    intent.putExtra("title", "通话记录");
                    startActivityForResult(intent, 186);
                } else {
                    Toast.makeText(getActivity(), "通话簿管理未授权", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /******************************************************************操作列表弹窗开始**********************************************************************************/
    @JavascriptInterface
    public void operatorPopWindow(final String items, final String params) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // items holds the button labels and params the matching values by index, so params
                // needs at least as many entries as items. Rebuilding removes the contact menu
                // buttons, which is why openCall rebuilds them through switchEvent.
                final JSONArray itemsName = JSON.parseArray(items);
                final JSONArray paramsArray = JSON.parseArray(params);
                if (mOperatorPopWindow == null) {
                    mOperatorPopWindow = new OperatorPopWindow(getActivity());
                }
                mOperatorPopWindow.removeChildren();
                for (int i = 0; i < itemsName.size(); i++) {
                    final Button item = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
                    item.setTag(paramsArray.getString(i));
                    item.setText(itemsName.getString(i));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOperatorPopWindow.dismiss();
                            // The tag is inserted unquoted, so each params entry must be a
                            // JavaScript expression: an entry 5 runs listClue(5). The name stays
                            // listClue for later results too.
                            bpmJsFunName = "listClue";
                            String mUrl = "javascript:" + bpmJsFunName + "(";
                            mUrl += item.getTag() + ")";
                            webView.loadUrl(mUrl);
                        }
                    });
                    mOperatorPopWindow.bindButton(item);
                }
                mOperatorPopWindow.show();
            }
        });
    }

    /******************************************************************操作列表弹窗结束**********************************************************************************/

    @JavascriptInterface
    public void openAddressBook() {
        // Permission checks and activity starts both need the UI thread, hence the hop before
        // requestContactPermission.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestContactPermission();
            }
        });
    }

    /******************************************************************打开地图开始**********************************************************************************/
    @JavascriptInterface
    public void openMap(final String params) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page names its callback under the callback key. The name is stored before
                // the map screen starts and used when C.flag.MAP_LOCATION returns.
                JSONObject jsonObject = JSON.parseObject(params);
                String funName = jsonObject.getString("callback");
                bpmJsFunName = funName;
                Intent intent = new Intent(getActivity(),SigningMapActivity.class);
                startActivityForResult(intent,C.flag.MAP_LOCATION);
            }
        });
    }

    /******************************************************************打开地图结束**********************************************************************************/

    @JavascriptInterface
    public void backMain() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishes the whole hosting activity, not only this fragment, even for a page
                // pushed by openWindow.
                getActivity().finish();
            }
        });
    }

    @JavascriptInterface
    public void refreshMain() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void nativeScan() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The scanner is found by this intent action. Its answer goes to whatever
                // bpmJsFunName names at that moment, bpmCallback unless another bridge call
                // changed it.
                intent.setAction("com.evvirio.bpm.app.action.scan");
                startActivityForResult(intent, BaseFragmentActivity.SCANNIN_GREQUEST_CODE);
            }
        });
    }

    @JavascriptInterface
    public void showLocalFile(final String serviceFile) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // serviceFile is appended to the server URL, and the local name comes from its
                // FileName query parameter. A copy already in the download folder of the disk
                // cache is opened without downloading again; otherwise the body is streamed to
                // that file and opened once the copy is complete.
                pbWaiting.setVisibility(View.VISIBLE);
                final String fileUrl = AppSession.getInstance().getServerUrl() + serviceFile;
                final HttpServer httpServer = AppSession.getInstance().getHttpServer();
                httpServer.get(fileUrl, new BaseResponseHandler() {

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        String fileName = Uri.parse(fileUrl).getQueryParameter("FileName");
                        String path = FileUtil.getDiskCacheDir(getContext());
                        final File cacheFile = new File(path + File.separator + "download");
                        // Names that resolve outside the download folder, such as ../x, end the
                        // request here with nothing written.
                        if (!isInDirectory(cacheFile, fileName)) {
                            hideWaiting();
                            return;
                        }
                        boolean isExists = FileUtil.existsFile(cacheFile.getAbsolutePath() + File.separator + fileName);
                        if (isExists) {
                            path = cacheFile.getAbsolutePath() + File.separator + fileName;
                            AndroidUtil.openFile(getActivity(), path);
                            hideWaiting();
                        } else {
                            File file = FileUtil.createNewFile(cacheFile, fileName);
                            path = file.getAbsolutePath();
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            long current = 0;
                            boolean done = false;
                            try {
                                long total = response.body().contentLength();
                                is = response.body().byteStream();
                                fos = new FileOutputStream(file);
                                // Copies the body in 2048-byte chunks until read returns -1 at the
                                // end of the stream.
                                while ((len = is.read(buf)) != -1) {
                                    current += len;
                                    fos.write(buf, 0, len);
                                }
                                fos.flush();
                                done = true;
                            } catch (IOException e) {
                                // 下载异常时提示错误，并删除未完成的文件
                                onFailure(call, e);
                            } finally {
                                if (is != null) is.close();
                                if (fos != null) fos.close();
                                // done is set only after the full copy and flush, so a broken
                                // download is deleted instead of opened, and a later request will
                                // not take it for a cached copy.
                                if (done) {
                                    AndroidUtil.openFile(getActivity(), path);
                                } else {
                                    file.delete();
                                }
                                hideWaiting();
                            }
                        }
                    }
                });
            }
        });

    }

    /** Hides the progress from the network thread: views change on the UI thread only. */
    private void hideWaiting() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbWaiting.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both paths are made canonical, so .. and symbolic links are resolved first. With dir
     * /c/download, "a.pdf" passes and "../a.pdf" becomes /c/a.pdf and fails; the appended
     * separator also keeps a sibling such as /c/download2 from passing.
     */
    private static boolean isInDirectory(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath();
        String target = new File(dir.getAbsolutePath() + File.separator + name).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    private static <T> void progressCallBack(final long total, final long current, final ReqProgressCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onProgress(total, current);
                }
            }
        }).start();
    }


    /******************************************************************打开新窗口开始**********************************************************************************/
    @JavascriptInterface
    public void openWindow(final String url, final String params) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params must be a JSON object. Its hideRefresh and title go into a new page item,
                // and the new BpmWebView_ is added over flBody with a back-stack entry, so back
                // returns to this page.
                JSONObject parmJs = JSON.parseObject(params);
                String hideRefresh = parmJs.getString("hideRefresh");
                String mTitle = parmJs.getString("title");

                AppItem appItem = new AppItem();
                appItem.setUrl(url);
                java.util.HashMap<String, String> hm = new java.util.HashMap<String, String>();
                hm.put("hideHead", "false");
                hm.put("hideRefresh", hideRefresh);
                appItem.setProps(hm);
                BaseFragment fragment = BpmWebView_.builder().arg("display", false).arg("appitem", appItem).arg("title", mTitle).arg("isalone", false).build();
                if (fragment != null)
                    getFragmentManager().beginTransaction().add(R.id.flBody, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        });
    }
    /******************************************************************打开新窗口结束**********************************************************************************/

    /******************************************************************通讯录操作开始**********************************************************************************/
    @JavascriptInterface
    public void openCall(final String name, final String mobile) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The menu is rebuilt on every call because operatorPopWindow may have replaced
                // its buttons.
                mName = name;
                mMobile = mobile;
                switchEvent();
                mOperatorPopWindow.show();
            }
        });
    }
    /******************************************************************通讯录操作结束**********************************************************************************/

    /******************************************************************打开ObjectId窗口开始**********************************************************************************/
    @JavascriptInterface
    public void openObject(final String params, final boolean clearTop) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the assetsCheck module opens anything: a ViewActivity_ that hosts the class
                // named below, titled with describe. clearTop adds FLAG_ACTIVITY_CLEAR_TOP, so
                // activities above an existing ViewActivity_ in the task are closed.
                if (!StringUtils.isEmpty(params)) {
                    JSONObject parmJs = JSON.parseObject(params);
                    String module = parmJs.getString("module");
                    String describe = parmJs.getString("describe");
                    if ("assetsCheck".equals(module)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ViewActivity_.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("title", describe);
                        intent.putExtra("className", "com.evvirio.bpm.inventory.fragment.AssetListFragment_");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                    }
                }
            }
        });
    }
    /******************************************************************打开ObjectId窗口结束**********************************************************************************/


    /******************************************************************操作窗口开始**********************************************************************************/
    @JavascriptInterface
    public void operateWindow(final String url, final String params) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores the page's callback name and sets attention, then asks ObjectServer to
                // run the operator at url. The reply comes back as an OperatorResponse event to
                // onEventMainThread.
                JSONObject jsonObject = JSON.parseObject(params);
                String funName = jsonObject.getString("callback");
                bpmJsFunName = funName;
                ArrayList<Operator> operators = new ArrayList<>();
                Operator operator = new Operator();

                operator.setSubmit(true);
                operator.setName(params);
                operator.setUrl(url);
                operator.setText("新增");
                operators.add(operator);
                attention = true;
                ObjectServer objectServer = new ObjectServer();

                objectServer.execOperator(url);
            }
        });

    }
    /******************************************************************操作窗口结束**********************************************************************************/

    @JavascriptInterface
    public void showToast(final String params) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),params,Toast.LENGTH_SHORT).show();
            }
        });

    }

    @JavascriptInterface
    public void openOperateDialog(String title,final String msg) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only msg reaches the dialog; the title argument is not shown.
                showMessage(msg);
            }
        });

    }

    @JavascriptInterface
    public void openErrorDialog(String title,final String msg) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(msg);
            }
        });

    }

    /******************************************************************事件处理开始**********************************************************************************/
    private void switchEvent() {
        // Three fixed buttons tagged call, sms and card. The listeners read mName and mMobile when
        // clicked, so the contact last passed to openCall is used even though the buttons were
        // built earlier.
        popWindowString[0] = "拨打电话";
        popWindowString[1] = "发送短信";
        popWindowString[2] = "保存联系人";

        if (mOperatorPopWindow == null) {
            mOperatorPopWindow = new OperatorPopWindow(getActivity());
        }
        mOperatorPopWindow.removeChildren();
        for (int i = 0; i < popWindowString.length; i++) {
            final Button item = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
            item.setText(popWindowString[i]);

            if (i == 0) {
                item.setTag("call");
            } else if (i == 1) {
                item.setTag("sms");
            } else {
                item.setTag("card");
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatorPopWindow.dismiss();
                    switch ((String) item.getTag()) {
                        case "call":
                            // ACTION_DIAL and ACTION_SENDTO only open the dialer or the messaging
                            // app with the number filled in; the user still has to dial or send.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mMobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                            break;
                        case "sms":
                            Uri smsToUri = Uri.parse("smsto:" + mMobile);
                            Intent intent1 = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            intent1.putExtra("sms_body", "");
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent1);
                            break;
                        case "card":
                            addContact(mName, mMobile);
                            break;
                    }
                }
            });
            mOperatorPopWindow.bindButton(item);
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);

        if (event.getOp().equals("OperatorResponse")) {
            // Operator events that this page did not start are skipped unless operateWindow has
            // set attention.
            if (!attention) return;
            boolean isSuccess = (boolean) event.get("success");
            if (!isSuccess) {
                showError((String) event.get("message"));
            } else {
                String type = (String) event.get("type");
                if ("form".equals(type)) {
                    FormObject formObject = (FormObject) event.get("result");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FormActivity.class);
                    intent.putExtra("form", formObject);
                    startActivityForResult(intent, 1001);
                } else if ("waiting".equals(type)) {
                    // A waiting reply shows its message and runs the next target, so a chain of
                    // operators keeps answering here until a form, step or result reply arrives.
                    String message = (String) event.get("message");
                    String target = (String) event.get("target");
                    showRXDialog(message);
                    ObjectServer objectServer = new ObjectServer();
                    objectServer.execOperator(target);
                } else if ("step".equals(type)) {
                    RetModel ret = (RetModel) event.get("result");
                    if (ret instanceof ObjectUILayout) {
                        ObjectUILayout model = (ObjectUILayout) ret;
                        showWorkflow(getActivity(), model);
                    }
                } else if ("result".equals(type)) {
                    showMessage((String) event.get("message"));
                    // Unlike the other replies, the final result always calls bpmCallback, not the
                    // name stored in bpmJsFunName.
                    String mUrl = "javascript:bpmCallback(";
                    mUrl += ")";
                    webView.loadUrl(mUrl);
                } else {
                    showWarning((String) event.get("message"));
                }
                hideRXDialog();
            }
        }
    }

    /**
     * Uses request 1001 like the form screen, so its return resets attention and calls the page
     * callback in the same way.
     */
    private void showWorkflow(Context context, ObjectUILayout model) {
        Intent intent = new Intent();
        intent.setClass(context, WorkflowActivity.class);
        intent.putExtra("formObject", model.getForm());
        intent.putParcelableArrayListExtra("operators", model.getOperators());
        intent.putExtra("taskDescribe", model.getTaskDescribe());
        intent.putExtra("url", model.getUrl());
        intent.putExtra("wfId", "");
        startActivityForResult(intent,1001);
    }

    /******************************************************************保存联系人开始**********************************************************************************/
    private void addContact(String name, String phoneNumber) {
        ContentValues values = new ContentValues();
        // Inserting empty values creates a raw contact, whose id is parsed from the returned Uri.
        // The name, mobile number and email rows are then inserted against that id.
        Uri rawContactUri = getActivity().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        // values is cleared before each row so columns from the previous row do not carry over
        // into the next insert.
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        getActivity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        getActivity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Email.DATA, "");
        values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        Toast.makeText(getActivity(), "联系人已保存", Toast.LENGTH_SHORT).show();
    }

}
