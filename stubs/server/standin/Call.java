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
    /** Parts of a multipart/form-data body by name (file uploads and multipart posts). */
    Map<String, byte[]> multipart() throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
