package com.evvirio.bpm.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.login.server.AppDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与目录工具.
 */
public class FileUtil {

    public static boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean existsFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The LiveBPM temp directory, created if missing; the path ends with a separator.
     */
    public static String getTempDirectoryPath() {
        File dir = new File(AppDao.getApplicationDir(LiveBosApplication.getApplication()), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The external cache directory when storage is mounted, else the internal cache directory.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (existSDcard()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Creates dir if needed and an empty file name in it (an existing file is kept).
     */
    public static File createNewFile(File dir, String name) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create directory " + dir);
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Writes the stream to path, replacing any file there, and closes the stream.
     */
    public static File saveFile(String path, InputStream input) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = input.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            out.close();
            input.close();
        }
        return file;
    }

    /**
     * A file for a picture in the public Pictures directory, so the media scanner shows it in
     * the gallery.
     */
    public static File getPNGFile(Context context, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /**
     * File system path of a file or media content Uri.
     */
    public static String getRealPath(Uri uri, Activity activity) {
        return AndroidUtil.getFilePathFromUri(uri, activity);
    }

    /**
     * Path of the empty file that SigningServer and DailyServer attach as the "push" part, which
     * makes those posts multipart; created if missing.
     */
    public static String getMiPush() {
        File file = new File(getTempDirectoryPath(), "mipush");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtils.e("cannot create " + file, e);
        }
        return file.getAbsolutePath();
    }
}
