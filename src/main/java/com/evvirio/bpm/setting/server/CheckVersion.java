/*
 * Asks the server whether a newer Android build exists and records the answer in the "upgrade"
 * SharedPreferences. check appends the locale and the current version name to the AppService
 * servlet URL, posts it through the session's HttpServer, and parses the JSON reply in onSuccess.
 * A reply that offers a build stores its details and posts upgrade_ok. Any other reply clears the
 * flag and posts upgrade_fail, and a reply that cannot be parsed posts upgrade_error.
 */
package com.evvirio.bpm.setting.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.form.FormModule;
import com.evvirio.bpm.helper.AppSession;

import java.util.Locale;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class CheckVersion {

    public void check() {
        // Locale.toString gives forms like en_US, so the query carries lang=en_US.
        String lang = "lang=" + Locale.getDefault().toString();
        String version = "&version=" + AppUtil.getVersionName(FormModule.getApplicationContext());

        String url = AppSession.getInstance().getServerUrl() + "/BPMServlet?_SERVLET_TOKEN_=AppService&action=changeVersion" +
                "&agent=android&" + lang + version;

        HttpServer httpServer = AppSession.getInstance().getHttpServer();

        httpServer.post(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                try {
                    JSONObject result = new JSONObject(responseString);
                    int code = result.optInt("code", 0);
                    AppUtil.getVersionCode(LiveBosApplication.getApplication());
                    String mVersion = result.optString("version", "");
                    String version = AppSession.getInstance().getVersion();
                    String name = result.optString("name", "");
                    int operate = result.optInt("operate", 0);

                    SharedPreferences sp = LiveBosApplication.getApplication().getSharedPreferences("upgrade", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();

                    // An upgrade counts as offered only when operate is non-zero and a name is
                    // given; operate 1 with an empty name still takes the no-upgrade branch.
                    if (operate != 0 && StringUtils.isNotEmpty(name)) {
                        editor.putInt("versionCode", code);
                        editor.putBoolean("upgrade", true);
                        editor.putString("version", mVersion);
                        editor.putString("descriptoin", result.optString("descriptoin", ""));
                        editor.putString("name", name);
                        // UpgradeService downloads from this address.
                        editor.putString("downloadUrl", result.optString("downloadUrl", ""));
                        editor.remove("next");
                        // commit writes synchronously, so anything reacting to the event posted
                        // next already reads the new values.
                        editor.commit();
                        EventHelper.post(new EventData("upgrade_ok"));
                    } else {
                        editor.putBoolean("upgrade", false);
                        // When no upgrade is offered, the stored version is reset to the session's
                        // own version string.
                        editor.putString("version", version);
                        editor.commit();
                        EventHelper.post(new EventData("upgrade_fail"));
                    }
                } catch (Exception e) {
                    EventHelper.post(new EventData("upgrade_error"));
                }
            }
        });
    }
}
