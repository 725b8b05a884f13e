/*
 * Declares, for AndroidAnnotations, the preference keys and their defaults; each method name
 * becomes a key and each annotation gives the value read when that key has never been stored.
 * DataShare_ exposes the same keys and defaults, and the two must agree.
 */
package com.evvirio.bpm.common;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * APPLICATION_DEFAULT keeps the values in the app's default SharedPreferences file, the same one
 * DataShare_ opens through PreferenceManager.
 */
@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface DataShare {

    @DefaultBoolean(false)
    boolean allowWorkflowRefresh();

    @DefaultString("")
    String workflowId();

    @DefaultBoolean(false)
    boolean workflowResult();

    @DefaultBoolean(false)
    boolean showLock();

    @DefaultString("")
    String lock();

    @DefaultBoolean(false)
    boolean stopShowLock();

    /**
     * Automatic update checking stays on unless false has been stored.
     */
    @DefaultBoolean(true)
    boolean openAutoUpdate();

    @DefaultBoolean(true)
    boolean settingNotifyVoice();

    @DefaultBoolean(true)
    boolean settingNotifyVibrate();

    @DefaultInt(2131427478)
    int theme();

    @DefaultInt(0)
    int formType();

    @DefaultBoolean(false)
    boolean themeChange();

    @DefaultString("default")
    String showFace();

    @DefaultString("apexsoft")
    String desKey();

    @DefaultString("")
    String xmppDocIP();

    @DefaultString("")
    String xmppDomain();

    @DefaultString("")
    String introRight();

    @DefaultString("")
    String introUrl();

    @DefaultString("")
    String introName();

    /**
     * Keys are case-sensitive, so the stored key is exactly CCSwitch.
     */
    @DefaultBoolean(false)
    boolean CCSwitch();
}
