/*
 * AndroidAnnotations generates a typed accessor over the application's default SharedPreferences
 * from this interface. Each method names one stored key, and its annotation gives the value
 * returned while that key is unset.
 */
package com.evvirio.bpm.common;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value=SharedPref.Scope.APPLICATION_DEFAULT)
public interface SystemShare {
    @DefaultBoolean(false)
    boolean setting();

    @DefaultString("")
    String version();

    @DefaultString("")
    String appName();

    @DefaultString("")
    String url();

    @DefaultBoolean(false)
    boolean needValCode();

    @DefaultString("")
    String pwdSalt();

    @DefaultBoolean(false)
    boolean isMultiScheme();

    @DefaultInt(0)
    int encryptLevel();

    @DefaultInt(0)
    int encryptType();

    @DefaultString("")
    String hmacKey();

    @DefaultString("")
    String uid();

    @DefaultString("")
    String userId();

    @DefaultString("")
    String userName();

    @DefaultString("")
    String photoCode();

    @DefaultString("")
    String lastLogin();

    @DefaultString("")
    String cfgVer();

    @DefaultString("")
    String main();

    @DefaultString("")
    String menu();


    @DefaultString("")
    String cookies();

    /**
     * Longitude and latitude are kept as strings that default to "0" rather than empty, so a
     * numeric parse of an unset value gives zero.
     */
    @DefaultString("0")
    String lon();

    @DefaultString("0")
    String lat();

    @DefaultString("")
    String vpnip();

    @DefaultString("")
    String vpnport();

    @DefaultString("")
    String vpnuser();

    @DefaultString("")
    String vpnpwd();

    /**
     * Reads true until a value is stored for this key.
     */
    @DefaultBoolean(true)
    boolean firstBoot();

    @DefaultBoolean(false)
    boolean showForgotPWD();

}
