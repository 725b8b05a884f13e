package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's calls for news, notifications and messages.
 *
 * Data folder:
 * <ul>
 * <li>news-board.json: {TABLE: [{ID, Title, UID, PubTime, Comments, Stick, Body}]}, the news
 * boards by table.</li>
 * <li>news-portal.json: {tabs: [{id, name, url}], news: [{id, tab, model, title, newsid, type,
 * comm, click, like, tag, publishDate, publishUser, digest, previewImage, imageRecords:
 * [{image, content}], atta: [{fileid, name, id}], isComment, isAnonymousComment, body, comments?:
 * [{id, uid, userName, photo, date, comment}]}]}, the BPM_News portal; likes and comments sent by
 * the app are kept. A search needs the token the tab list hands out.</li>
 * <li>notify-list.json: [{notificationID, to (uid), type, describe, msgType, title, content,
 * sendUID, sendUser, sendTime, operate}], the notifications; reads sent by the app (also as
 * notifyUpdate, which marks one done with) are kept, and a fetch hands out only those not yet read.</li>
 * <li>notify-messages.json: [{notiid, sessionid, participants: [uid], content, senderid, time}],
 * messages (留言) already sent; new sessions and replies sent by the app are kept.</li>
 * </ul>
 */
final class NewsCalls {
    private static final int PAGE_SIZE = 10;

    /** Comments posted on the news board, by news ID. */
    private final Map<String, List<String>> boardComments = new ConcurrentHashMap<>();
    /** Portal comments by news record id, and who liked each record. */
    private final Map<String, List<JSONObject>> portalComments = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    private final AtomicInteger commentIds = new AtomicInteger(100);
    /** Notification ids read, by uid ("type:" + type for a whole type). */
    private final Map<String, Set<String>> reads = new ConcurrentHashMap<>();
    /** Messages sent through the app, after those of notify-messages.json. */
    private final List<JSONObject> sentMessages = java.util.Collections.synchronizedList(new ArrayList<JSONObject>());
    private final AtomicInteger messageIds = new AtomicInteger(1000);
    private final StandInServer server;

