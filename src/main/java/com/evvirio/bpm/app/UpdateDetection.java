/*
 * Checks a remote version file against the running app's version and, when the server's is newer,
 * asks the user, downloads the APK into a cache directory and hands it to the system installer.
 * checkUpdate runs the network check on a worker thread, stores the result in upgradeInfo and
 * posts a message code to mHandler, which turns it into UI work: the dialog, the download, or an
 * UpgradeEvent.NONE broadcast on EventBus. Finding nothing newer, declining the dialog and a
 * failed download all post INIT, so subscribers learn that no upgrade is under way.
 */
package com.evvirio.bpm.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.evvirio.bpm.common.event.UpgradeEvent;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.common.widget.CustomAlertDialog;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.UpgradeInfo;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 自动更新类
 */
public class UpdateDetection {

    /**
     * Result of the last check, written by the worker thread before it posts DIALOG; the DIALOG
     * case reads this field, while DOWNLOAD takes its info from the message instead.
     */
    private UpgradeInfo upgradeInfo;
    /**
     * Must be an Activity, because dialogs are shown on it and the installer screen is started
     * from it.
     */
    private Activity context;
    /**
     * A Handler built with no Looper argument is tied to the thread that constructs this object,
     * so construct it on the UI thread for the dialogs in handleMessage to be shown there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT:
                    EventBus.getDefault().post(UpgradeEvent.NONE);
                    break;
                case DOWNLOAD:
                    downLoadApk((UpgradeInfo) msg.obj);
                    break;
                case DIALOG:
                    showUpgradeDialog(upgradeInfo);
                    break;
            }
        }

    };

    public UpdateDetection(Activity context) {
        this.context = context;
    }

    // 检查更新
    public void checkUpdate() {
        // The HTTP request cannot run on the main thread, so the check runs here and only its
        // outcome crosses back through mHandler.
        new Thread() {
            public void run() {

                upgradeInfo = checkUpgrade();

                if (upgradeInfo == null) {
                    mHandler.sendEmptyMessage(INIT);
                } else {
                    mHandler.sendEmptyMessage(DIALOG);

                }

            }
        }.start();
    }

    private String getVersionName() {
        return AppSession.getInstance().getVersion();
    }

    private UpgradeInfo checkUpgrade() {
        String mVersion;
        String version;
        if (!DeviceUtils.isNetworkAvriable(context) || StringUtils.isEmpty(LiveBosApplication.getApplication().getUpdateUrl()))
            return null;

        try {
            String url = LiveBosApplication.getApplication().getUpdateUrl() + "/version.json2";

            Response response = AppSession.getInstance().getHttpServer().get(url);

            // Only a 200 response is parsed; any other status falls through to the final null, as
            // do a missing "version" key and any exception.
            if (null != response && response.code() == 200) {
                String value = response.body().string();
                JSONObject object = new JSONObject(value);
                mVersion = object.getString("version");
                version = getVersionName();
                if (checkVersion(mVersion, version)) {
                    return new UpgradeInfo(mVersion);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Compares the parts as integers from left to right and stops at the first difference; the
     * result is true only when the server part is larger there. With parts 1,10,0 against 1,9,3,
     * the second pair gives 9 < 10, so true, where a plain string comparison would say older.
     * Parts beyond the shorter list are never compared, so parts 2,0,1 against 2,0 give false.
     */
    private boolean checkVersion(String serverVersion, String versionName) {
        boolean flag = false;

        String[] newVer = null;
        String[] ver = null;

        if (serverVersion == null || versionName == null) {
            return flag;
        }

        // Identical strings return false before any splitting.
        if (serverVersion.equals(versionName)) {
            return flag;
        } else {
            newVer = F.splitString(serverVersion, ".");
            ver = F.splitString(versionName, ".");
        }

        for (int i = 0; i < newVer.length && i < ver.length; ++i) {
            int newV = F.toInt(newVer[i]);
            int v = F.toInt(ver[i]);
            if (v > newV) {
                break;
            } else if (v < newV) {
                flag = true;
                break;
            } else {
                continue;
            }
        }
        return flag;
    }

    /**
     * The mobile-data warning is added only when info is non-null and its type name is not WIFI;
     * when info is null the warning is left out.
     */
    private void showUpgradeDialog(final UpgradeInfo upgradeInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("您当前版本是[").append(getVersionName()).append("]");
        builder.append(",");
        builder.append("有新版本[").append(upgradeInfo.getVersion()).append("]");
        builder.append("发现，是否立即更新?");

        NetworkInfo info = DeviceUtils.getNetworkInfo(context);
        if (null != info && !info.getTypeName().equalsIgnoreCase("WIFI")) {
            builder.append("\n");
            builder.append("当前使用的是移动网络，升级将耗费流量.");
        }

        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle("版本升级");
        dialog.setMessage(builder);
        dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The chosen UpgradeInfo travels in msg.obj, so the DOWNLOAD case does not depend
                // on the upgradeInfo field.
                mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD, upgradeInfo));
            }
        });
        dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining counts as finishing with no upgrade, so listeners get the same INIT
                // signal as when nothing newer was found.
                mHandler.sendEmptyMessage(INIT);
            }
        });
        dialog.show();
    }

    /**
     * The APK URL is built from the update URL and the new version. The progress dialog cannot be
     * dismissed with Back, so it stays up until the worker thread has downloaded the file and
     * started the installer, or has failed and posted INIT.
     */
    private void downLoadApk(UpgradeInfo upgradeInfo) {
        final String url = LiveBosApplication.getApplication().getUpdateUrl() + "/LiveBOS-" + upgradeInfo.getVersion() + ".apk";

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载更新");
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.show();

        new Thread() {
            public void run() {
                try {
                    File file = getFileFromServer(url, dialog);
                    // On success no INIT is posted; the install screen takes over.
                    installApk(file);
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    mHandler.sendEmptyMessage(INIT);
                }
            }
        }.start();
    }

    private void installApk(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型; from API 24 the file is handed out through the FileProvider as a content URI
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Saves the download as update.apk in the external cache directory when external storage is
     * mounted, else in the internal cache, replacing any earlier file of that name, and returns
     * it. Progress is counted in bytes: the maximum is the Content-Length, which HttpURLConnection
     * reports as -1 when the server sends none, and each read of up to 1024 bytes adds to the
     * total. Any I/O error propagates to the caller.
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        File cache = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = context.getExternalCacheDir();
        } else {
            cache = context.getCacheDir();
        }

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connection attempts give up after 5000 ms.
        conn.setConnectTimeout(5000);
        // 获取到文件的大小
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);

        File file = new File(cache.getAbsolutePath(), "update.apk");
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = bis.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            // 获取当前下载量
            pd.setProgress(total);
        }
        fos.close();
        bis.close();
        is.close();
        return file;
    }

    /**
     * Message codes for mHandler; its switch acts on INIT, DOWNLOAD and DIALOG, and any other code
     * reaching it does nothing.
     */
    public static final int INIT = 1;
    public static final int DOWNLOAD = 2;
    public static final int LOGIN_SUCCESS = 3;
    public static final int LOGIN_INIT = 4;
    public static final int NET_ERROR = 5;
    public static final int DIALOG = 6;
}
