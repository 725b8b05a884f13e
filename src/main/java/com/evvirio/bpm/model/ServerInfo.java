/*
 * Reads and writes the server's URL and app name straight through SystemShare_ on every call,
 * holding no copy of them itself. user and loginConfig, by contrast, are plain fields of this
 * instance, created lazily on first access.
 */
package com.evvirio.bpm.model;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.SystemShare_;

/**
 * The server the app talks to: its base URL (ending with "/"), its name, the user on it and its
 * login settings. Like UserInfo and LoginConfig, the values live in the shared system
 * preferences, so every ServerInfo sees the ones last stored.
 */
public class ServerInfo {
    private SystemShare_ systemShare;
    private UserInfo user;
    private LoginConfig loginConfig;

    public ServerInfo() {
        systemShare = new SystemShare_(LiveBosApplication.getApplication());
    }

    public String getUrl() {
        // Each call reads the stored preference anew, so a value put through another ServerInfo is
        // seen at once.
        return systemShare.url().get();
    }

    public void setUrl(String url) {
        systemShare.url().put(url);
    }

    public String getAppName() {
        return systemShare.appName().get();
    }

    public void setAppName(String appName) {
        systemShare.appName().put(appName);
    }

    public UserInfo getUser() {
        // Built on first access and then kept, so repeated calls return the same UserInfo; after
        // setUser(null) the next call builds a new one.
        if (user == null) {
            user = new UserInfo();
        }
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public LoginConfig getLoginConfig() {
        // Same lazy rule as getUser: one LoginConfig per ServerInfo until setLoginConfig replaces
        // it.
        if (loginConfig == null) {
            loginConfig = new LoginConfig();
        }
        return loginConfig;
    }

    public void setLoginConfig(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }
}
