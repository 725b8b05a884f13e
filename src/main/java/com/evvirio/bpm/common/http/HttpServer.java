/*
 * Holds one process-wide OkHttp client and builds every request the app sends. It adds fixed
 * client headers, resolves relative paths against the session's server URL, and either runs calls
 * synchronously or enqueues them with a Callback. initServer must run first, because the request
 * and cookie methods use the client field directly. Cookies live in a swappable jar container
 * backed by persistent cookie stores, which the cookie methods read back and clear. A separate
 * target-server field is reduced from full URLs by setServerUrl.
 */
package com.evvirio.bpm.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.evvirio.bpm.helper.AppSession;
import com.facebook.react.modules.network.CookieJarContainer;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：网络请求服务类
 *
 */
public class HttpServer {

    // 单实例
    private static HttpServer instance;
    // 原生的httpClient
    private OkHttpClient mClient = null;
    private MediaType mFileMedia = null;
    // 存放于内存中的cookieManager
    private CookieManager mCookieManager;
    /**
     * Static store created by getClient; clearCookie assumes it exists, so clearCookie must be
     * called after initServer.
     */
    private static CookieManager cookieManager;
    // 目标服务地址
    private String target;

    /**
     * Lazily creates the single instance on first call. The instance holds no client until
     * initServer runs.
     */
    public static HttpServer getInstance() {
        if (instance == null) instance = new HttpServer();
        return instance;
    }

    private HttpServer() {
        super();
    }

    /**
     * 入口服务地址
     */
    public String getServerUrl() {
        return getTargetServer();
    }

    /**
     * Returns null rather than an empty string when no target was set, so callers can test for
     * absence with a null check.
     */
    public String getTargetServer() {
        return StringUtils.isNotEmpty(target) ? target : null;
    }

    /**
     * 初始化HttpServer
     *
     * @param context
     */
    public void initServer(final Context context) {
        getClient(context);
    }

    private OkHttpClient getClient(final Context context) {
        // The client is built once. Later calls with another Context return the same client and
        // ignore the new context.
        if (mClient == null) {
            // Connect times out after 5 seconds, while a zero read and write timeout means OkHttp
            // never times out a slow transfer. Stetho sees each network-level request.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .readTimeout(0L, TimeUnit.MILLISECONDS)
                    .writeTimeout(0L, TimeUnit.MILLISECONDS)
                    .addNetworkInterceptor(new StethoInterceptor());
            // Cookies are persisted through PersistentCookieStore, and every cookie is accepted.
            cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
            // 使用javanetcookiejar
            CookieJarContainer cookieJarContainer = new ReactCookieJarContainer();
            cookieJarContainer.setCookieJar(new JavaNetCookieJar(cookieManager));
            builder.cookieJar(cookieJarContainer);
            //文件
            mFileMedia = MediaType.parse(RequestParams.APPLICATION_OCTET_STREAM);
            //处理https
            setSSL(builder);
            mClient = builder.build();
        }
        return mClient;
    }

    /**
     * Replaces the jar inside the shared container, so later calls on the existing client use the
     * new store. clearCookie clears this store as well as the one created in getClient.
     */
    public void initCookie(Context context) {
        // The cast holds because getClient installs a CookieJarContainer. Calling this before
        // initServer throws a NullPointerException on mClient.
        CookieJarContainer container = (CookieJarContainer) mClient.cookieJar();
        mCookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
        container.setCookieJar(new JavaNetCookieJar(mCookieManager));
    }

    /**
     * Only the hostname check is set here; certificate trust stays with OkHttp's default.
     */
    private void setSSL(OkHttpClient.Builder builder) {
        //使用系统默认的证书校验
        builder.hostnameVerifier(new MyHostnameVerifier());
    }

