/*
 * Small static file helpers; isFileExists asks the file system whether the given file is there.
 */
package com.evvirio.bpm.im.utils;

import java.io.File;

/**
 * File helpers of the chat screens.
 */
public class FileSaveUtil {

    public static boolean isFileExists(File file) {
        return file.exists();
    }
}
