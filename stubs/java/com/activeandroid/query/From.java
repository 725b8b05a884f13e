// Stand-in for ActiveAndroid's From clause: the table and where clause of a Select or Delete,
// with the where values bound as SQL parameters.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

import android.database.Cursor;

public final class From {

    private final Class<? extends Model> mType;
    private final String mHead;
    private String mWhere;
    private Object[] mArgs = new Object[0];

    From(Class<? extends Model> type, String head) {
        mType = type;
        mHead = head;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    /** Runs the statement; used for Delete. */
    public void execute() {
        // Always runs the statement and returns nothing, while ActiveAndroid's execute returns the
        // matching models when the query is a Select.
        SQLiteUtils.execSql(toSql(mHead), QueryArgs.toBindArgs(mArgs));
    }

    /** First matching row, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        return (T) SQLiteUtils.rawQuerySingle(mType, toSql("SELECT *") + " LIMIT 1",
                QueryArgs.toStringArgs(mArgs));
    }

    public boolean exists() {
        Cursor cursor = SQLiteUtils.rawQuery("SELECT EXISTS(" + toSql("SELECT *") + ")",
                QueryArgs.toStringArgs(mArgs));
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    private String toSql(String head) {
        String sql = head + " FROM \"" + Cache.getTableInfo(mType).getTableName() + "\"";
        return mWhere != null ? sql + " WHERE " + mWhere : sql;
    }
}
