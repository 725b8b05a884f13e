/*
 * Declares the preference holding the server URL, which defaults to the empty string.
 */
package com.evvirio.bpm.form;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface FormShare {

    @DefaultString("")
    String serverUrl();

}
