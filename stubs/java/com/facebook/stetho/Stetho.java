// Stand-in for Facebook Stetho (debug bridge to Chrome DevTools): initialization does nothing.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
