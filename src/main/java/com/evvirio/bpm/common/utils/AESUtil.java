/*
 * Encrypts and decrypts short strings with one AES key built from the UTF-8 bytes of
 * SERVER_SHARED_KEY, and carries cipher text as hex through Utils.toHex and Utils.fromHex. Each
 * call makes a new Cipher, so no cipher state is shared between threads. Every failure is logged
 * and turned into null, so callers must check the result.
 */
package com.evvirio.bpm.common.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text codec for values shared with the server: the IM password "p" in the login reply and
 * the signature "info" of workflow operators.
 */
public class AESUtil {

    /**
     * The server's shared AES key is not in this source. This 16-byte placeholder must be
     * replaced with the key the server uses.
     */
    public static final String SERVER_SHARED_KEY = "CHANGE_ME_16BYTE";

    // The tree fixes no mode: AES/ECB/PKCS5Padding over UTF-8, with hex text because
    // WorkFlowServer puts the result into a URL query without encoding it.
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns the hex cipher text, or null if encryption fails.
     */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // PKCS5 padding always adds 1 to 16 bytes up to a whole 16-byte block, and hex doubles
            // the length. A 5-byte text becomes 16 bytes and 32 hex characters; a 16-byte text
            // becomes 32 bytes and 64 characters.
            return Utils.toHex(cipher.doFinal(text.getBytes(UTF_8)));
        } catch (Exception e) {
            LogUtils.e("AES encrypt failed", e);
            return null;
        }
    }

    /**
     * Returns the plain text of hex cipher text, or null if it cannot be decrypted.
     */
    public static String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            // Cipher text that is not a whole number of 16-byte blocks, or that was made with
            // another key, normally fails in doFinal and gives null.
            return new String(cipher.doFinal(Utils.fromHex(hex)), UTF_8);
        } catch (Exception e) {
            LogUtils.e("AES decrypt failed", e);
            return null;
        }
    }

    private static SecretKeySpec key() {
        // AES needs a 16, 24 or 32-byte key. A key string of any other UTF-8 length makes init
        // throw, and both public methods turn that into null.
        return new SecretKeySpec(SERVER_SHARED_KEY.getBytes(UTF_8), "AES");
    }
}
