/*
 * Builds and posts status-bar notifications for incoming push messages and keeps a record of the
 * ids they were posted under. Each posting method picks a random id, attaches a click intent,
 * applies the user's sound and vibration settings through the two private setup helpers, and posts
 * the notification. On a separate thread it then appends the id to a JSON array file whose
 * location getNoticesFilePath decides. getNoticeIds reads that file back, and clearNoticeIds
 * empties it, which saveNoticeId treats as a fresh start. getRunningTaskInfo and isTopTask tell
 * callers whether this package's task exists or is in front, so they can choose between in-app
 * handling and a notification.
 */
package com.evvirio.bpm.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.custom.rxtools.RxVibrateUtils;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.notify.InformDetalActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class PushUtil {
    /**
     * Compared against both the top and the base activity of running tasks, so it must match the
     * package name exactly.
     */
    public static final String PAKCAGE_NAME = "com.evvirio.bpm.app";

    /**
     * Asks for up to 100 recent tasks and returns the first whose top or base activity belongs to
     * this package, or null when none does. A non-null result means a task of the app exists, even
     * if it is in the background.
     */
    public static ActivityManager.RunningTaskInfo getRunningTaskInfo(Context context) {
        // 获取Activity管理器
        android.app.ActivityManager am = (android.app.ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        // 获取程序运行信息
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        // 遍历程序运行信息
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(PAKCAGE_NAME) || info.baseActivity.getPackageName().equals(PAKCAGE_NAME)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Looks only at the single most recent task, so it returns true just when this package's
     * activity is at the top or base of the task in front.
     */
    public static boolean isTopTask(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = list.get(0);
        if(info !=null && (info.topActivity.getPackageName().equals(PAKCAGE_NAME) || info.baseActivity.getPackageName().equals(PAKCAGE_NAME))) {
            return true;
        }
        return false;
    }
    public static void showBPMNotify(String title){
        Intent notificationIntent = new Intent();
        AppItem appItem = new AppItem();
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("desc","修改");
        jsonObject.put("name","Update");
        jsonObject.put("params","tUser");
        jsonObject.put("desc","修改");

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("ID",75);

        jsonObject.put("params",jsonParams);
        jsonArray.add(jsonObject);
        jsonArray.add(jsonObject);
        appItem.setOperators(jsonArray.toString());
        appItem.setTpl(title);
        appItem.setVersion(title);
        appItem.setDescribe(title);

        notificationIntent.putExtra("appitem",appItem);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        notificationIntent.setClass(LiveBosApplication.getApplication(), InformDetalActivity.class);



    }
    /**
     * Posts a notification that opens the main activity directly. It uses the platform builder
     * rather than the compat one, hence the API-16 target and the version branch below.
     */
    @TargetApi(16)
    public static void noyifyCustom(Context context, String message, String title, Map<String, String> extra) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // An empty or null title falls back to the app name, and a null message becomes an empty
        // string, so the builder never gets null text.
        String contentTitle = StringUtils.defaultIfEmpty(title, "LiveBPM");
        String contentText = StringUtils.defaultString(message);
        // extra must not be null; its "type" entry selects the workflow branch below.
        String type = extra.get("type");
        Intent intent = new Intent(LiveBosApplication.getApplication(), LiveBosMainActivity_.class);
        intent.putExtra("push", true);
        intent.putExtra("message", message);
        if ("WORKFLOW".equals(type)) {
            // For WORKFLOW pushes, data holds two parts split on a semicolon: "12;34" yields wfid
            // "12" and stepId "34". Data with no semicolon throws on the second index.
            intent.putExtra("wfid", extra.get("data").split(";")[0]);
            intent.putExtra("stepId", extra.get("data").split(";")[1]);
        }
        // The id falls between 1000 and 1099: Math.random() is below 1, so 0.537 becomes 53.7,
        // truncates to 53 and gives 1053. The same value is the PendingIntent request code, so
        // notifications with different ids keep separate intents under FLAG_UPDATE_CURRENT.
        final int notifyId = (int) (Math.random() * 100.0) + 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.mipmap.logo_bpm);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        // Clears all defaults so that sound is added only if setupNotificationVoice turns it on.
        builder.setDefaults(0);

        Notification mNotification = null;
        // build() exists from API 16; older releases use getNotification() instead.
        if (Build.VERSION.SDK_INT >= 16) {
            mNotification = builder.build();
        } else {
            mNotification = builder.getNotification();
        }

        // This assignment replaces any flags the builder set and leaves only auto-cancel, so a tap
        // dismisses the notification.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // 设置声音
        setupNotificationVoice(context, mNotification);
        // 设置震动
        setupNotificationVibrate(context, mNotification);

        // 发送该通知
        mNotificationManager.notify(notifyId, mNotification);

        // The id is written on a background thread to keep file I/O off the caller's thread;
        // posting does not wait for it.
        new Thread() {
            @Override
            public void run() {
                saveNoticeId(notifyId);
            }
        }.start();
    }

    /**
     * Variant without extras. It builds an intent carrying the custom click action and hands
     * posting to CLJUtils.sendNotification with the same kind of random 1000–1099 id that is
     * recorded here.
     */
    public static void showNotify(Context context, String message, String title) {
        String contentTitle = StringUtils.defaultIfEmpty(title, "LiveBPM");
        String contentText = StringUtils.defaultString(message);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent("com.evvirio.bpm.app.action.notification.click");
        intent.putExtra("push", true);
        intent.putExtra("message", message);

        final int notifyId = (int) (Math.random() * 100.0) + 1000;
        new Thread() {
            @Override
            public void run() {
                saveNoticeId(notifyId);
            }
        }.start();

        CLJUtils.sendNotification(manager, context, R.mipmap.logo_bpm, contentTitle, contentText, 1, intent, notifyId);
    }

    /**
     * Variant used for incoming push messages. It uses the compat builder with the logo as both
     * small and large icon, and a tap fires the click-action broadcast rather than starting an
     * activity.
     */
    public static void showNotify(Context context, String message, String title, Map<String, String> extra) {
        String contentTitle = StringUtils.defaultIfEmpty(title, "LiveBPM");
        String contentText = StringUtils.defaultString(message);
        String type = extra.get("type");
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
        notifyBuilder.setWhen(System.currentTimeMillis());
        notifyBuilder.setSmallIcon(R.mipmap.logo_bpm);
        notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_bpm));
        notifyBuilder.setContentTitle(contentTitle);
        notifyBuilder.setContentText(contentText);

        Intent intent = new Intent("com.evvirio.bpm.app.action.notification.click");
        intent.putExtra("push", true);
        intent.putExtra("message", message);
        final int notifyId = (int) (Math.random() * 100.0) + 1000;
        // getBroadcast makes the tap send the custom action to a receiver; the notify id doubles
        // as the request code, as in noyifyCustom.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentIntent(pendingIntent);

        Notification mNotification = notifyBuilder.build();

        // 设置声音
        setupNotificationVoice(context, mNotification);
        // 设置震动
        setupNotificationVibrate(context, mNotification);

        // Set after the sound helper, which changes defaults rather than flags; the assignment
        // leaves only auto-cancel.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // 发送该通知
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        new Thread() {
            @Override
            public void run() {
                saveNoticeId(notifyId);
            }
        }.start();
        mNotificationManager.notify(notifyId, mNotification);
    }

    /**
     * When the stored voice setting is on, adds the system default sound. It ORs into defaults, so
     * any other defaults already set are kept.
     */
    private static void setupNotificationVoice(Context context, Notification notification) {
        DataShare_ dataShare = new DataShare_(context);
        if (dataShare.settingNotifyVoice().get()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
    }

    /**
     * Vibration is not attached to the notification: when enabled, the device vibrates once for
     * 300 ms at the moment this runs, just before posting.
     */
    private static void setupNotificationVibrate(Context context, Notification notification) {
        DataShare_ dataShare = new DataShare_(context);
        if (dataShare.settingNotifyVibrate().get()) {
            RxVibrateUtils.vibrateOnce(context, 300);
        }
    }

    /**
     * With external storage mounted, the file is <external root>/LiveBPM/notices.json; otherwise
     * the same relative path sits under the app's data directory.
     */
    public static String getNoticesFilePath() {
        String root;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = "/data/data/com.evvirio.bpm.app";
        }
        return root + "/LiveBPM/notices.json";
    }

    /**
     * Appends one id to the JSON array in the notices file, creating parent folders and the file
     * on first use. A missing file starts as [id], and an existing [1003] becomes [1003,1057]. A
     * blank file left by clearNoticeIds starts over. Any I/O or parse failure is swallowed, and
     * that id is not recorded.
     */
    public static void saveNoticeId(int noticeId) {
        try {
            String path = getNoticesFilePath();
            File file = new File(path);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    // 创建父目录
                    file.getParentFile().mkdirs();
                }

                org.json.JSONArray jArray = new org.json.JSONArray();
                jArray.put(noticeId);
                FileUtils.writeStringToFile(file, jArray.toString());
            } else {
                String strNotices = FileUtils.readFileToString(file);
                // 清空后的文件内容为空，重新开始记录
                org.json.JSONArray jArray = StringUtils.isBlank(strNotices)
                        ? new org.json.JSONArray() : new org.json.JSONArray(strNotices);
                jArray.put(noticeId);
                FileUtils.writeStringToFile(file, jArray.toString());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the stored ids in write order and skips entries that are not integers. A missing
     * file, a blank file (the org.json parser rejects empty text) or any read error yields an
     * empty list.
     */
    public static List<Integer> getNoticeIds() {
        List<Integer> list = new ArrayList<Integer>();
        try {
            String path = getNoticesFilePath();
            File file = new File(path);
            if (file.exists()) {
                String strNotices = FileUtils.readFileToString(file);
                org.json.JSONArray jArray = new org.json.JSONArray(strNotices);
                for (int i = 0; i < jArray.length(); i++) {
                    Object obj = jArray.get(i);
                    if (obj instanceof Integer) {
                        list.add((Integer) obj);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Empties the file rather than deleting it, so later reads see blank content; only an existing
     * file is touched.
     */
    public static void clearNoticeIds() {
        try {
            String path = getNoticesFilePath();
            File file = new File(path);
            if (file.exists()) {
                FileUtils.writeStringToFile(file, "");
            }
        } catch (Exception ex) {
        }
    }
}
