/*
 * Builds the intents for taking, picking and cropping pictures and for viewing files, and turns a
 * Uri back into a file path. Each picture intent gets a fresh file Uri in FileUtil's temp
 * directory, named by the current milliseconds. Gallery pick and explicit crop share the same crop
 * settings.
 */
package com.evvirio.bpm.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 拍照, 相册, 裁剪与打开文件的 Intent 工具. The picture intents carry their output file Uri
 * under MediaStore.EXTRA_OUTPUT, where callers read it back.
 */
public class AndroidUtil {

    /**
     * Camera capture into a new temp jpg.
     */
    public static Intent pictureFromCamera(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The context parameter is not used. Each call makes a new Uri, so the caller must keep
        // this intent's own extra to find the photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newPictureUri());
        return intent;
    }

    /**
     * Gallery pick, cropped by the gallery into a new temp jpg.
     */
    public static Intent pictureFromPhotoLibrary(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        putCropExtras(intent);
        return intent;
    }

    /**
     * Square crop of the picture at uri into a new temp jpg.
     */
    public static Intent pictureCrop(Context context, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The crop app is granted read access to the source uri, which a content Uri from another
        // app's provider needs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        putCropExtras(intent);
        return intent;
    }

    /**
     * Path of a file Uri, or the DATA column of a content Uri; null when none is known.
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path, so "/sdcard/a.jpg" parsed as a Uri
        // gives back that same path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Opens a local file (or a URL) with the app registered for its type.
     */
    public static void openFile(Context context, String path) {
        // Anything containing a scheme separator is parsed as it is; a bare path becomes a file
        // Uri.
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static void putCropExtras(Intent intent) {
        intent.putExtra("crop", "true");
        // A square 1:1 crop scaled to 480 by 480 pixels. With return-data false, the picture goes
        // to the EXTRA_OUTPUT file instead of being returned as a bitmap in the result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newPictureUri());
    }

    private static Uri newPictureUri() {
        // The name is the current time in milliseconds followed by .jpg. Only the Uri is made
        // here; the camera or crop app writes the file.
        return Uri.fromFile(new File(FileUtil.getTempDirectoryPath(), System.currentTimeMillis() + ".jpg"));
    }
}
