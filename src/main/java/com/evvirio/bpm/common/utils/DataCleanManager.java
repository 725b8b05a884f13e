package com.evvirio.bpm.common.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本地数据.
 */
public class DataCleanManager {

    /**
     * Deletes every database file of the app (/data/data/<package>/databases).
     */
    public static void cleanDatabases(Context context) {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        File dir = context.getDatabasePath("x").getParentFile();
        if (dir != null && dir.exists()) {
            FileUtil.deleteFile(dir);
        }
    }
}
