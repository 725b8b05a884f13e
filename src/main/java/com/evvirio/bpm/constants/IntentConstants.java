/*
 * Holds the action strings and activity class name that the app uses to address its Intents.
 */
package com.evvirio.bpm.constants;

/**
 * function：  Intent Actions常量
 */
public class IntentConstants {
    public static final String FLAG_BPMLOGIN = "com.evvirio.bpm.app.action.BPMlogin";
    public static final String FLAG_LOGIN = "com.evvirio.bpm.app.action.login";
    public static final String FLAG_FORM = "com.evvirio.bpm.app.action.form";
    public static final String FLAG_MAIN = "com.evvirio.bpm.app.action.main";
    public static final String FLAG_INIT = "com.evvirio.bpm.app.action.init";
    public static final String FLAG_SCAN = "com.evvirio.bpm.app.action.scan";
    public static final String FLAG_SETTING = "com.evvirio.bpm.app.action.setting";
    public static final String FLAG_MANUAL = "com.evvirio.bpm.app.action.manualsetting";

    public static final String SIGN_DATE_MAP="com.evvirio.bpm.app.sign.SigningDateMapActivity";
    /**
     * The value suggests the login action with a ticket attached.
     */
    public static final String ACTION_LOGIN_TICKET = "com.evvirio.bpm.app.action.login.ticket";
}
