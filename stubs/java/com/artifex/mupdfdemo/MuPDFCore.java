// Stand-in for MuPDF's MuPDFCore (native PDF document): reads the PDF's page tree itself and draws
// each page as a white sheet of the page's MediaBox proportions with the text its content shows.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class MuPDFCore {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern TOKEN = Pattern.compile("\\((?:\\\\.|[^\\\\)])*\\)|\\[|\\]|[^\\s\\[\\]()]+");

    private final Map<String, String> objects = new HashMap<>();
    /** Page object bodies, in page order, and their MediaBoxes [x0 y0 x1 y1]. */
    private final List<String> pages = new ArrayList<>();
    private final List<float[]> boxes = new ArrayList<>();

    public MuPDFCore(Context context, String path) throws Exception {
        // Objects are found by regex over the raw file, so objects inside compressed object
        // streams are not seen, unlike MuPDF, which reads the cross-reference data and object
        // streams.
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            objects.put(m.group(1), m.group(2));
        }
        Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(text);
        String catalog = root.find() ? objects.get(root.group(1)) : null;
        Matcher tree = catalog == null ? null : Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(catalog);
        if (tree != null && tree.find()) {
            walk(tree.group(1), new float[]{0, 0, 612, 792}, 0);
        }
        if (pages.isEmpty()) {
            throw new Exception("Cannot open document: " + path);
        }
    }

    /** Adds the pages under node, which inherit box unless they give their own. */
    private void walk(String ref, float[] box, int depth) {
        String node = objects.get(ref);
        if (node == null || depth > 32) {
            return;
        }
        Matcher b = Pattern.compile("/MediaBox\\s*\\[([^\\]]*)\\]").matcher(node);
        if (b.find()) {
            String[] n = b.group(1).trim().split("\\s+");
            box = new float[]{Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3])};
        }
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(node);
        if (node.matches("(?s).*/Type\\s*/Pages\\b.*") && kids.find()) {
            Matcher r = REF.matcher(kids.group(1));
            while (r.find()) {
                walk(r.group(1), box, depth + 1);
            }
        } else {
            pages.add(node);
            boxes.add(box);
        }
    }

    public int countPages() {
        return pages.size();
    }

    /** Renders page index to a bitmap of the given width, keeping the page's aspect ratio. */
    synchronized Bitmap drawPage(int index, int width) {
        float[] box = boxes.get(index);
        float scale = width / Math.max(1f, box[2] - box[0]);
        int height = Math.max(1, Math.round((box[3] - box[1]) * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Only text is drawn, in black and Android's default typeface; images, paths, embedded
        // fonts, colors and page rotation, all of which MuPDF renders, are ignored.
        Matcher contents = Pattern.compile("/Contents\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)").matcher(pages.get(index));
        if (contents.find()) {
            Matcher r = REF.matcher(contents.group(1));
            while (r.find()) {
                drawText(canvas, paint, stream(objects.get(r.group(1))), box, scale, height);
            }
        }
        return bitmap;
    }

    /** The (inflated when FlateDecode) data of a stream object, "" when none. */
    private static String stream(String object) {
        if (object == null || !object.contains("stream")) {
            return "";
        }
        int start = object.indexOf("stream") + 6;
        if (object.startsWith("\r", start)) {
            start++;
        }
        if (object.startsWith("\n", start)) {
            start++;
        }
        int end = object.lastIndexOf("endstream");
        String data = object.substring(start, end < start ? object.length() : end);
        // Only FlateDecode is inflated; other filters are returned undecoded, though MuPDF decodes
        // them.
        if (!object.substring(0, start).contains("/FlateDecode")) {
            return data;
        }
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }

    /** Draws the strings shown by Tj, TJ, ' and " at the text position of Td, TD, Tm and T*. */
    private static void drawText(Canvas canvas, Paint paint, String content, float[] box, float scale, int height) {
        List<String> operands = new ArrayList<>();
        float lineX = 0, lineY = 0, leading = 0, size = 12;
        Matcher t = TOKEN.matcher(content);
        while (t.find()) {
            String token = t.group();
            if (token.startsWith("(") || token.equals("[") || token.equals("]") || token.matches("[-+.\\d]+|/.*")) {
                operands.add(token);
                continue;
            }
            int n = operands.size();
            if (token.equals("BT")) {
                lineX = 0;
                lineY = 0;
            } else if (token.equals("Tf") && n >= 1) {
                size = Float.parseFloat(operands.get(n - 1));
            } else if (token.equals("TL") && n >= 1) {
                leading = Float.parseFloat(operands.get(n - 1));
            } else if ((token.equals("Td") || token.equals("TD")) && n >= 2) {
                lineX += Float.parseFloat(operands.get(n - 2));
                lineY += Float.parseFloat(operands.get(n - 1));
                if (token.equals("TD")) {
                    leading = -Float.parseFloat(operands.get(n - 1));
                }
            } else if (token.equals("Tm") && n >= 6) {
                // Only the translation of the matrix is used, and cm transforms are never applied,
                // so scaled or rotated text is misplaced compared with MuPDF.
                lineX = Float.parseFloat(operands.get(n - 2));
                lineY = Float.parseFloat(operands.get(n - 1));
            } else if (token.equals("T*") || token.equals("'") || token.equals("\"")) {
                lineY -= leading;
            }
            if (token.equals("Tj") || token.equals("TJ") || token.equals("'") || token.equals("\"")) {
                StringBuilder shown = new StringBuilder();
                for (String o : operands) {
                    if (o.startsWith("(")) {
                        // Each escape is reduced to the escaped character, so octal codes and
                        // escapes such as \n are not decoded as MuPDF decodes them, and hex
                        // strings are skipped.
                        shown.append(o.substring(1, o.length() - 1).replaceAll("\\\\(.)", "$1"));
                    }
                }
                paint.setTextSize(size * scale);
                canvas.drawText(shown.toString(), (lineX - box[0]) * scale, height - (lineY - box[1]) * scale, paint);
            }
            operands.clear();
        }
    }
}
