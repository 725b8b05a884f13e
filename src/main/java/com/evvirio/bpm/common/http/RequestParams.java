/*
 * Collects request parameters as ordered key/value pairs and turns them into either a request body
 * or a URL query fragment. Keys and values sit in two parallel lists, kept aligned by every add
 * and remove, and duplicate keys are kept. Adding any File switches builder to a multipart body;
 * otherwise it produces a URL-encoded form.
 */
package com.evvirio.bpm.common.http;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {
    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    /**
     * Set by adding a File and never reset, even if that file's key is later removed.
     */
    private boolean mHasFile; // 是否有附件
    /**
     * Both body builders are fields, so each builder() call appends all entries again; build a
     * body once per instance.
     */
    private final FormBody.Builder mForm = new FormBody.Builder();
    private final MultipartBody.Builder mFormFile = new MultipartBody.Builder().setType(MultipartBody.FORM);
    // key值列表
    private ArrayList<String> mKey = new ArrayList<>();
    // 对应的值列表
    private ArrayList<Object> mValue = new ArrayList<>();
    // 文件的媒体
    private final MediaType mFileMedia = MediaType.parse(APPLICATION_OCTET_STREAM);

    /**
     * Adds a value
     */
    public void add(String key, String value) {
        mKey.add(key);
        mValue.add(value);
    }

    /**
     * Adds a value
     */
    public void add(String key, double value) {
        mKey.add(key);
        mValue.add(value);
    }

    /**
     * Adds a value
     */
    public void add(String key, int value) {
        mKey.add(key);
        mValue.add(value);
    }

    /**
     * Adds a value
     */
    public void add(String key, boolean value) {
        mKey.add(key);
        mValue.add(value);
    }

    /**
     * Adds a file
     *
     * @param key
     * @param file
     */
    public void add(String key, File file) {
        mKey.add(key);
        mValue.add(file);
        mHasFile = true;
    }

    /**
     * Adds a value
     */
    public void add(String key, long value) {
        mKey.add(key);
        mValue.add(value);
    }

    /**
     * Adds each top-level entry. Nested objects are later sent in their toString form.
     */
    public void add(JSONObject json) {
        for (String key : json.keySet()) {
            Object v = json.get(key);
            mKey.add(key);
            mValue.add(v);
        }
    }

    public RequestBody builder() {
        int s = mKey.size();
        // No parameters yields null, so callers must supply their own empty body.
        if (s == 0) {
            return null;
        }
        RequestBody body;
        if (mHasFile) {
            // 如果有附件，创建MultipartBody
            for (int i = 0; i < s; i++) {
                Object val = mValue.get(i);
                if (val instanceof File) {
                    // 文件
                    File file = (File) val;
                    // A file part is sent as application/octet-stream under its file name. The key
                    // and the name are inserted into the header without escaping.
                    mFormFile.addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"" + mKey.get(i) + "\"; filename=\"" + file.getName() + "\""),
                            RequestBody.create(mFileMedia, file));
                } else {
                    String value;
                    // Null values are sent as empty strings in both body types.
                    if (val == null) {
                        value = "";
                    } else {
                        value = val.toString();
                    }
                    mFormFile.addFormDataPart(mKey.get(i), value);
                }
            }
            body = mFormFile.build();
        } else {
            // 如果没有附件，创建FormBody
            for (int i = 0; i < s; i++) {
                Object val = mValue.get(i);
                String value;
                if (val == null) {
                    value = "";
                } else {
                    value = val.toString();
                }
                mForm.add(mKey.get(i), value);
            }
            body = mForm.build();
        }
        return body;
    }

    /**
     * 获取url参数串
     */
    public String buildToUrl() {
        int s = mKey.size();
        if (s == 0) {
            return "";
        }
        // Every pair starts with "&", so the result is meant to follow a "?". A key a with value
        // "x y" gives "&a=x+y". Keys are appended unencoded, and files appear as their path
        // string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s; i++) {
            Object val = mValue.get(i);
            String value = val == null ? "" : val.toString();
            // key=value
            sb.append("&");
            sb.append(mKey.get(i));
            sb.append("=");
            // The single-argument URLEncoder.encode uses the platform default charset.
            sb.append(URLEncoder.encode(value));
        }
        return sb.toString();
    }

    public void remove(String key) {
        // 删除该值
        while (true) {
            // Loops until no match remains, so every duplicate of the key is removed from both
            // lists at the same index.
            int index = mKey.indexOf(key);
            if (index < 0) break;
            mKey.remove(index);
            mValue.remove(index);
        }
    }
}
