// Stand-in for ActiveAndroid's Model: base of the persisted entities; each row is keyed by "_id".
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row the first time and updates it by id afterwards; returns the id, -1 when the
     * insert failed.
     */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = info.toContentValues(this);
        if (mId == null) {
            // Unlike ActiveAndroid, no content change is signalled through the ContentResolver
            // after the write.
            mId = db.insert(info.getTableName(), null, values);
        } else {
            db.update(info.getTableName(), values, TableInfo.ID_COLUMN + "=?", new String[]{mId.toString()});
        }
        return mId;
    }

    /** Fills the id and the column fields from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        Cache.getTableInfo(getClass()).readRow(this, cursor);
    }
}
