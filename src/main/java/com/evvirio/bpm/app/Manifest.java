/*
 * Holds the custom permission name for receiving MIPUSH messages as a constant.
 */
package com.evvirio.bpm.app;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.evvirio.bpm.app.permission.MIPUSH_RECEIVE";
    }
}
