package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in server: the "pass" value the app's LoginServer.encryptPassword sends for a plain
 * password under the server's encryptType / encryptLevel / pwdSalt / hmacKey, computed here so
 * login.do can compare. Digests as in the app's Utils (MD5, HmacMD5, lowercase hex; empty HMAC
 * key = one zero byte) and CryptoUtil (AES/ECB/PKCS5Padding, key = salt bytes cut or zero-padded
 * to 16, Base64 without line breaks).
 */
final class PasswordCheck {

    private PasswordCheck() {
    }

    static String expected(String plain, String userId, JSONObject config) {
        int type = config.getIntValue("encryptType");
        int level = config.getIntValue("encryptLevel");
        String salt = config.getString("pwdSalt");
        String hmacKey = config.getString("hmacKey");
        boolean admin = "admin".equals(userId);
        if (type > 0) {
            if (type == 2) {
                String md5 = md5(plain);
                // The app leaves the MD5 when AES fails (no salt).
                return salt == null ? md5 : "{aes}" + aes(md5, salt);
            } else if (type == 1 && !isEmpty(hmacKey)) {
                return hmac(salt, hmac(hmacKey, plain));
            } else if (!isEmpty(salt)) {
                return hmac(salt, md5(plain));
            } else {
                return admin ? plain : md5(plain);
            }
        }
        if (level >= 1 && level <= 3 && (!admin || !isEmpty(salt))) {
            return hmac(salt, md5(plain));
        }
        return plain;
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmac(String key, String data) {
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length == 0) {
            keyBytes = new byte[1];
        }
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(keyBytes, "HmacMD5"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String aes(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
