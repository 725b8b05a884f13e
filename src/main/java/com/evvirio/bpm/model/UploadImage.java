/*
 * Holds only the url of an uploaded image, null until set.
 */
package com.evvirio.bpm.model;

/**
 * 上传图片的结果: data of the UploadImage answer.
 */
public class UploadImage {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
