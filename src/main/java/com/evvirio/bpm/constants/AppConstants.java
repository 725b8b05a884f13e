/*
 * Fixes the application name and version as compile-time string constants.
 */
package com.evvirio.bpm.constants;

public class AppConstants {

    public static final String APK_NAME="LiveBOS";

    public static final String VERSION="1.0.0";
}
