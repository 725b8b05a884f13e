// Stand-in for ActiveAndroid's Update query builder; set and where values are bound as SQL
// parameters, set first.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

public final class Update {

    private final Class<? extends Model> mType;
    private String mSet;
    private Object[] mSetArgs = new Object[0];
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    public Update set(String set, Object... args) {
        mSet = set;
        mSetArgs = args;
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        mWhereArgs = args;
        return this;
    }

    public void execute() {
        String sql = "UPDATE \"" + Cache.getTableInfo(mType).getTableName() + "\" SET " + mSet;
        if (mWhere != null) {
            sql += " WHERE " + mWhere;
        }
        Object[] args = new Object[mSetArgs.length + mWhereArgs.length];
        System.arraycopy(mSetArgs, 0, args, 0, mSetArgs.length);
        System.arraycopy(mWhereArgs, 0, args, mSetArgs.length, mWhereArgs.length);
        SQLiteUtils.execSql(sql, QueryArgs.toBindArgs(args));
    }
}
