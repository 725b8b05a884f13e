/*
 * Runs the "Networking" native module on an OkHttpClient that is passed in, with any network
 * interceptors added to a derived client. sendRequest builds headers and body from the JS
 * arguments and tags the request with its id. It records the id, then enqueues the call. The
 * OkHttp callbacks report the response and the body as text, base64 or UTF-8-safe incremental
 * chunks. mRequestIds and mShuttingDown are shared between the bridge thread and OkHttp's threads.
 * The abort and teardown paths cancel calls by matching their tag in the client's dispatcher.
 */
package com.evvirio.bpm.react.network;

import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.facebook.react.modules.network.ProgressListener;
import com.facebook.react.modules.network.ProgressRequestBody;
import com.facebook.react.modules.network.ResponseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

/**
 * The "Networking" native module behind JS fetch/XMLHttpRequest, on a given OkHttpClient. React
 * Native's own module is final, so this one is open for subclasses: they may rewrite the headers
 * of every request (extractHeaders). Progress and results reach JS as React Native's networking
 * device events (didSendNetworkData, didReceiveNetworkResponse, didReceiveNetworkData,
 * didReceiveNetworkIncrementalData, didCompleteNetworkResponse).
 */
public class NetworkingModule extends ReactContextBaseJavaModule {

    /**
     * React Native's core networking module uses this same name; JS reaches whichever module is
     * registered under it.
     */
    private static final String NAME = "Networking";
    /**
     * OkHttp's Headers.get and removeAll ignore case, so these lowercase names match any casing
     * sent from JS.
     */
    private static final String USER_AGENT = "user-agent";
    private static final String CONTENT_TYPE = "content-type";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final OkHttpClient mClient;
    private final String mDefaultUserAgent;
    /**
     * Ids of requests in flight. It is only touched through the synchronized helpers, so all
     * access goes through this object's lock.
     */
    private final Set<Integer> mRequestIds = new HashSet<>();
    /**
     * Volatile because OkHttp's callback threads read it while teardown sets it on another thread.
     */
    private volatile boolean mShuttingDown;

    public NetworkingModule(ReactApplicationContext reactContext, String defaultUserAgent,
                            OkHttpClient client, List<NetworkInterceptorCreator> interceptorCreators) {
        super(reactContext);
        // Interceptors are added to a new client built from the given one. newBuilder shares the
        // original's dispatcher and pools.
        if (interceptorCreators != null && !interceptorCreators.isEmpty()) {
            OkHttpClient.Builder builder = client.newBuilder();
            for (NetworkInterceptorCreator creator : interceptorCreators) {
                builder.addNetworkInterceptor(creator.create());
            }
            client = builder.build();
        }
        mClient = client;
        mDefaultUserAgent = defaultUserAgent;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void initialize() {
        // Clears the flag that onCatalystInstanceDestroy sets.
        mShuttingDown = false;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // The flag is set before cancelling, so callbacks from the cancelled calls return without
        // emitting events.
        mShuttingDown = true;
        cancelAllRequests();
    }

    /**
     * Headers sent with the request to url; subclasses may add to or replace them.
     */
    protected Headers extractHeaders(String url, Headers headers) {
        return headers;
    }

    @ReactMethod
    public void sendRequest(String method, String url, final int requestId, ReadableArray headers,
                            ReadableMap data, final String responseType,
                            final boolean useIncrementalUpdates, int timeout, boolean withCredentials) {
        final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = getEventEmitter();
        Request.Builder requestBuilder;
        try {
            // Request.Builder.url throws for a malformed URL or a scheme other than http or https.
            // That case is reported to JS as a request error rather than thrown.
            requestBuilder = new Request.Builder().url(url);
        } catch (Exception e) {
            ResponseUtil.onRequestError(emitter, requestId, e.getMessage(), null);
            return;
        }
        // cancelRequest matches on this tag. A request with id 0 gets no tag and cannot be
        // cancelled by id.
        if (requestId != 0) {
            requestBuilder.tag(requestId);
        }
        OkHttpClient client = mClient;
        if (timeout != 0) {
            // A derived client with its own read timeout, for example 5000 for five seconds; 0
            // keeps the shared setting. newBuilder shares the dispatcher, so cancelRequest, which
            // walks mClient's dispatcher, still finds this call.
            client = client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }

        Headers requestHeaders;
        try {
            requestHeaders = buildHeaders(headers);
        } catch (IllegalArgumentException e) {
            ResponseUtil.onRequestError(emitter, requestId, e.getMessage(), null);
            return;
        }
        // buildHeaders signals a malformed entry by returning null rather than throwing, so that
        // case is checked apart from the exception above.
        if (requestHeaders == null) {
            ResponseUtil.onRequestError(emitter, requestId, "Unrecognized headers format", null);
            return;
        }
        // The hook sees the full set, including any default user agent. The body's content type
        // below is taken from its result.
        requestHeaders = extractHeaders(url, requestHeaders);
        requestBuilder.headers(requestHeaders);

        RequestBody body;
        try {
            body = buildBody(method, data, requestHeaders.get(CONTENT_TYPE));
        } catch (IllegalArgumentException | IOException e) {
            ResponseUtil.onRequestError(emitter, requestId, e.getMessage(), null);
            return;
        }
        if (body != null) {
            // Upload progress is emitted as the body is written. Requests without a body send no
            // progress events.
            body = new ProgressRequestBody(body, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    ResponseUtil.onDataSend(emitter, requestId, bytesWritten, contentLength);
                }
            });
        }
        // OkHttp's method() requires a body for POST, PUT and PATCH. That is why buildBody returns
        // an empty one for them when data is null.
        requestBuilder.method(method, body);

