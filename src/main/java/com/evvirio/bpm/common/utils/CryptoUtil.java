package com.evvirio.bpm.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the login password (encryptType 2), keyed by the server's pwdSalt.
 */
public class CryptoUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encrypts content with AES under key and returns Base64 text (LoginServer sends it as
     * "{aes}" + result).
     */
    public static String encryptAES(String content, String key) throws GeneralSecurityException {
        // The tree fixes no details: AES/ECB/PKCS5Padding, key = UTF-8 bytes of the salt cut or
        // zero-padded to 16 bytes, output Base64 without line breaks.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        byte[] encrypted = cipher.doFinal(content.getBytes(UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
