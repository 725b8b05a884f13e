/*
 * Checks whether a file exists, treating a null File as absent instead of throwing.
 */
package com.evvirio.bpm.custom.rxtools;

import java.io.File;

/**
 * File helpers.
 */
public class RxFileUtils {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
