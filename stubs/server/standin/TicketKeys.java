package standin;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;

/**
 * Stand-in server: the RSA key pair made at start for login tickets. regTicket.jsp hands out its
 * self-signed X.509 certificate; loginTicket decrypts the app's verifycode with the private key
 * and checks it against the hex SHA-1 of ticket + ticketCode + deviceId + 30-minute window, as
 * LoginTicketDao.getLiveBOSVerifyText builds it.
 */
final class TicketKeys {

    static final long WINDOW_MS = 1800000L;

    private final KeyPair keyPair;
    private final byte[] certificate;

    TicketKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=StandIn Ticket");
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, keyPair.getPublic());
        certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()))
                .getEncoded();
    }

    /** Base64 of the DER certificate in 76-character lines ending with \r\n, which the app strips. */
    String certificateBase64() {
        return Base64.getMimeEncoder().encodeToString(certificate);
    }

    /** True when verifyCode decrypts to the digest of text for the current or the previous window. */
    boolean verify(String verifyCode, String text) {
        if (verifyCode == null) {
            return false;
        }
        String digest;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            digest = new String(rsa.doFinal(Base64.getMimeDecoder().decode(verifyCode)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return false;
        }
        long window = System.currentTimeMillis() / WINDOW_MS;
        return digest.equals(sha1(text + window)) || digest.equals(sha1(text + (window - 1)));
    }

    static String sha1(String text) {
        try {
            return PasswordCheck.hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
