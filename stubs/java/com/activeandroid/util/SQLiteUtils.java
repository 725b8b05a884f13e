// Stand-in for ActiveAndroid's SQLiteUtils: raw SQL on the model database, optionally read back
// into model objects.
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    public static void execSql(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            Cache.openDatabase().execSQL(sql);
        } else {
            Cache.openDatabase().execSQL(sql, bindArgs);
        }
    }

    public static Cursor rawQuery(String sql, String[] selectionArgs) {
        return Cache.openDatabase().rawQuery(sql, selectionArgs);
    }

    /** One model per row; fields whose columns the query leaves out keep their defaults. */
    public static <T extends Model> List<T> rawQuery(Class<T> type, String sql, String[] selectionArgs) {
        TableInfo info = Cache.getTableInfo(type);
        List<T> models = new ArrayList<>();
        Cursor cursor = rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                // Each row gets a new instance, where ActiveAndroid reuses the cached instance for
                // an id it has already loaded.
                T model = info.newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first row as a model, or null when the query returns none. */
    public static <T extends Model> T rawQuerySingle(Class<T> type, String sql, String[] selectionArgs) {
        List<T> models = rawQuery(type, sql, selectionArgs);
        return models.isEmpty() ? null : models.get(0);
    }
}
