/*
 * Background service that checks a server for a newer app build, then downloads and installs it,
 * driven by the boolean extras of each start intent. An "upgrade" start fetches version data on an
 * AsyncTask and records the result in the "upgrade" SharedPreferences. A later "downloadUpgrade"
 * start reads that record, registers the completion receiver and enqueues the APK with
 * DownloadManager. The receiver matches the enqueue id kept in downloadId, resolves the file's URI
 * and launches the package installer. The check must have stored version, downloadUrl and name
 * before a download is requested; otherwise the download uses empty values.
 */
package com.evvirio.bpm.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.helper.AppSession;

import java.io.File;
import java.util.Locale;

import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class UpgradeService extends Service {

    /**
     * Created on the first download request and unregistered in onDestroy; null means no receiver
     * was ever registered.
     */
    private DownlaodReceiver downlaodReceiver;
    /**
     * Id returned by DownloadManager.enqueue; the receiver ignores completion broadcasts for any
     * other download by comparing against it.
     */
    private long downloadId;

    /**
     * Started-only service: returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing. If both extras are set, only the check runs.
        if (intent != null) {
            // 检测是否有更新
            if (intent.getBooleanExtra("upgrade", false)) {
                checkUpgrade();
            }
            // 下载
            else if (intent.getBooleanExtra("downloadUpgrade", false)) {
                if (downlaodReceiver == null) {
                    downlaodReceiver = new DownlaodReceiver();
                }
                // The receiver is registered before enqueueing, so a download that finishes
                // quickly still delivers its completion broadcast.
                registerReceiver(downlaodReceiver, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                downloadApk();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (downlaodReceiver != null) {
            unregisterReceiver(downlaodReceiver);
        }
        super.onDestroy();
    }

    /**
     * Builds the query from the default locale and the installed version name; locale zh_CN and
     * version 2.1.0 give "...&agent=android&lang=zh_CN&version=2.1.0". The request runs off the
     * main thread only when a network is available; with no network, nothing is checked or stored.
     */
    public void checkUpgrade() {
        String lang = "lang=" + Locale.getDefault().toString();
        String version = "&version=" + AppUtil.getVersionName(getApplicationContext());
        String url = AppSession.getInstance().getServerUrl()
                + "/BPMServlet?_SERVLET_TOKEN_=AppService&action=changeVersion&agent=android&" + lang + version;

        if (DeviceUtils.isNetworkAvriable(LiveBosApplication.getApplication()) && StringUtils.isNotEmpty(url)) {
            new UpgradeTask().execute(url);
        }
    }

    public void downloadApk() {
        // The download proceeds only when the application reports a non-empty update URL, but the
        // URL actually fetched is the downloadUrl stored by UpgradeTask.
        if (!StringUtils.isEmpty(LiveBosApplication.getApplication().getUpdateUrl())) {

            SharedPreferences spUpgrade = getSharedPreferences("upgrade", 0);
            String version = spUpgrade.getString("version", "");
            String url = spUpgrade.getString("downloadUrl", "");
            // The stored name is used as the file name; without one it becomes
            // LiveBPM_<version>.apk, for example LiveBPM_2.1.0.apk for version 2.1.0.
            String destFilePath = spUpgrade.getString("name", "LiveBPM_" + version + ".apk");

            Uri uri = Uri.parse(url);
            DownloadManager.Request req = new DownloadManager.Request(uri);
            // only allow wifi and mobile use
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // show notification while downloading
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Saves into the app-specific external Downloads directory under that file name.
            req.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, destFilePath);
            req.setDescription(destFilePath);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // If the download service is unavailable, downloadId keeps its previous value and no
            // new completion will match.
            if (manager != null) {
                downloadId = manager.enqueue(req);
            }
        }
    }

    /**
     * NEW_TASK is required to start an activity from a service context, and the read grant lets
     * the installer open a FileProvider content URI.
     */
    private void installApk(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private boolean checkVersion(String oldVersion, String newVersion) {
        if (oldVersion == null || newVersion == null || oldVersion.equals(newVersion))
            return false;

        boolean flag = false;
        String[] oldStr = F.splitString(oldVersion, ".");
        String[] newStr = F.splitString(newVersion, ".");
        for (int ii = 0; ii < oldStr.length; ii++) {
            if (ii >= newStr.length)
                break;
            int oldInt = F.toInt(oldStr[ii]);
            int newInt = F.toInt(newStr[ii]);
            if (newInt > oldInt) {
                flag = false;
                break;
            } else if (newInt < oldInt) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Runs the version request on a worker thread and only writes preferences; nothing is shown to
     * the user here.
     */
    class UpgradeTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            try {
                String downloadUrl = url[0];
                Response resp = AppSession.getInstance().getHttpServer().get(downloadUrl);
                if (resp != null && resp.code() == 200) {
                    try {
                        String json = resp.body().string();
                        JSONObject version = JSON.parseObject(json);
                        // getInteger returns a boxed value, so a missing code or operate field
                        // throws when unboxed into int, and the inner catch then skips writing
                        // anything.
                        int currentCode = version.getInteger("code");
                        int verCode = AppUtil.getVersionCode(LiveBosApplication.getApplication());
                        String mVersion = version.getString("version");
                        String sVersion = AppSession.getInstance().getVersion();
                        int operate = version.getInteger("operate");
                        String name = version.getString("name");
                        String downloadUrl2 = version.getString("downloadUrl");
                        SharedPreferences spUpgrade = getSharedPreferences("upgrade", 0);
                        SharedPreferences.Editor editor = spUpgrade.edit();
                        // operate 0 or an empty name means no upgrade: the flag is cleared and the
                        // session's version is stored. Otherwise code, version, downloadUrl,
                        // message and name are saved for downloadApk, and the "next" key is
                        // removed.
                        if (operate == 0 || !StringUtils.isNotEmpty(name)) {
                            editor.putBoolean("upgrade", false);
                            editor.putString("version", sVersion);
                            editor.commit();
                        } else {
                            editor.putInt("versionCode", currentCode);
                            editor.putBoolean("upgrade", true);
                            editor.putString("version", mVersion);
                            editor.putString("downloadUrl", downloadUrl2);
                            // Readers must use this key exactly as spelled here.
                            editor.putString("descriptoin", version.getString("message"));
                            editor.putString("name", name);
                            editor.remove("next");
                            editor.commit();
                        }

                    } catch (Exception ex) {
                        String msg = ex.toString();
                    }
                }
            } catch (Exception ex) {
                String msg = ex.toString();
            }
            return null;
        }
    }

    /**
     * Receives every download-complete broadcast, so it filters by action and by the id this
     * service enqueued; a broadcast without the id extra reads as -1.
     */
    class DownlaodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downId == downloadId) {
                    Uri uri = getDownloadUri(downloadId);
                    if (uri != null) {
                        // The task only passes the URI through; the point is that onPostExecute
                        // runs installApk on the main thread.
                        new AsyncTask<Uri, Void, Uri>() {

                            @Override
                            protected Uri doInBackground(Uri... params) {
                                return params[0];
                            }

                            @Override
                            protected void onPostExecute(Uri result) {
                                installApk(result);
                            }
                        }.execute(uri);
                    }
                }
            }
        }

        /**
         * Returns null when the manager is missing, no row matches or the query fails, and then no
         * install starts. If FileProvider.getUriForFile throws, the catch keeps the file URI
         * parsed just before.
         */
        private Uri getDownloadUri(long reference) {
            Uri uri = null;
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                // Below API 23 ask the manager directly; otherwise read the local URI column, which
                // from API 24 is handed out through the FileProvider as a content URI
                if (Build.VERSION.SDK_INT < 23) {
                    uri = manager.getUriForDownloadedFile(reference);
                } else {
                    Cursor myDownload = null;
                    DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                    myDownloadQuery.setFilterById(reference);
                    try {
                        myDownload = manager.query(myDownloadQuery);
                        if (myDownload.moveToFirst()) {
                            int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            String fileUri = myDownload.getString(fileUriIdx);
                            uri = Uri.parse(fileUri);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(UpgradeService.this,
                                        getPackageName() + ".fileprovider", new File(uri.getPath()));
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (myDownload != null) {
                            myDownload.close();
                        }
                    }
                }
            }
            return uri;
        }
    }
}
