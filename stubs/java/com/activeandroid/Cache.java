// Stand-in for ActiveAndroid's Cache: holds the open database and the table info of each
// registered model class.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Cache {

    private static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Only table info is held here; ActiveAndroid also keeps a cache of loaded model instances
     * keyed by id.
     */
    private static final Map<Class<? extends Model>, TableInfo> sTables = new LinkedHashMap<>();
    private static DatabaseHelper sHelper;

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        dispose();
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            sTables.put(type, new TableInfo(type));
        }
        sHelper = new DatabaseHelper(configuration.getContext(), new ArrayList<>(sTables.values()));
    }

    static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sTables.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sHelper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            throw new IllegalArgumentException(type.getName() + " is not a registered model class");
        }
        return info;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private final Collection<TableInfo> mTables;

        DatabaseHelper(Context context, Collection<TableInfo> tables) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mTables = tables;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (TableInfo info : mTables) {
                db.execSQL(info.getCreateSql());
            }
        }

        /**
         * Empty here, so a version change alters no tables; ActiveAndroid runs the migration
         * scripts from the app's assets.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
