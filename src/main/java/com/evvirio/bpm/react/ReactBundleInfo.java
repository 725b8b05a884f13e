package com.evvirio.bpm.react;

import android.os.Bundle;

import com.evvirio.bpm.model.AppItem;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ReactBundleInfo {
    private String moduleName;
    private Bundle launchOptions;
    boolean dev = false;
    private String devHost;
    private String jsMainModuleName;
    private String jsBundleFile;

    public ReactBundleInfo(AppItem appItem) {
        jsMainModuleName = null;
        // A null or empty module name falls back to "LBReactView".
        if (StringUtils.isNotEmpty(appItem.getModuleName())) {
            moduleName = appItem.getModuleName();
        } else {
            moduleName = "LBReactView";
        }
        HashMap<String, String> props = appItem.getProps();
        // When props is null, launchOptions stays null. Entries with null values are skipped, so
        // they never reach the Bundle.
        if (props != null) {
            launchOptions = new Bundle();
            Iterator iter = props.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getValue() != null)
                    launchOptions.putString((String) entry.getKey(), (String) entry.getValue());
            }
        }

        if (appItem.getUrl().startsWith("http://")) {
            dev = true;
            try {
                URL url = new URL(appItem.getUrl());
                devHost = url.getHost();
                if (url.getPort() != -1)
                    devHost += ":" + url.getPort();
                String jsPath = url.getPath();
                if (jsPath != null && jsPath.length() > 0) {
                    jsPath = jsPath.substring(1);
                }
                if (jsPath.endsWith(".bundle")) {
                    jsPath = jsPath.substring(0, jsPath.length() - ".bundle".length());
                }
                jsPath = jsPath.replace(".includeRequire.runModule", "");
                // The replacement covers "ios" anywhere in the path, directory names included, as
                // well as the "${platform}" placeholder.
                jsPath = jsPath.replace("ios", "android").replace("${platform}", "android");
                jsMainModuleName = jsPath;
            } catch (Exception e) {
            }
            if (StringUtils.isEmpty(jsMainModuleName)) {
                jsMainModuleName = "index.android";
            }
        } else {
            dev = false;
            jsBundleFile = appItem.getUrl();
            if (StringUtils.isNotEmpty(jsBundleFile))
                jsBundleFile = jsBundleFile.replace("${platform}", "android");
        }
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setLaunchOptions(Bundle launchOptions) {
        this.launchOptions = launchOptions;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }

    public boolean isDev() {
        return dev;
    }

    public String getDevHost() {
        return devHost;
    }

    public String getJsMainModuleName() {
        return jsMainModuleName;
    }

    public void setJsBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
    }

    public String getJsBundleFile() {
        return jsBundleFile;
    }
}
