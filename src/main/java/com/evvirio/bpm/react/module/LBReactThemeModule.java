/*
 * Implements the React Native module "LBRCTTheme", which writes theme settings into persisted
 * config objects and keeps no state of its own. changeTheme maps a theme name to a stored theme
 * index and switches the custom navigation bar off. updateThemeWithStyles stores each valid
 * navigation bar color and switches the custom bar on. Each call builds fresh config wrappers from
 * the application context.
 */
package com.evvirio.bpm.react.module;

import android.graphics.Color;

import com.evvirio.bpm.common.DataConfig;
import com.evvirio.bpm.common.widget.LBNavigatorTitleConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import javax.annotation.Nullable;

public class LBReactThemeModule extends ReactContextBaseJavaModule {
    public LBReactThemeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LBRCTTheme";
    }

    /**
     * Adds no constants beyond the superclass default.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }

    @ReactMethod
    public void changeTheme(String theme) {
        LBNavigatorTitleConfig config = new LBNavigatorTitleConfig(getReactApplicationContext());
        DataConfig dataConfig = new DataConfig(getReactApplicationContext());
        // "default" stores 0 and "blue" stores 1; any other name changes nothing. Both turn the
        // custom bar off, while colors stored earlier are left in place.
        if ("default".equals(theme)) {
            config.customNavBar().put(false);
            dataConfig.theme().put(0);
        } else if ("blue".equals(theme)) {
            config.customNavBar().put(false);
            dataConfig.theme().put(1);
        }
    }

    @ReactMethod
    public void updateThemeWithStyles(ReadableMap json) {
        if (json != null) {
            LBNavigatorTitleConfig config = new LBNavigatorTitleConfig(getReactApplicationContext());
            if (json.hasKey("navBarBarTintColor")) {
                int color = getColor(json.getString("navBarBarTintColor"));
                // 0 marks an unusable value, so the key is skipped. A color that really parses to
                // 0, such as "00000000" (fully transparent black), is skipped as well.
                if (color != 0) {
                    config.customNavBar().put(true);
                    config.navBarColor().put(color);
                }
            }
            if (json.hasKey("navBarTintColor")) {
                int color = getColor(json.getString("navBarTintColor"));
                if (color != 0) {
                    config.customNavBar().put(true);
                    config.navBarTintColor().put(color);
                }
            }
            if (json.hasKey("navBarFontColor")) {
                int color = getColor(json.getString("navBarFontColor"));
                if (color != 0) {
                    config.customNavBar().put(true);
                    config.navBarFontColor().put(color);
                }
            }
        }
    }

    /**
     * Expects hex without a leading '#': "FF0000" becomes "#FF0000" and parses to 0xFFFF0000.
     * Null, '#'-prefixed or unparsable values return 0, and the parse exception is swallowed.
     */
    private int getColor(String value) {
        try {
            if (value != null) {
                if (!value.startsWith("#")) {
                    return Color.parseColor("#" + value);
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }
}
