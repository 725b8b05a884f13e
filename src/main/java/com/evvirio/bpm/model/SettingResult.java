/*
 * Plain holder with no logic, where each field is null until set. Unlike ServerInfo, it keeps url
 * and appName in its own fields rather than in preferences.
 */
package com.evvirio.bpm.model;

/**
 * Server settings as a setting answer carries them: the app's name, the server's URL and the user.
 */
public class SettingResult {
    private String appName;
    private String url;
    private UserInfo user;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
