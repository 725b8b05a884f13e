/*
 * Holds three action strings; the value logout of LOGOU equals C.event.logout, so the two compare
 * equal.
 */
package com.evvirio.bpm.constants;

public class ActionConstants {
    public final static String SETTING="firstSetting";

    /**
     * auth failed
     */
    public final static String AUTH_FAILED="authFailed";

    /**
     * logout
     */
    public final static String LOGOU="logout";

}
