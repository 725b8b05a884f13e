/*
 * Plain mutable holder for three string settings; nothing is checked, so a field stays null until
 * its setter runs, and each setter simply overwrites the field.
 */
package com.evvirio.bpm.login.push;

/**
 * The push settings the server hands out (apnConfigure.jsp): the provider's app id, key and tag.
 */
public class PushConfig {
    private String appId;
    private String appKey;
    private String appTag;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppTag() {
        return appTag;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }
}
