// Part of the ActiveAndroid stand-in: turns query arguments into SQLite bind values.
package com.activeandroid.query;

import java.util.Date;

final class QueryArgs {

    private QueryArgs() {
    }

    /** Booleans become 1/0 and dates their epoch milliseconds; other values are bound as given. */
    static Object[] toBindArgs(Object... args) {
        // Model and enum arguments are bound as given, where ActiveAndroid binds a model's id and
        // an enum's name.
        Object[] bind = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Boolean) {
                bind[i] = (Boolean) arg ? 1 : 0;
            } else if (arg instanceof Date) {
                bind[i] = ((Date) arg).getTime();
            } else {
                bind[i] = arg;
            }
        }
        return bind;
    }

    /** The same values as strings, for rawQuery selection arguments. */
    static String[] toStringArgs(Object... args) {
        Object[] bind = toBindArgs(args);
        String[] strings = new String[bind.length];
        for (int i = 0; i < bind.length; i++) {
            strings[i] = bind[i] == null ? null : bind[i].toString();
        }
        return strings;
    }
}
