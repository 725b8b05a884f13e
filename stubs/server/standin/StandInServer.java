package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own workflow server (a host we do not have), on 127.0.0.1 only. Every
 * answer is computed from the data folder and the request; what the app sends is kept.
 *
 * Data folder (read again on each request, so a test may change it between calls):
 * <ul>
 * <li>config.json: {appName, logoCode, needValCode, showForgetPassword, pwdSalt, encryptLevel,
 * encryptType, hmacKey, isMultiScheme, theme ("blue|gray|orange|red|green"), corpInfo?
 * {right,name,url}, params? {workflow_ui_todo_list_style}, push {push_enabled, push_provider,
 * appid, api_key, apptag}, latestVersion {code, version, name, message, downloadUrl, operate?}}</li>
 * <li>users.json: [{uid, userId, userName, password (plain), photoCode, refusedDevices?:
 * [deviceId]}]</li>
 * <li>nav.json: {nav: [{id, type, describe, properties:{}, url, icon, modelName?}],
 * selectedScheme, isThirdTM?, imInfo?}</li>
 * <li>mobile-config/Logo.png (logo), photos/PHOTOCODE.png (user photos); any file named by a
 * Picture PATH.</li>
 * </ul>
 * Routing: the key of a request is its path, plus "/" + _SERVLET_TOKEN_ when given, plus
 * "?action=" + action when given (a key without the action is tried next). Calls after login
 * need the JSESSIONID of a logged-in session, else HTTP 403 with {"logon":...}. The port given
 * is held by SlashFront, which passes requests to the JDK server on a free loopback port.
 */
public final class StandInServer {

    /** One server session; uid is null until a login. */
    static final class Session {
        final String id;
        volatile String uid;
        volatile String captcha;

        Session(String id) {
            this.id = id;
        }
    }

    interface Handler {
        void handle(Call c) throws Exception;
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    /** A login ticket handed out by regTicket.jsp. */
    private static final class Ticket {
        final String uid;
        final String clientId;
        final String code;

        Ticket(String uid, String clientId, String code) {
            this.uid = uid;
            this.clientId = clientId;
            this.code = code;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dataDir;
    private final HttpServer http;
    private final SlashFront front;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final TicketKeys ticketKeys;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    private final Map<String, String> lastLogins = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> pushTokens = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final List<String> deviceIds = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
    private volatile String lastCaptcha;

    private StandInServer(File dataDir, int port) throws Exception {
        this.dataDir = dataDir.getCanonicalFile();
        this.ticketKeys = new TicketKeys();
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        front = new SlashFront(port, http.getAddress().getPort(), executor);
    }

    public static StandInServer start(File dataDir, int port) throws Exception {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        StandInServer server = new StandInServer(dataDir, port);
        server.http.start();
        server.front.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer DATA_DIR [PORT]");
            System.exit(2);
        }
        StandInServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in server at " + server.getUrl() + " serving " + server.dataDir);
    }

    public int getPort() {
        return front.getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        front.close();
        http.stop(0);
        executor.shutdownNow();
    }

    /** Ends every session, so the app's next call needing a login gets 403 logon. */
    public void expireAllSessions() {
        sessions.clear();
    }

    /** The code of the last captcha drawn by /LoginImg, or null. */
    public String getLastCaptcha() {
        return lastCaptcha;
    }

    /** Push tokens registered by apnRegistry.jsp and not dropped by logout.do. */
    public List<String> getPushTokens() {
        synchronized (pushTokens) {
            return new ArrayList<>(pushTokens.keySet());
        }
    }

    /** Device ids the app sent to device/validate, in order. */
    public List<String> getDeviceIds() {
        synchronized (deviceIds) {
            return new ArrayList<>(deviceIds);
        }
    }

