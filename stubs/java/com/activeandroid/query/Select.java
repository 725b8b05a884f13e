// Stand-in for ActiveAndroid's Select query builder (all columns).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "SELECT *");
    }
}
