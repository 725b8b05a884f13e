package com.evvirio.bpm.common.utils;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.DataShare_;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES text codec. Chat file names are decoded with the IM key saved at login (DataShare desKey,
 * default "apexsoft"); the login password copy is encoded with a key given by the caller.
 */
public class DES {

    // The tree fixes no mode: DES/ECB/PKCS5Padding over UTF-8, key = first 8 bytes of the key
    // text, hex text because the encoded file name is used as a URL query value.
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encodes text under key and returns hex.
     */
    public String Encode(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(UTF_8))));
            return Utils.toHex(cipher.doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes hex text with the saved IM key.
     */
    public String Decode(String hex) {
        String key = new DataShare_(LiveBosApplication.getApplication()).desKey().get();
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(UTF_8))));
            return new String(cipher.doFinal(Utils.fromHex(hex)), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot decode " + hex, e);
        }
    }
}
