package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * Stand-in server: the /LoginImg captcha. Draws the digits as seven-segment bars with java.awt
 * (no fonts needed, works headless) and returns PNG bytes.
 */
final class Captcha {

    // Segments a,b,c,d,e,f,g lit for each digit.
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    private Captcha() {
    }

    static String newCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static byte[] png(String code) throws IOException {
        int w = 20, h = 30, pad = 6;
        BufferedImage image = new BufferedImage(pad + code.length() * (w + pad), h + 2 * pad, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(200, 200, 220));
        for (int i = 0; i < 4; i++) {
            g.drawLine(RANDOM.nextInt(image.getWidth()), 0, RANDOM.nextInt(image.getWidth()), image.getHeight());
        }
        g.setColor(new Color(30, 60, 140));
        for (int i = 0; i < code.length(); i++) {
            drawDigit(g, code.charAt(i) - '0', pad + i * (w + pad), pad, w, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void drawDigit(Graphics2D g, int digit, int x, int y, int w, int h) {
        int t = 3, half = h / 2;
        String lit = SEGMENTS[digit];
        if (lit.indexOf('a') >= 0) g.fillRect(x, y, w, t);
        if (lit.indexOf('b') >= 0) g.fillRect(x + w - t, y, t, half);
        if (lit.indexOf('c') >= 0) g.fillRect(x + w - t, y + half, t, half);
        if (lit.indexOf('d') >= 0) g.fillRect(x, y + h - t, w, t);
        if (lit.indexOf('e') >= 0) g.fillRect(x, y + half, t, half);
        if (lit.indexOf('f') >= 0) g.fillRect(x, y, t, half);
        if (lit.indexOf('g') >= 0) g.fillRect(x, y + half - t / 2, w, t);
    }
}