    private NewsCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        NewsCalls calls = new NewsCalls(server);
        server.onParam("UIProcessor", "UIMode", "UIMODE.NEWSBOARD.TOUCH.VIEW", true, calls::boardList);
        server.on("plugin/app.do?action=loadNewsBody", true, calls::boardPage);
        server.onParam("UIProcessor", "UIMode", "UIMODE.NEWSBOARD.RECORD", true, calls::boardPage);
        server.on("plugin/app.do?action=addComment", true, calls::boardComment);
        server.onParam("UIProcessor", "Table", "BPM_News", true, calls::portal);
        server.on("BPMServlet/Notification", true, calls::notifications);
        server.on("Notification.do?action=read", true, calls::readNotification);
        server.on("plugin/app.do?action=message", true, calls::notifyUpdate);
        server.on("plugins/MessageOperate.do?action=list", true, calls::messageList);
        server.on("plugins/MessageOperate.do?action=reply", true, calls::messageReply);
        server.on("plugins/MessageOperate.do?action=send", true, calls::messageSend);
        server.on("plugins/MessageOperate.do?action=person", true, calls::persons);
        // A notification's operator asks for its table's list with an empty pageNo: the first page.
        final StandInServer.Handler tables = server.handlerOf("UIProcessor");
        server.onParam("UIProcessor", "pageNo", "", true, c -> {
            c.params.put("pageNo", "1");
            tables.handle(c);
        });
    }

    // ---- news board

    private JSONArray board(String table) throws java.io.IOException {
        JSONArray rows = server.readObject("news-board.json").getJSONArray(table);
        return rows == null ? new JSONArray() : rows;
    }

    /** A page of the board's news whose title holds key, with the comment count. */
    private void boardList(Call c) throws Exception {
        String table = c.param("Table");
        String key = c.param("key") == null ? "" : c.param("key");
        int page = Math.max(1, toInt(c.param("pageNo")));
        List<JSONObject> found = new ArrayList<>();
        for (Object o : board(table)) {
            JSONObject row = (JSONObject) o;
            if (row.getString("Title").contains(key)) {
                found.add(row);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            // The record's link part comes first, as the server sends it.
            JSONObject row = new JSONObject(true);
            row.put("id", "ID=" + found.get(i).getString("ID"));
            row.putAll(found.get(i));
            row.remove("Body");
            row.put("Comments", String.valueOf(comments(row.getString("ID")).size()
                    + toInt(row.getString("Comments"))));
            data.add(row);
        }
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("url", "/UIProcessor?Table=" + table);
        o.put("pageInfo", pageInfo(found.size(), page));
        o.put("data", data);
        c.json(200, o);
    }

    /** The news page (of board object, or Table for a record): body, comments and the comment action. */
    private void boardPage(Call c) throws Exception {
        JSONObject row = find(board(c.param("object") != null ? c.param("object") : c.param("Table")), "ID", c.param("ID"));
        if (row == null) {
            c.notFound();
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>").append(row.getString("Title"))
                .append("</h1><div>").append(row.getString("Body")).append("</div><ul>");
        for (String comment : comments(row.getString("ID"))) {
            html.append("<li>").append(comment).append("</li>");
        }
        html.append("</ul><script>WebViewJavascriptBridge.callHandler('enableComment',{enabled:true,actionUrl:"
                + "'/plugin/app.do?action=addComment&ID=").append(row.getString("ID")).append("'});</script>");
        html.append("</body></html>");
        c.bytes(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void boardComment(Call c) throws Exception {
        String text = c.param("CommentText");
        if (!"AddComment".equals(c.param("operate")) || text == null || text.trim().isEmpty()) {
            c.json(200, answer(false, "Empty comment"));
            return;
        }
        comments(c.param("ID")).add(text);
        c.json(200, answer(true, null));
    }

    private List<String> comments(String id) {
        return boardComments.computeIfAbsent(id, k -> new ArrayList<String>());
    }

    // ---- BPM_News portal

    private static final String TOKEN = "portal-token";

    private void portal(Call c) throws Exception {
        JSONObject data = server.readObject("news-portal.json");
        JSONArray news = data.getJSONArray("news") == null ? new JSONArray() : data.getJSONArray("news");
        String source = c.param("EVENT_SOURCE");
        String operate = c.param("operate");
        if ("LOAD_LIST".equals(source)) {
            List<JSONObject> found = new ArrayList<>();
            for (Object o : news) {
                JSONObject row = (JSONObject) o;
                if (c.param("ID") == null || c.param("ID").isEmpty() || c.param("ID").equals(row.getString("tab"))) {
                    found.add(row);
                }
            }
            c.json(200, portalPage(c, found, Math.max(1, toInt(c.param("PageNo"))),
                    c.param("PageSize") == null ? PAGE_SIZE : toInt(c.param("PageSize"))));
        } else if ("SEARCH".equals(source) && !TOKEN.equals(c.param("Token"))) {
            c.json(200, answer(false, "Invalid token"));
        } else if ("SEARCH".equals(source)) {
            List<JSONObject> found = new ArrayList<>();
            String key = c.param("KEY") == null ? "" : c.param("KEY");
            for (Object o : news) {
                JSONObject row = (JSONObject) o;
                if (!key.isEmpty() && row.getString("title").contains(key)) {
                    found.add(row);
                }
            }
            c.json(200, portalPage(c, found, 1, Math.max(found.size(), 1)));
        } else if ("LOAD_DETAIL".equals(source)) {
            JSONObject row = find(news, "newsid", c.param("ID"));
            if (row == null) {
                c.notFound();
                return;
            }
            String html = "<html><body><h1>" + row.getString("title") + "</h1>" + row.getString("body") + "</body></html>";
            c.bytes(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if ("PLUGIN.UIMODE.NEWS.DETAIL".equals(c.param("UIMode"))) {
            JSONObject row = find(news, "id", c.param("ID"));
            if (row == null) {
                c.json(200, answer(false, "No such news"));
                return;
            }
            JSONObject d = new JSONObject();
            d.put("type", row.getIntValue("type"));
            d.put("id", row.getString("newsid"));
            d.put("title", row.getString("title"));
            d.put("like", row.getIntValue("like") + likes(row.getString("id")).size());
            d.put("comm", row.getIntValue("comm") + commentsOf(row).size());
            d.put("existsLike", likes(row.getString("id")).contains(c.session.uid));
            d.put("isAnonymousComment", row.getBooleanValue("isAnonymousComment"));
            d.put("isComment", row.getBooleanValue("isComment"));
            d.put("atta", row.getJSONArray("atta") == null ? new JSONArray() : row.getJSONArray("atta"));
            d.put("imageRecords", row.getJSONArray("imageRecords") == null ? new JSONArray() : row.getJSONArray("imageRecords"));
            JSONObject o = answer(true, null);
            o.put("data", d);
            c.json(200, o);
        } else if ("News.Like".equals(operate)) {
            boolean added = find(news, "id", c.param("ID")) != null && likes(c.param("ID")).add(c.session.uid);
            c.json(200, answer(added, added ? null : "Not liked"));
        } else if ("News.Comment".equals(operate)) {
            portalComment(c, find(news, "id", c.param("ID")));
        } else if (source == null && operate == null && c.param("UIMode") == null) {
            JSONObject o = answer(true, null);
            o.put("token", TOKEN);
            o.put("data", data.getJSONArray("tabs") == null ? new JSONArray() : data.getJSONArray("tabs"));
            c.json(200, o);
        } else {
            c.notFound();
        }
    }

    /** One page of records as LOAD_LIST and SEARCH answer them. */
    private JSONObject portalPage(Call c, List<JSONObject> found, int page, int size) {
        JSONArray records = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject row = (JSONObject) found.get(i).clone();
            row.remove("body");
            row.remove("tab");
            row.remove("comments");
            row.put("like", row.getIntValue("like") + likes(row.getString("id")).size());
            row.put("comm", row.getIntValue("comm") + commentsOf(found.get(i)).size());
            if (!row.containsKey("imageRecords")) {
                row.put("imageRecords", new JSONArray());
            }
            records.add(row);
        }
        JSONObject paging = new JSONObject();
        paging.put("pageTotal", (found.size() + size - 1) / size);
        paging.put("total", found.size());
        paging.put("pageNo", page);
        paging.put("pageSize", size);
        JSONObject d = new JSONObject();
        d.put("paging", paging);
        d.put("records", records);
        JSONObject o = answer(true, null);
        o.put("token", TOKEN);
        o.put("data", d);
        return o;
    }

    /** News.Comment: list (10 a page), submit, or delete one's own comment. */
    private void portalComment(Call c, JSONObject row) throws Exception {
        if (row == null) {
            c.json(200, answer(false, "No such news"));
            return;
        }
        String action = c.param("action");
        List<JSONObject> list = commentsOf(row);
        if ("submit".equals(action)) {
            String text = c.param("comment");
            if (text == null || text.trim().isEmpty() || !row.getBooleanValue("isComment")) {
                c.json(200, answer(false, "Comment refused"));
                return;
            }
            boolean anonymous = "true".equals(c.param("isAnonymousComment")) && row.getBooleanValue("isAnonymousComment");
            JSONObject user = server.findUser("uid", c.session.uid);
            JSONObject comment = new JSONObject();
            comment.put("id", String.valueOf(commentIds.incrementAndGet()));
            comment.put("uid", c.session.uid);
            comment.put("userName", anonymous ? "匿名" : user.getString("userName"));
            comment.put("photo", anonymous ? "" : user.getString("photoCode"));
            comment.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            comment.put("comment", text);
            comment.put("anonymous", anonymous);
            list.add(0, comment);
            JSONObject o = answer(true, null);
            o.put("data", comment);
            c.json(200, o);
        } else if ("delete".equals(action)) {
            JSONObject comment = null;
            for (JSONObject each : list) {
                if (each.getString("id").equals(c.param("cid")) && c.session.uid.equals(each.getString("uid"))) {
                    comment = each;
                }
            }
            c.json(200, answer(comment != null && list.remove(comment), comment == null ? "Not your comment" : null));
        } else if ("list".equals(action)) {
            int page = Math.max(1, toInt(c.param("pageNo")));
            JSONArray records = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
                JSONObject each = (JSONObject) list.get(i).clone();
                each.put("isSelf", c.session.uid.equals(each.remove("uid")));
                each.remove("anonymous");
                records.add(each);
            }
            JSONObject paging = new JSONObject();
            paging.put("pageTotal", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            paging.put("total", list.size());
            paging.put("pageNo", page);
            paging.put("pageSize", PAGE_SIZE);
            JSONObject d = new JSONObject();
            d.put("paging", paging);
            d.put("records", records);
            JSONObject o = answer(true, null);
            o.put("data", d);
            c.json(200, o);
        } else {
            c.notFound();
        }
    }

    /** The record's comments: those of its "comments" in the data file, then those kept since. */
    private List<JSONObject> commentsOf(JSONObject row) {
        return portalComments.computeIfAbsent(row.getString("id"), k -> {
            List<JSONObject> list = java.util.Collections.synchronizedList(new ArrayList<JSONObject>());
            JSONArray given = row.getJSONArray("comments");
            for (int i = 0; given != null && i < given.size(); i++) {
                list.add(given.getJSONObject(i));
            }
            return list;
        });
    }

    private Set<String> likes(String id) {
        return likes.computeIfAbsent(id, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
    }

    // ---- notifications

    private JSONArray readArray(String name) throws java.io.IOException {
        java.io.File file = server.dataFile(name);
        if (!file.isFile()) {
            return new JSONArray();
        }
        return com.alibaba.fastjson.JSON.parseArray(new String(java.nio.file.Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8));
    }

    /** The user's notifications not yet read or done with, grouped by type. */
    private void notifications(Call c) throws Exception {
        Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
        Set<String> read = readsOf(c.session.uid);
        for (Object o : readArray("notify-list.json")) {
            JSONObject n = (JSONObject) o;
            if (!c.session.uid.equals(n.getString("to")) || read.contains(n.getString("notificationID"))
                    || read.contains("type:" + n.getString("type"))) {
                continue;
            }
            JSONObject group = groups.get(n.getString("type"));
            if (group == null) {
                group = new JSONObject();
                group.put("type", n.getString("type"));
                group.put("describe", n.getString("describe"));
                group.put("msgType", n.getString("msgType") == null ? "" : n.getString("msgType"));
                group.put("notification", new JSONArray());
                groups.put(n.getString("type"), group);
            }
            JSONObject item = (JSONObject) n.clone();
            item.remove("to");
            item.remove("describe");
            item.remove("msgType");
            group.getJSONArray("notification").add(item);
        }
        JSONObject o = answer(true, null);
        o.put("notifications", new JSONArray(new ArrayList<Object>(groups.values())));
        c.json(200, o);
    }

    private void readNotification(Call c) throws Exception {
        if (c.param("notificationID") != null) {
            readsOf(c.session.uid).add(c.param("notificationID"));
        } else if (c.param("type") != null) {
            readsOf(c.session.uid).add("type:" + c.param("type"));
        } else {
            c.json(200, answer(false, "Nothing to read"));
            return;
        }
        c.json(200, answer(true, null));
    }

    /** notifyUpdate: opType 1 (opened) or 2 (done with) of one notification; both count as read. */
    private void notifyUpdate(Call c) throws Exception {
        if (!"notifyUpdate".equals(c.param("actionType")) || c.param("notiID") == null) {
            c.json(200, answer(false, "Nothing to update"));
            return;
        }
        readsOf(c.session.uid).add(c.param("notiID"));
        c.json(200, answer(true, null));
    }

    private Set<String> readsOf(String uid) {
        return reads.computeIfAbsent(uid, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
    }

    // ---- messages (留言)

    private List<JSONObject> allMessages() throws java.io.IOException {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : readArray("notify-messages.json")) {
            all.add((JSONObject) o);
        }
        synchronized (sentMessages) {
            all.addAll(sentMessages);
        }
        return all;
    }

    /** The messages of the sessions the user takes part in, participants with names and photos. */
    private void messageList(Call c) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject m : allMessages()) {
            JSONArray uids = m.getJSONArray("participants");
            if (!uids.contains(c.session.uid)) {
                continue;
            }
            JSONArray people = new JSONArray();
            for (Object uid : uids) {
                JSONObject user = server.findUser("uid", String.valueOf(uid));
                JSONObject p = new JSONObject();
                p.put("userid", uid);
                p.put("username", user == null ? String.valueOf(uid) : user.getString("userName"));
                p.put("photo", user == null ? "" : user.getString("photoCode"));
                people.add(p);
            }
            JSONObject item = (JSONObject) m.clone();
            item.put("participants", people.toJSONString());
            data.add(item);
        }
        JSONObject o = answer(true, null);
        o.put("data", data);
        c.json(200, o);
    }

    private void messageReply(Call c) throws Exception {
        JSONArray participants = null;
        for (JSONObject m : allMessages()) {
            if (m.getString("sessionid").equals(c.param("sessionid"))) {
                participants = m.getJSONArray("participants");
            }
        }
        if (participants == null || !participants.contains(c.session.uid) || empty(c.param("content"))) {
            c.json(200, answer(false, "Reply refused"));
            return;
        }
        JSONObject m = message(c.param("sessionid"), participants, c.session.uid, c.param("content"));
        sentMessages.add(m);
        JSONObject o = answer(true, null);
        o.put("notiid", m.getString("notiid"));
        c.json(200, o);
    }

    /** A new session with the given participants (uids joined by ",") and the sender. */
    private void messageSend(Call c) throws Exception {
        JSONArray participants = new JSONArray();
        participants.add(c.session.uid);
        for (String uid : (c.param("participants") == null ? "" : c.param("participants")).split(",")) {
            if (!uid.trim().isEmpty() && server.findUser("uid", uid.trim()) == null) {
                c.json(200, answer(false, "Unknown user " + uid));
                return;
            }
            if (!uid.trim().isEmpty() && !participants.contains(uid.trim())) {
                participants.add(uid.trim());
            }
        }
        if (participants.size() < 2 || empty(c.param("content"))) {
            c.json(200, answer(false, "No recipient or no text"));
            return;
        }
        String session = "s" + messageIds.incrementAndGet();
        JSONObject m = message(session, participants, c.session.uid, c.param("content"));
        sentMessages.add(m);
        JSONObject o = answer(true, null);
        o.put("sessionid", session);
        o.put("notiid", m.getString("notiid"));
        c.json(200, o);
    }

    private JSONObject message(String session, JSONArray participants, String sender, String content) {
        JSONObject m = new JSONObject();
        m.put("notiid", String.valueOf(messageIds.incrementAndGet()));
        m.put("sessionid", session);
        m.put("participants", participants);
        m.put("content", content);
        m.put("senderid", sender);
        m.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return m;
    }

    /** A page of the users whose name or user id holds key. */
    private void persons(Call c) throws Exception {
        String key = c.param("key") == null ? "" : c.param("key").toLowerCase();
        int page = Math.max(1, toInt(c.param("pageNo")));
        List<JSONObject> found = new ArrayList<>();
        for (Object o : readArray("users.json")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("userName").toLowerCase().contains(key) || user.getString("userId").toLowerCase().contains(key)) {
                found.add(user);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JSONObject user = found.get(i);
            JSONObject p = new JSONObject();
            p.put("id", toInt(user.getString("uid")));
            p.put("name", user.getString("userName"));
            p.put("userid", user.getString("userId"));
            p.put("orgname", user.getString("orgName"));
            p.put("photo", "/Picture?" + user.getString("photoCode"));
            data.add(p);
        }
        JSONObject o = answer(true, null);
        o.put("data", data);
        o.put("pageInfo", pageInfo(found.size(), page));
        c.json(200, o);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- helpers

    private static JSONObject pageInfo(int count, int page) {
        JSONObject o = new JSONObject();
        o.put("count", count);
        o.put("pageNo", page);
        o.put("pageSize", PAGE_SIZE);
        o.put("hasMore", page * PAGE_SIZE < count);
        return o;
    }

    private static JSONObject find(JSONArray rows, String field, String value) {
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            if (value != null && value.equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        if (message != null) {
            o.put("message", message);
        }
        return o;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
