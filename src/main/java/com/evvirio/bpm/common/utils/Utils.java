package com.evvirio.bpm.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与编码工具: MD5, HMAC 和 Base64.
 */
public class Utils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    // The tree fixes no HMAC algorithm; HmacMD5 with lowercase hex output is used, to match
    // the MD5 step that comes before it in LoginServer.encryptPassword.
    private static final String HMAC_ALGORITHM = "HmacMD5";

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String getMd5String(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC of data under key (both UTF-8), as lowercase hex.
     */
    public static String encryptHMAC(String key, String data) {
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(UTF_8);
        if (keyBytes.length == 0) {
            // HMAC pads the key with zeros, so one zero byte gives the same result as the empty
            // key, which SecretKeySpec does not accept.
            keyBytes = new byte[1];
        }
        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(keyBytes, HMAC_ALGORITHM));
            return toHex(mac.doFinal(data.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 of the UTF-8 bytes, on one line.
     */
    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + len);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int hi = Character.digit(hex.charAt(i), 16);
            int lo = Character.digit(hex.charAt(i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i / 2] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
