// Stand-in for ActiveAndroid's entry point: opens the model database and wraps its transactions.
package com.activeandroid;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens the database for the configured models; a second call starts over with the new
     * configuration.
     */
    public static void initialize(Configuration configuration) {
        // ActiveAndroid itself ignores a second call once initialized, rather than starting over.
        Cache.initialize(configuration);
    }

    public static void dispose() {
        Cache.dispose();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
