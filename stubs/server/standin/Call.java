package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server: one request to the stand-in of the app's server, with its parameters (query and
 * urlencoded form body together), its session and helpers to answer it.
 */
final class Call {

    static final String SESSION_COOKIE = "JSESSIONID";

    final HttpExchange exchange;
    /** Request path without leading "/", repeated "/" collapsed (the app sends "S" + "/x"). */
    final String path;
    /** Raw query text, "" when none. */
    final String query;
    final Map<String, String> params = new LinkedHashMap<>();
    /** Session named by the JSESSIONID cookie, or null. */
    StandInServer.Session session;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String raw = exchange.getRequestURI().getRawPath();
        this.path = raw.replaceAll("/+", "/").replaceFirst("^/", "");
        String q = exchange.getRequestURI().getRawQuery();
        this.query = q == null ? "" : q;
        parseForm(query);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
    }

    String param(String name) {
        return params.get(name);
    }

    /** All values of the named cookie in the Cookie header, first one first. */
    java.util.List<String> cookies(String name) {
        java.util.List<String> values = new java.util.ArrayList<>();
        java.util.List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return values;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    values.add(part.substring(eq + 1).trim());
                }
            }
        }
        return values;
    }

    /** The address the request came to, e.g. "http://127.0.0.1:8080/". */
    String baseUrl() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    void setSessionCookie(String id) {
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
    }

    void clearSessionCookie() {
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Max-Age=0; Path=/");
    }

    void json(int status, Object body) throws IOException {
        bytes(status, "application/json;charset=UTF-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    void bytes(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    void notFound() throws IOException {
        bytes(404, "text/plain;charset=UTF-8", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8));
    }

    private void parseForm(String text) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Fields of a multipart/form-data body (read once); a file part gives its file name and its
     * size as "NAME.size". Empty when the body is not multipart.
     */
    Map<String, String> multipart() throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || !type.startsWith("multipart/")) {
            return fields;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String value = part.substring(end + 4).replaceFirst("\r\n$", "");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                fields.put(name.group(1), file.group(1));
                fields.put(name.group(1) + ".size", String.valueOf(value.length()));
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
