/*
 * Binds the stored server URL to the app's default SharedPreferences, giving read access through
 * StringPrefField and batched writes through an editor.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The utility class to bind the Custom SharedPreferences.
 * @see FormShare
 */
public final class FormShare_ extends SharedPreferencesHelper {

    /**
     * Uses the default preferences file, matching the application-default scope declared on
     * FormShare.
     */
    public FormShare_(Context context_) {
        super(PreferenceManager.getDefaultSharedPreferences(context_));
    }

    /**
     * Each call wraps the same preferences in a new editor.
     */
    public FormShareEditor_ edit() {
        return new FormShareEditor_(getSharedPreferences());
    }

    /**
     * The "serverUrl" key with "" as its default, so reads before any write return the empty
     * string.
     */
    public StringPrefField serverUrl() {
        return stringField("serverUrl", "");
    }

    /**
     * Editor whose fields return the editor itself, so several writes can be chained before they
     * are applied.
     */
    public static final class FormShareEditor_ extends EditorHelper<FormShareEditor_> {

        FormShareEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        /**
         * Writes to the same "serverUrl" key that the reader field above uses.
         */
        public StringPrefEditorField<FormShareEditor_> serverUrl() {
            return stringField("serverUrl");
        }

    }

}
