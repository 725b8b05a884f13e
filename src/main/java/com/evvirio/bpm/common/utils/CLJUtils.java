/*
 * Gathers helpers used by chat and other screens: icon-font text decoding, file-type icon lookup,
 * date formatting and calendar arithmetic, drawable tinting, downloads through AppSession's HTTP
 * server, and notification posting. Both download helpers follow one pattern: fetch a Response,
 * return early when it is null or unsuccessful, and close it in finally. The background download
 * reports completion on EventHelper's bus, not through a return value.
 */
package com.evvirio.bpm.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.helper.AppSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;

/**
 * 聊天, 日期, 图标与通知的杂项工具.
 */
public class CLJUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Calendar numbers Sunday as 1 and Saturday as
     * 7.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Turns icon-font code points into text: "e614", "\ue614" or "\ue614\ue615" (with a literal
     * backslash-u) each give the glyph characters.
     */
    public static String decodeUnicode(String code) {
        if (code == null) {
            return "";
        }
        if (!code.contains("\\u")) {
            // With no backslash-u, the whole trimmed string is one hex number, so "e614" becomes
            // the single char U+E614. Input that is not hex throws NumberFormatException.
            return String.valueOf((char) Integer.parseInt(code.trim(), 16));
        }
        StringBuilder sb = new StringBuilder();
        // The regex splits on a literal backslash-u, and any text before the first escape is kept
        // unchanged.
        String[] parts = code.split("\\\\u");
        sb.append(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // Only the first four characters of each part are read as hex and the rest is copied.
            // For example, "e614ab" gives U+E614 followed by "ab". A part shorter than four
            // characters is parsed whole.
            int end = Math.min(4, part.length());
            sb.append((char) Integer.parseInt(part.substring(0, end), 16));
            sb.append(part.substring(end));
        }
        return sb.toString();
    }

    /**
     * File-type icon for a file extension (same mapping as FileViewFragment).
     */
    public static int getFileImageResId(String suffix) {
        // Lowercased with the English locale, so "PDF" and "pdf" give the same icon whatever the
        // device language. A null or unknown extension gets the unknown icon.
        String ext = suffix == null ? "" : suffix.toLowerCase(Locale.ENGLISH);
        switch (ext) {
            case "txt":
                return R.drawable.icon_file_txt;
            case "ppt":
            case "pptx":
                return R.drawable.icon_file_ppt;
            case "doc":
            case "docx":
                return R.drawable.icon_file_doc;
            case "xls":
            case "xlsx":
                return R.drawable.icon_file_xls;
            case "pdf":
                return R.drawable.icon_file_pdf;
            case "zip":
            case "rar":
                return R.drawable.icon_file_zip;
            case "apk":
                return R.drawable.icon_file_apk;
            default:
                return R.drawable.icon_file_unknown;
        }
    }

    /**
     * Millisecond time as "yyyy-MM-dd HH:mm:ss", the format chat rows store and parse.
     */
    public static String timedate(long time) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. It
        // uses the device's default locale and time zone, as toDate does.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * Parses "yyyy-MM-dd".
     */
    public static Date toDate(String date) throws ParseException {
        // Parsing is lenient by default, so a day 30 in February rolls over into March instead of
        // throwing.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    /**
     * Weekday character shown after "星期": "日" for Sunday, "一" for Monday …
     */
    public static String getWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Last day of a month; month is 1-based, e.g. (2024, 2) gives 29.
     */
    public static int monthEndDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time of day, so only the given year, the month and day 1 count.
        // getActualMaximum then gives 28 for (2023, 2) and 31 for (2023, 1).
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The drawable resource tinted with the color resource.
     */
    public static Drawable onTintDrawable(Context context, int drawableRes, int colorRes) {
        // mutate keeps the tint from spreading to other uses of the same drawable resource, which
        // share their state by default.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    /**
     * The drawable tinted with a state list.
     */
    public static Drawable setTintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    /**
     * Downloads an image with the app's HTTP client (session cookies included); null on failure.
     * Blocks, so call it off the main thread.
     */
    public static Bitmap getNetWorkBitmap(String url) {
        Response response = AppSession.getInstance().getHttpServer().get(url);
        if (response == null) {
            return null;
        }
        // The Response is closed in finally on every path from here. decodeStream returns null
        // when the data is not an image.
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            InputStream in = response.body().byteStream();
            return BitmapFactory.decodeStream(in);
        } finally {
            response.close();
        }
    }

    /**
     * Downloads a chat attachment in the background into the disk cache (a folder per sender)
     * as fileName, then posts "smack_update" with messagetype, filename (local path), remote_id
     * and size, and runs onDone (may be null).
     */
    public static void downLoadFile(Context context, final String url, String from, String fileName,
                                    final String type, final String remoteId, final String size,
                                    final Runnable onDone) throws IOException {
        // Every character other than letters, digits, dot, underscore and hyphen becomes an
        // underscore, so a@b/c gives the folder a_b_c.
        String folder = from == null ? "chat" : from.replaceAll("[^A-Za-z0-9._-]", "_");
        // The file is created on the calling thread before the download starts, so its path is
        // fixed before any bytes arrive. The download itself runs on a plain new thread.
        final File file = FileUtil.createNewFile(new File(FileUtil.getDiskCacheDir(context), folder), fileName);
        new Thread() {
            @Override
            public void run() {
                Response response = AppSession.getInstance().getHttpServer().get(url);
                if (response == null) {
                    return;
                }
                try {
                    if (!response.isSuccessful()) {
                        LogUtils.w("download failed " + response.code() + " " + url);
                        return;
                    }
                    // saveFile reads the raw body stream, and the response is closed in finally
                    // after it returns.
                    FileUtil.saveFile(file.getAbsolutePath(), response.body().byteStream());
                } catch (IOException e) {
                    LogUtils.e("download failed " + url, e);
                    return;
                } finally {
                    response.close();
                }
                // Reached only after a successful save. A null, failed or unreadable response
                // posts nothing, and onDone never runs.
                EventData data = new EventData("smack_update");
                data.put("messagetype", type);
                data.put("filename", file.getAbsolutePath());
                data.put("remote_id", remoteId);
                data.put("size", size);
                EventHelper.post(data);
                if (onDone != null) {
                    // onDone runs on the download thread, not on the main thread.
                    onDone.run();
                }
            }
        }.start();
    }

    /**
     * Shows a notification that opens intent when tapped: an intent with an action and no
     * component is sent as a broadcast, any other is started as an activity.
     */
    public static void sendNotification(NotificationManager manager, Context context, int icon, String title,
                                        String text, int count, Intent intent, int id) {
        PendingIntent pendingIntent;
        // The id also serves as the request code, so notifications with different ids keep
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes only the extras of the
        // PendingIntent with the same id.
        if (intent.getComponent() == null && intent.getAction() != null) {
            pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(count)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Sound and vibration follow the user's notification settings.
        DataShare_ dataShare = new DataShare_(context);
        // Lights are always on. For example, sound on and vibration off gives DEFAULT_LIGHTS |
        // DEFAULT_SOUND.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (dataShare.settingNotifyVoice().get()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (dataShare.settingNotifyVibrate().get()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        // Posting with an id that is already showing replaces that notification.
        manager.notify(id, builder.build());
    }
}