    /** Parameters of each request whose route key or path is call, e.g. "login.do". */
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getRequests(String call) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Object[] r : requests) {
                if (call.equals(r[0]) || call.equals(r[1])) {
                    found.add((Map<String, String>) r[2]);
                }
            }
        }
        return found;
    }

    /** The HTTP method of each request whose route key or path is call. */
    public List<String> getMethods(String call) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (Object[] r : requests) {
                if (call.equals(r[0]) || call.equals(r[1])) {
                    found.add((String) r[3]);
                }
            }
        }
        return found;
    }

    // ---- routing

    private void routes() {
        on("", false, this::scanCheck);
        on("BPMServlet/AppService?action=getServerInfo", false, this::getServerInfo);
        on("BPMServlet/AppService?action=getEencryptInfo", false, this::getEncryptInfo);
        on("BPMServlet/AppService?action=changeVersion", false, this::changeVersion);
        on("BPMServlet/Picture", false, this::servletPicture);
        on("Picture", false, this::photo);
        on("LoginImg", false, this::loginImg);
        on("login.do", false, this::login);
        on("loginTicket", false, this::loginTicket);
        on("logout.do", false, this::logout);
        // Open: TicketLoginActivity checks the device before loginTicket, with no session yet.
        on("plugins/app/device/validate", false, this::deviceValidate);
        on("plugins/app/regTicket.jsp", true, this::regTicket);
        on("plugins/app/apnConfigure.jsp", true, this::apnConfigure);
        on("plugins/app/apnRegistry.jsp", true, this::apnRegistry);
        // The calls of the app's other parts, one class each.
        FormCalls.register(this);
        WorkflowCalls.register(this);
        NewsCalls.register(this);
        FeedCalls.register(this);
        ImCalls.register(this);
        MoreCalls.register(this);
        LoreCalls.register(this);
        FormFileCalls.register(this);
        SignCalls.register(this);
        // Last: its UIProcessor passes on the tables it does not hold to the parts above.
        MainCalls.register(this);
    }

    void on(String key, boolean needsLogin, Handler handler) {
        routes.put(key, new Route(needsLogin, handler));
    }

    private void dispatch(HttpExchange exchange) {
        try {
            // SlashFront serves one request per connection; the client must not keep it.
            exchange.getResponseHeaders().set("Connection", "close");
            Call c = new Call(exchange);
            for (String id : c.cookies(Call.SESSION_COOKIE)) {
                if (c.session == null) {
                    c.session = sessions.get(id);
                }
            }
            String key = c.path;
            if (c.param("_SERVLET_TOKEN_") != null) {
                key += "/" + c.param("_SERVLET_TOKEN_");
            }
            Route route = c.param("action") == null ? null : routes.get(key + "?action=" + c.param("action"));
            if (route != null) {
                key += "?action=" + c.param("action");
            } else {
                route = routes.get(key);
            }
            requests.add(new Object[]{key, c.path, new LinkedHashMap<>(c.params), exchange.getRequestMethod()});
            if (route == null) {
                c.notFound();
            } else if (route.needsLogin && (c.session == null || c.session.uid == null)) {
                JSONObject body = answer(false, "Not logged in or session expired");
                body.put("logon", true);
                c.json(403, body);
            } else {
                route.handler.handle(c);
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println(trace);
            try {
                byte[] body = trace.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    // ---- handlers: login and configuration

    /** GET {serverUrl}?uid= from a scanned server QR code: 200 when the uid is a known user. */
    private void scanCheck(Call c) throws IOException {
        if (findUser("uid", c.param("uid")) == null) {
            c.notFound();
        } else {
            c.json(200, answer(true, null));
        }
    }

    private void getServerInfo(Call c) throws IOException {
        JSONObject cfg = config();
        JSONObject o = new JSONObject();
        o.put("logoCode", cfg.getString("logoCode"));
        o.put("serverUrl", c.baseUrl());
        o.put("needValCode", cfg.getBooleanValue("needValCode"));
        o.put("showForgetPassword", cfg.getBooleanValue("showForgetPassword"));
        c.json(200, o);
    }

    private void getEncryptInfo(Call c) throws IOException {
        c.json(200, loginConfig(config()));
    }

    /** Update check: operate is non-zero only when latestVersion is newer than the app's version. */
    private void changeVersion(Call c) throws IOException {
        JSONObject latest = config().getJSONObject("latestVersion");
        if (latest == null) {
            latest = new JSONObject();
        }
        boolean newer = latest.getString("version") != null
                && compareVersions(latest.getString("version"), c.param("version")) > 0;
        JSONObject o = new JSONObject();
        o.put("code", latest.getIntValue("code"));
        o.put("version", newer ? latest.getString("version") : c.param("version"));
        o.put("name", newer ? latest.getString("name") : null);
        o.put("message", latest.getString("message"));
        o.put("descriptoin", latest.getString("message"));
        o.put("downloadUrl", latest.getString("downloadUrl"));
        o.put("operate", newer ? (latest.containsKey("operate") ? latest.getIntValue("operate") : 1) : 0);
        c.json(200, o);
    }

    /** BPMServlet Picture: PATH=file in the data folder, or UserID=user whose photo to send. */
    private void servletPicture(Call c) throws IOException {
        if (c.param("PATH") != null) {
            sendFile(c, c.param("PATH"));
        } else {
            JSONObject user = findUser("userId", c.param("UserID"));
            sendFile(c, user == null ? null : "photos/" + user.getString("photoCode") + ".png");
        }
    }

    /** "/Picture?PHOTOCODE" (AppSession.getPhotoUrl): the whole query is the photo code. */
    private void photo(Call c) throws IOException {
        String code = URLDecoder.decode(c.query, "UTF-8");
        sendFile(c, code.isEmpty() ? null : "photos/" + code + ".png");
    }

    private void loginImg(Call c) throws IOException {
        if (!config().getBooleanValue("needValCode")) {
            c.notFound();
            return;
        }
        Session s = c.session != null ? c.session : newSession(c, null);
        String code = Captcha.newCode();
        s.captcha = code;
        lastCaptcha = code;
        c.bytes(200, "image/png", Captcha.png(code));
    }

    private void login(Call c) throws IOException {
        JSONObject cfg = config();
        String userId = c.param("userId");
        if (cfg.getBooleanValue("needValCode")) {
            String code = c.session == null ? null : c.session.captcha;
            if (c.session != null) {
                c.session.captcha = null;
            }
            if (code == null || !code.equalsIgnoreCase(String.valueOf(c.param("valCode")))) {
                c.json(200, loginFailure(cfg, "Wrong verification code"));
                return;
            }
        }
        JSONObject user = findUser("userId", userId);
        String plain = user == null ? null : String.valueOf(user.getString("password"));
        if (user == null || !PasswordCheck.expected(plain, userId, cfg).equals(c.param("pass"))) {
            c.json(200, loginFailure(cfg, "Wrong user name or password"));
            return;
        }
        c.json(200, loginAnswer(c, cfg, user));
    }

    /** Device check: the logged-in user, else the user named by the uid the app sends. */
    private void deviceValidate(Call c) throws IOException {
        String deviceId = c.param("deviceId");
        deviceIds.add(deviceId);
        String uid = c.session != null && c.session.uid != null ? c.session.uid : c.param("uid");
        JSONObject user = findUser("uid", uid);
        JSONArray refused = user == null ? null : user.getJSONArray("refusedDevices");
        if (user == null) {
            c.json(200, answer(false, "Unknown user"));
        } else if (refused != null && refused.contains(deviceId)) {
            c.json(200, answer(false, "This device may not log in: " + deviceId));
        } else {
            c.json(200, answer(true, null));
        }
    }

    private void regTicket(Call c) throws IOException {
        String clientId = c.param("clientID");
        if (clientId == null || clientId.isEmpty()) {
            c.json(200, answer(false, "clientID missing"));
            return;
        }
        String id = randomHex(16);
        Ticket t = new Ticket(c.session.uid, clientId, randomHex(8));
        tickets.put(id, t);
        JSONObject ticket = new JSONObject();
        ticket.put("ticket", id);
        ticket.put("ticketCode", t.code);
        ticket.put("certificate", ticketKeys.certificateBase64());
        JSONObject o = answer(true, null);
        o.put("ticket", ticket);
        c.json(200, o);
    }

    /** Ticket login: verifycode must hold SHA-1(ticket + ticketCode + clientID + window). */
    private void loginTicket(Call c) throws IOException {
        String id = c.param("ticket");
        Ticket t = id == null ? null : tickets.get(id);
        JSONObject user = t == null ? null : findUser("uid", t.uid);
        if (user == null || !ticketKeys.verify(c.param("verifycode"), id + t.code + t.clientId)) {
            c.json(200, answer(false, "Login ticket refused"));
            return;
        }
        c.json(200, loginAnswer(c, config(), user));
    }

    private void logout(Call c) throws IOException {
        if (c.session != null) {
            sessions.remove(c.session.id);
            c.clearSessionCookie();
        }
        if (c.param("deviceToken") != null) {
            pushTokens.remove(c.param("deviceToken"));
        }
        c.json(200, answer(true, null));
    }

    // ---- handlers: push

    private void apnConfigure(Call c) throws IOException {
        JSONObject push = config().getJSONObject("push");
        if (push == null) {
            push = new JSONObject();
        }
        JSONObject pushConfig = new JSONObject();
        pushConfig.put("appid", push.getString("appid"));
        pushConfig.put("api_key", push.getString("api_key"));
        pushConfig.put("apptag", push.getString("apptag"));
        JSONObject o = new JSONObject();
        o.put("push_enabled", push.getBooleanValue("push_enabled"));
        o.put("push_provider", push.getString("push_provider"));
        o.put("push_config", pushConfig);
        c.json(200, o);
    }

    private void apnRegistry(Call c) throws IOException {
        String token = c.param("deviceToken");
        if (token == null || token.isEmpty()) {
            c.json(200, answer(false, "deviceToken missing"));
            return;
        }
        JSONObject record = new JSONObject(new LinkedHashMap<String, Object>(c.params));
        record.put("uid", c.session.uid);
        pushTokens.put(token, record);
        c.json(200, answer(true, null));
    }

    // ---- answers

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        if (message != null) {
            o.put("message", message);
        }
        return o;
    }

    /** The login settings as getEencryptInfo and a refused login.do carry them. */
    private static JSONObject loginConfig(JSONObject cfg) {
        JSONObject o = new JSONObject();
        o.put("appName", cfg.getString("appName"));
        o.put("pwdSalt", cfg.getString("pwdSalt"));
        o.put("encryptLevel", String.valueOf(cfg.getIntValue("encryptLevel")));
        o.put("encryptType", cfg.getIntValue("encryptType"));
        o.put("hmacKey", cfg.getString("hmacKey"));
        o.put("needValCode", cfg.getBooleanValue("needValCode"));
        o.put("isMultiScheme", cfg.getBooleanValue("isMultiScheme"));
        return o;
    }

    private static JSONObject loginFailure(JSONObject cfg, String message) {
        JSONObject o = loginConfig(cfg);
        o.putAll(answer(false, message));
        return o;
    }

    /** Starts a logged-in session for user and builds the answer of login.do and loginTicket. */
    private JSONObject loginAnswer(Call c, JSONObject cfg, JSONObject user) throws IOException {
        if (c.session != null) {
            sessions.remove(c.session.id);
        }
        String uid = user.getString("uid");
        newSession(c, uid);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String previous = lastLogins.put(uid, now);
        JSONObject nav = readObject("nav.json");
        JSONObject o = answer(true, null);
        o.put("uid", uid);
        o.put("userId", user.getString("userId"));
        o.put("userName", user.getString("userName"));
        o.put("photoCode", user.getString("photoCode"));
        o.put("lastLogin", previous != null ? previous : now);
        o.put("appName", cfg.getString("appName"));
        if (cfg.getString("theme") != null) {
            o.put("theme", cfg.getString("theme"));
        }
        if (cfg.containsKey("corpInfo")) {
            o.put("corpInfo", cfg.getJSONObject("corpInfo"));
        }
        if (cfg.containsKey("params")) {
            o.put("params", cfg.getJSONObject("params"));
        }
        // The IM settings (isThirdTM, imInfo {t, i, p, n, s, u, pwd, f}) come from nav.json.
        o.put("isThirdTM", nav.getBooleanValue("isThirdTM"));
        if (nav.containsKey("imInfo")) {
            o.put("imInfo", nav.getJSONObject("imInfo"));
        }
        o.put("nav", nav.containsKey("nav") ? nav.getJSONArray("nav") : new JSONArray());
        o.put("selectedScheme", nav.getString("selectedScheme"));
        return o;
    }

    // ---- sessions and data

    private Session newSession(Call c, String uid) {
        Session s = new Session(randomHex(16));
        s.uid = uid;
        sessions.put(s.id, s);
        c.session = s;
        c.setSessionCookie(s.id);
        return s;
    }

    private JSONObject config() throws IOException {
        return readObject("config.json");
    }

    JSONObject findUser(String field, String value) throws IOException {
        if (value == null) {
            return null;
        }
        File file = new File(dataDir, "users.json");
        if (!file.isFile()) {
            return null;
        }
        JSONArray users = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (value.equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    JSONObject readObject(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return new JSONObject();
        }
        return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Sends a file of the data folder (a relative path; none outside the folder), else 404. */
    void sendFile(Call c, String relative) throws IOException {
        File file = relative == null ? null : new File(dataDir, relative.replaceFirst("^/+", "")).getCanonicalFile();
        if (file == null || !file.isFile() || !file.getPath().startsWith(dataDir.getPath() + File.separator)) {
            c.notFound();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        c.bytes(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return PasswordCheck.hex(b);
    }

    /** Compares dotted versions part by part as numbers, e.g. "1.10" > "1.9". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0;
            int y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- shared paths (UIProcessor, OperateProcessor) served by several parts

    /**
     * Routes key to handler only for requests whose param has the given value; other requests go
     * to the route the key had before, so parts can share a path whatever their order.
     */
    void onParam(String key, String param, String value, boolean needsLogin, Handler handler) {
        final Route before = routes.get(key);
        final Route mine = new Route(needsLogin, handler);
        routes.put(key, new Route(false, c -> {
            Route r = value.equals(c.param(param)) ? mine : before;
            if (r == null) {
                c.notFound();
            } else if (r.needsLogin && (c.session == null || c.session.uid == null)) {
                JSONObject body = answer(false, "Not logged in or session expired");
                body.put("logon", true);
                c.json(403, body);
            } else {
                r.handler.handle(c);
            }
        }));
    }

    /** Serves path for one Table only, as onParam does. */
    void onTable(String path, String table, boolean needsLogin, Handler handler) {
        onParam(path, "Table", table, needsLogin, handler);
    }

    /** The handler now on a route key, or null; lets a later part pass on what it does not serve. */
    Handler handlerOf(String key) {
        Route route = routes.get(key);
        return route == null ? null : route.handler;
    }

    /** A JSON array file of the data folder, empty when missing. */
    JSONArray readArray(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return new JSONArray();
        }
        return JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A file of the data folder. */
    File dataFile(String name) {
        return new File(dataDir, name);
    }

    /** Adds parts of a multipart call (SignCalls) to what getRequests reports for the newest request on key. */
    @SuppressWarnings("unchecked")
    void recordParts(String key, Map<String, String> parts) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (key.equals(requests.get(i)[0])) {
                    ((Map<String, String>) requests.get(i)[2]).putAll(parts);
                    return;
                }
            }
        }
    }
}