    //生成Request的Builder
    private Request.Builder createRequestBuilder(boolean addCookies) {
        final Request.Builder requestBuilder = new Request.Builder();
        // For example, Android 10 with manufacturer X and build ID Y produces "Mozilla/5.0 (Linux;
        // Android 10; X Build/Y) " followed by the fixed browser tokens.
        final String value = String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 " +
                        "Mobile Safari/537.36 LiveBOS/1.0 LiveBOS_ST/1.0",
                android.os.Build.VERSION.RELEASE, android.os.Build.MANUFACTURER, android.os.Build.ID);
        requestBuilder.addHeader("User-Agent", value);
        // The X- headers identify the app client, its version from AppSession, the request type
        // and a JSON preference. Cookies are attached later by the client's cookie jar, not by
        // this builder.
        requestBuilder.addHeader(HTTP_HEADER_CLIENT_NAME, CLIENT_NAME_VALUE);
        requestBuilder.addHeader(HTTP_HEADER_CLIENT_VERSION, AppSession.getInstance().getVersion());
        requestBuilder.addHeader(HTTP_HEADER_REQUEST_TYPE, REQUEST_TYPE_VALUE);
        requestBuilder.addHeader(HTTP_HEADER_PREFER_TYPE, PREFER_TYPE_VALUE);
        return requestBuilder;
    }

    //同步get，先去掉cookie
    public Response get(final String url) {
        // The URL is used exactly as given, without getFullUrl, so it must already be absolute.
        Request.Builder builder = createRequestBuilder(false).url(url.toString());
        Response response = null;
        try {
            response = mClient.newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    //异步get
    public void get(final String url, final RequestParams param, final boolean addCookies, final Callback responseHandler) {
        String tempUrl = (url.contains("?")) ? url : (url + "?");
        StringBuilder sb = new StringBuilder(getFullUrl(tempUrl));
        if (param != null) {
            sb.append(param.buildToUrl());
        }
        Request.Builder builder = createRequestBuilder(addCookies).url(sb.toString());

        // The responseHandler runs on an OkHttp worker thread when the call finishes or fails.
        mClient.newCall(builder.build()).enqueue(responseHandler);
    }

    //异步get
    public void get(final String url, final RequestParams param, final Callback responseHandler) {
        get(url, param, true, responseHandler);
    }

    //异步get
    public void get(final String url, final Callback responseHandler) {
        get(url, null, responseHandler);
    }

    //异步post
    public void post(final String url, final RequestParams params, final boolean addCookies, final Callback responseHandler) {
        RequestBody postBody = null;
        if (params != null) {
            // builder() returns null for an empty RequestParams, which the fallback below handles.
            postBody = params.builder();
        }
        Request.Builder builder = createRequestBuilder(addCookies).url(getFullUrl(url));
        // With no parameters, or parameters that build no body, an empty body is posted.
        builder.post(postBody != null ? postBody : RequestBody.create(null, new byte[0]));
        mClient.newCall(builder.build()).enqueue(responseHandler);
    }

    public void post(final String url, final RequestParams params, final Callback responseHandler) {
        post(url, params, true, responseHandler);
    }

    public void post(final String url, final Callback responseHandler) {
        post(url, null, responseHandler);
    }

    //同步post
    public Response executePost(final String url, final RequestParams params) throws IOException {
        RequestBody postBody = null;
        if (params != null) {
            postBody = params.builder();
        }
        Request.Builder builder = createRequestBuilder(true).url(getFullUrl(url));
        // With no parameters, or parameters that build no body, an empty body is posted.
        builder.post(postBody != null ? postBody : RequestBody.create(null, new byte[0]));
        // Unlike post, this blocks the calling thread and lets IOException reach the caller, who
        // owns the returned Response.
        return mClient.newCall(builder.build()).execute();
    }

    /**
     * 方法描述: 非http开头的地址前补上服务地址
     *
     * @return the url
     */
    private String addHost(String url) {
        String hostAddress = url;
        // Any URL starting with "http", including "https", is left as is. Others are concatenated
        // to the session server URL with no slash handling.
        if (!url.startsWith("http")) {
            hostAddress = AppSession.getInstance().getServerUrl() + url;
        }
        return hostAddress;
    }

    /**
     * 方法描述: 获取地址
     *
     * @param url
     * @return the full url
     */
    public String getFullUrl(String url) {
        // Only paths beginning with "/" are resolved, and only once a server URL is known; other
        // strings come back unchanged.
        if (url.startsWith("/") && AppSession.getInstance().getServerUrl() != null) {
            if (AppSession.getInstance().getServerUrl().endsWith("/")) {
                url = AppSession.getInstance().getServerUrl() + url.substring(1);
            } else {
                url = AppSession.getInstance().getServerUrl() + url;
            }
        }
        return url;
    }

    // 获取cookie的list
    public List<Cookie> getCookies() {
        // Cookies are loaded for the session server URL from whatever jar the container currently
        // holds.
        HttpUrl h = HttpUrl.parse(AppSession.getInstance().getServerUrl());
        mClient.cookieJar().loadForRequest(h);
        return mClient.cookieJar().loadForRequest(h);
    }

    // 获取cookie
    public String getCookieString() {
        try {
            HttpUrl h = HttpUrl.parse(AppSession.getInstance().getServerUrl());
            mClient.cookieJar().loadForRequest(h);
            List<Cookie> cookies = mClient.cookieJar().loadForRequest(h);
            // Each cookie is appended in OkHttp's toString form followed by ";". An empty jar or
            // any exception yields "".
            if (!cookies.isEmpty()) {
                StringBuffer cookieStr = new StringBuffer();
                for (Cookie cookie : cookies) {
                    cookieStr.append(cookie.toString()).append(";");
                }
                return cookieStr.toString();
            }
        } catch (Exception err) {
        }
        return "";
    }

    public void clearCookie() {
        // Throws NullPointerException if initServer never ran. The second store exists only after
        // initCookie.
        cookieManager.getCookieStore().removeAll();
        if (mCookieManager != null) mCookieManager.getCookieStore().removeAll();
    }

    public OkHttpClient getHttpClient() {
        return mClient;
    }

    public CookieStore getCookieStore() {
        // Builds a separate in-memory store from getCookieString. The string is split on ";",
        // empty pieces are dropped, and the rest are replayed as Set-cookie header values for the
        // server URI. The returned store is detached from the client's jars, so changes to it are
        // not sent.
        CookieManager ckHandler = new CookieManager();
        // 加入cookie
        Map<String, List<String>> heads = new HashMap<>();
        ArrayList<String> cks = new ArrayList<>();
        String ckstr = getCookieString();
        if (!TextUtils.isEmpty(ckstr)) {
            String[] ck = TextUtils.split(ckstr, ";");
            for (int i = 0; i < ck.length; i++) {
                if (!TextUtils.isEmpty(ck[i])) cks.add(ck[i]);
            }
        }
        heads.put("Set-cookie", cks);
        try {
            // CookieManager.put parses these values as response headers. If it throws an
            // IOException, the error is printed and the store is returned as filled so far.
            ckHandler.put(URI.create(AppSession.getInstance().getServerUrl()), heads);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ckHandler.getCookieStore();
    }

    //同步get
    public Response get(final String url, final RequestParams param, final boolean addCookies) throws IOException {
        // Builds the URL the same way as the asynchronous get, but executes on the calling thread
        // and lets IOException propagate.
        String tempUrl = (url.contains("?")) ? url : (url + "?");
        StringBuilder sb = new StringBuilder(getFullUrl(tempUrl));
        if (param != null) {
            sb.append(param.buildToUrl());
        }
        Request.Builder builder = createRequestBuilder(addCookies).url(sb.toString());
        return mClient.newCall(builder.build()).execute();
    }

    /**
     * 目标服务地址
     */
    public void setTargetServer(String target) {
        // A null target is ignored, keeping the previous value.
        if (target != null) this.target = target;
    }

    public void setServerUrl(String fullServerUrl) {
        // URI.create throws IllegalArgumentException for a malformed URL.
        URI uri = URI.create(fullServerUrl);
        StringBuilder builder = new StringBuilder();
        builder.append(uri.getScheme()).append("://");
        builder.append(uri.getHost());
        builder.append(uri.getPort() == -1 ? "" : ":" + uri.getPort());
        builder.append("/");
        setTargetServer(builder.toString());
    }

    public static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to the platform's default HttpsURLConnection verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public static class MyTrustManager implements X509TrustManager {

        /**
         * Captured once per instance. Construction fails with IllegalStateException if the
         * platform offers no X509 trust manager.
         */
        private final X509TrustManager defaultTrustManager = platformTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted certificates.
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

    }

    /**
     * Values sent in the custom headers added by createRequestBuilder.
     */
    public static final String CLIENT_NAME_VALUE = "android-app";//客户端标识
    public static final String REQUEST_TYPE_VALUE = "app";     //请求类型
    public static final String PREFER_TYPE_VALUE = "json";      //偏好类型

    public static final String HTTP_HEADER_CLIENT_NAME = "X-Client-Name";
    public static final String HTTP_HEADER_CLIENT_VERSION = "X-Client-Version";
    public static final String HTTP_HEADER_REQUEST_TYPE = "X-Request-Type";
    public static final String HTTP_HEADER_PREFER_TYPE = "X-PT";

    public static final String PREFER_TYPE_HTML = "html";
}
