/*
 * Base for the more-section tests. Every subclass gets alice's account and an empty nav list
 * through writeData, and opens the settings screen through openSettings. The settings controller
 * stays in a field so a test can drive its lifecycle afterwards.
 */
package com.evvirio.bpm.more;

import android.content.Intent;

import com.evvirio.bpm.setting.ConfigAcitivity_;
import com.evvirio.bpm.support.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

/**
 * What this part's tests share: alice's login data and the way to the settings screen.
 */
public abstract class MoreTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        writeLoginData(dir);
    }

    /**
     * Static so that subclasses overriding writeData, as QrScanTest does, can still write the same
     * login files and add their own.
     */
    protected static void writeLoginData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:'', isMultiScheme:false}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[],"
                + " selectedScheme:'1'}");
    }

    protected ActivityController<ConfigAcitivity_> settings;

    /**
     * Logs in and opens settings with the intent the main screen's drawer button sends (the main
     * screen itself does not start under Robolectric in this branch yet).
     */
    protected ConfigAcitivity_ openSettings() {
        loggedIn();
        // An explicit intent with no extras; setup() carries the activity up to resumed.
        settings = Robolectric.buildActivity(ConfigAcitivity_.class, new Intent(app, ConfigAcitivity_.class)).setup();
        return settings.get();
    }

}
