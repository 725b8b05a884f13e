package com.evvirio.bpm.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 类型转换工具.
 */
public class F {

    /**
     * Splits on the literal separator (not a regular expression), e.g. "1.2.3" on "." gives
     * {"1","2","3"}. A null string gives an empty array.
     */
    public static String[] splitString(String str, String sep) {
        if (str == null) {
            return new String[0];
        }
        return str.split(Pattern.quote(sep));
    }

    /**
     * Whole number from text, or 0 when it is empty or not a number.
     */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Long from text, or 0 when it is empty or not a number.
     */
    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * True only for "true", ignoring case.
     */
    public static boolean toBoolean(String str) {
        return str != null && Boolean.parseBoolean(str.trim());
    }

    /**
     * URL-encodes text as UTF-8 for a query value.
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Size in bytes converted to the unit "b", "k", "m" or "g" (1024 based), e.g.
     * getFileSize(3145728, "m") is 3.0.
     */
    public static double getFileSize(long size, String unit) {
        String u = unit == null ? "b" : unit.toLowerCase();
        if (u.startsWith("k")) {
            return size / 1024.0;
        } else if (u.startsWith("m")) {
            return size / (1024.0 * 1024.0);
        } else if (u.startsWith("g")) {
            return size / (1024.0 * 1024.0 * 1024.0);
        }
        return size;
    }
}