        // The id is recorded before enqueueing, so a teardown while the call waits in the queue
        // still cancels it.
        addRequest(requestId);
        client.newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After teardown nothing is reported, and cancelAllRequests has already cleared
                // the ids.
                if (mShuttingDown) {
                    return;
                }
                removeRequest(requestId);
                ResponseUtil.onRequestError(emitter, requestId, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mShuttingDown) {
                    // Even an ignored response is closed, so its connection is released.
                    response.close();
                    return;
                }
                removeRequest(requestId);
                // Status, headers and the final URL, which differs from the requested one after
                // redirects, are sent before any body data.
                ResponseUtil.onResponseReceived(emitter, requestId, response.code(),
                        translateHeaders(response.headers()), response.request().url().toString());
                ResponseBody responseBody = response.body();
                try {
                    // Incremental delivery applies only to text; other response types are read
                    // whole and sent in one event.
                    if (useIncrementalUpdates && "text".equals(responseType)) {
                        readIncrementally(emitter, requestId, responseBody);
                    } else if ("base64".equals(responseType)) {
                        // NO_WRAP keeps the base64 text on a single line without line breaks.
                        ResponseUtil.onDataReceived(emitter, requestId,
                                Base64.encodeToString(responseBody.bytes(), Base64.NO_WRAP));
                    } else {
                        ResponseUtil.onDataReceived(emitter, requestId, responseBody.string());
                    }
                    // Success is emitted only after the whole body has been delivered. A read
                    // error sends an error event instead, and the finally block still closes the
                    // response.
                    ResponseUtil.onRequestSuccess(emitter, requestId);
                } catch (IOException e) {
                    ResponseUtil.onRequestError(emitter, requestId, e.getMessage(), e);
                } finally {
                    response.close();
                }
            }
        });
    }

    @ReactMethod
    public void abortRequest(int requestId) {
        // OkHttp then completes a cancelled enqueued call through onFailure, which removes the id
        // and reports the error unless the module is shutting down.
        cancelRequest(requestId);
        removeRequest(requestId);
    }

    /**
     * Clears the cookies of the web views' cookie store.
     */
    @ReactMethod
    public void clearCookies(Callback callback) {
        new ForwardingCookieHandler(getReactApplicationContext()).clearCookies(callback);
    }

    private void readIncrementally(DeviceEventManagerModule.RCTDeviceEventEmitter emitter, int requestId,
                                   ResponseBody body) throws IOException {
        // contentLength is -1 when the length is unknown, and that value is passed to JS as the
        // total.
        long total = body.contentLength();
        long loaded = 0;
        BufferedSource source = body.source();
        Buffer buffer = new Buffer();
        // A chunk may end inside a multi-byte character; the partial bytes wait for the next chunk.
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        long read;
        // Reads up to 8192 bytes per pass into the buffer until end of stream.
        while ((read = source.read(buffer, 8192)) != -1) {
            loaded += read;
            pending.write(buffer.readByteArray());
            byte[] bytes = pending.toByteArray();
            // For example, if the bytes end with the first two bytes of a three-byte character,
            // complete is length - 2. Those two bytes stay in pending and come first in the next
            // chunk.
            int complete = completeUtf8Length(bytes);
            pending.reset();
            pending.write(bytes, complete, bytes.length - complete);
            // loaded counts raw bytes read, not characters, so the progress values are in bytes.
            ResponseUtil.onIncrementalDataReceived(emitter, requestId, new String(bytes, 0, complete, UTF_8), loaded, total);
        }
        // Bytes left at end of stream are decoded as they are, and an incomplete sequence decodes
        // to the replacement character.
        if (pending.size() > 0) {
            ResponseUtil.onIncrementalDataReceived(emitter, requestId, new String(pending.toByteArray(), UTF_8), loaded, total);
        }
    }

    /**
     * Length of the longest prefix of bytes that does not end inside a UTF-8 sequence.
     */
    private static int completeUtf8Length(byte[] bytes) {
        int i = bytes.length - 1;
        int back = 0;
        // Steps back over at most three continuation bytes, those matching 10xxxxxx, to reach the
        // lead byte of the last sequence.
        while (i >= 0 && back < 3 && (bytes[i] & 0xC0) == 0x80) {
            i--;
            back++;
        }
        // Either the array is empty or all of it is continuation bytes; nothing is held back, so
        // the full length is returned (0 for an empty array).
        if (i < 0) {
            return bytes.length;
        }
        int lead = bytes[i] & 0xFF;
        // A lead byte of 11110xxx starts four bytes, 1110xxxx three, 110xxxxx two, and anything
        // else one.
        int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        // For example, the bytes 0xE4 0xB8 give i = 0 and need = 3, but only 2 are present, so 0
        // is returned and both bytes wait. With a third continuation byte, 3 bytes are present and
        // 3 is returned.
        return (bytes.length - i) < need ? i : bytes.length;
    }

    private RequestBody buildBody(String method, ReadableMap data, String contentType) throws IOException {
        if (data == null) {
            // With no data, POST, PUT and PATCH get an empty body and other methods get none.
            return requiresBody(method) ? RequestBody.create(null, new byte[0]) : null;
        }
        // Only the first key present is used, checked in this order: string, base64, uri,
        // formData.
        if (data.hasKey("string")) {
            return RequestBody.create(mediaType(contentType), data.getString("string"));
        }
        if (data.hasKey("base64")) {
            // decodeBase64 returns null for invalid input rather than throwing, hence the explicit
            // check.
            ByteString bytes = ByteString.decodeBase64(data.getString("base64"));
            if (bytes == null) {
                throw new IllegalArgumentException("Invalid base64 payload");
            }
            return RequestBody.create(mediaType(contentType), bytes);
        }
        if (data.hasKey("uri")) {
            // The whole resource is read into memory before the request is sent.
            return RequestBody.create(mediaType(contentType), readUri(data.getString("uri")));
        }
        if (data.hasKey("formData")) {
            return buildMultipart(data.getArray("formData"), contentType);
        }
        throw new IllegalArgumentException("Unsupported POST data type");
    }

    private MultipartBody buildMultipart(ReadableArray parts, String contentType) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // When no content type is given, or it cannot be parsed, multipart/form-data is used.
        MediaType type = contentType != null ? MediaType.parse(contentType) : null;
        builder.setType(type != null ? type : MultipartBody.FORM);
        for (int i = 0; i < parts.size(); i++) {
            ReadableMap part = parts.getMap(i);
            // A part without headers gets an empty set. A malformed header list fails the whole
            // request.
            Headers partHeaders = part.hasKey("headers") ? buildHeaders(part.getArray("headers")) : new Headers.Builder().build();
            if (partHeaders == null) {
                throw new IllegalArgumentException("Unrecognized headers format");
            }
            String partType = partHeaders.get(CONTENT_TYPE);
            MediaType partMediaType = partType != null ? MediaType.parse(partType) : null;
            // The part's content type travels in its body, not in its header list.
            Headers withoutType = partHeaders.newBuilder().removeAll(CONTENT_TYPE).build();
            if (part.hasKey("string")) {
                // A string part may have no type; it is still encoded as UTF-8.
                builder.addPart(withoutType, RequestBody.create(partMediaType, part.getString("string")));
            } else if (part.hasKey("uri")) {
                if (partMediaType == null) {
                    throw new IllegalArgumentException("Binary FormData part needs a content-type header");
                }
                builder.addPart(withoutType, RequestBody.create(partMediaType, readUri(part.getString("uri"))));
            } else {
                throw new IllegalArgumentException("Unrecognized FormData part");
            }
        }
        return builder.build();
    }

    private MediaType mediaType(String contentType) {
        if (contentType == null) {
            // A payload without a content type is rejected. The error reaches JS through the catch
            // in sendRequest.
            throw new IllegalArgumentException("Payload is set but no content-type header specified");
        }
        // MediaType.parse returns null for an unparseable value, and the body is then created with
        // no media type.
        return MediaType.parse(contentType);
    }

    private byte[] readUri(String uri) throws IOException {
        // The URI is opened through the ContentResolver. Its null result is turned into an
        // IOException, which sendRequest reports to JS.
        InputStream in = getReactApplicationContext().getContentResolver().openInputStream(Uri.parse(uri));
        if (in == null) {
            throw new IOException("Could not retrieve file for uri " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails part way.
            in.close();
        }
    }

    private static boolean requiresBody(String method) {
        // Case-insensitive, so "post" from JS also gets an empty body.
        return "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)
                || "PATCH".equalsIgnoreCase(method);
    }

    /**
     * Headers from JS's [[name, value], ...]; null when an entry is not a name/value pair. The
     * default user agent is added when JS sends none.
     */
    private Headers buildHeaders(ReadableArray headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                ReadableArray pair = headers.getArray(i);
                // A single entry that is not a two-element array makes the whole header list
                // invalid.
                if (pair == null || pair.size() != 2) {
                    return null;
                }
                String name = pair.getString(0);
                String value = pair.getString(1);
                if (name == null || value == null) {
                    return null;
                }
                // add keeps repeated names as separate entries. It throws IllegalArgumentException
                // for characters not allowed in a header, which sendRequest catches.
                builder.add(name, value);
            }
        }
        // For example, if JS sends a "User-Agent" header the case-insensitive lookup finds it and
        // no default is added. Without one, the default is appended when it is set.
        if (builder.get(USER_AGENT) == null && mDefaultUserAgent != null) {
            builder.add(USER_AGENT, mDefaultUserAgent);
        }
        return builder.build();
    }

    /**
     * Response headers for JS; repeated names are joined with ", ".
     */
    private static WritableMap translateHeaders(Headers headers) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            // For example, two Set-Cookie values a=1 and b=2 become "a=1, b=2". The map's keys are
            // compared exactly, so names that differ only in case stay separate.
            if (map.hasKey(name)) {
                map.putString(name, map.getString(name) + ", " + headers.value(i));
            } else {
                map.putString(name, headers.value(i));
            }
        }
        return map;
    }

    private DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter() {
        // The emitter is looked up on each request from the current application context.
        return getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    private synchronized void addRequest(int requestId) {
        mRequestIds.add(requestId);
    }

    private synchronized void removeRequest(int requestId) {
        mRequestIds.remove(requestId);
    }

    private synchronized void cancelAllRequests() {
        // The loop runs while holding the lock, so no add or remove changes the set during it.
        for (Integer requestId : mRequestIds) {
            cancelRequest(requestId);
        }
        mRequestIds.clear();
    }

    private void cancelRequest(int requestId) {
        // Queued and running calls are both scanned, since a call may be in either list. The match
        // is on the Integer tag set in sendRequest, and mClient's dispatcher is also used by the
        // clients derived in sendRequest.
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (Integer.valueOf(requestId).equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (Integer.valueOf(requestId).equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
