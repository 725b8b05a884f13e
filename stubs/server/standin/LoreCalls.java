package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stand-in's document library calls that FeedCalls lacks: shares, the recycle bin, delete,
 * share, a document's view (content, attachments, comments) and its comments. They work on the
 * library FeedCalls keeps (lore-files.json), whose other parts are read here:
 * <ul>
 * <li>files[]: content? (HTML), attachments?: [{id, name}], deleted?, deletedBy?, deletedTime?</li>
 * <li>shares: [{id, fileId, sharer (uid), participator (uid), permission, shareTime}]</li>
 * <li>comments: [{id, fileId, commentator (uid), comment, commentTime}]</li>
 * </ul>
 * Requests these calls do not serve go on to FeedCalls.
 */
final class LoreCalls {
    private static final int PAGE = 20;
    private static final int COMMENT_PAGE = 10;

    private final StandInServer server;
    private final FeedCalls feed;
    private final StandInServer.Handler query;
    private final StandInServer.Handler operate;

    private LoreCalls(StandInServer server) {
        this.server = server;
        this.feed = FeedCalls.of(server);
        this.query = server.handlerOf("UIProcessor");
        this.operate = server.handlerOf("OperateProcessor");
    }

    static void register(StandInServer server) {
        LoreCalls calls = new LoreCalls(server);
        server.onTable("UIProcessor", "BPM_OnlineDisk", true, calls::query);
        server.onTable("OperateProcessor", "BPM_OnlineDisk", true, calls::operate);
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("message", message);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private JSONArray list(String name) throws IOException {
        JSONArray a = feed.lore().getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            feed.lore().put(name, a);
        }
        return a;
    }

    private String userName(String uid) throws IOException {
        JSONObject user = server.findUser("uid", uid);
        return user == null ? uid : user.getString("userName");
    }

    private static int maxId(JSONArray a) {
        int max = 0;
        for (Object o : a) {
            max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        }
        return max;
    }

    private static int pageNo(Call c, String name) {
        String p = c.param(name);
        return p == null || p.isEmpty() ? 1 : Math.max(1, Integer.parseInt(p));
    }

    /** One page of rows as the library lists read it: {pageNo, pageNum, pageCount, datas}. */
    private static JSONObject page(List<JSONObject> rows, int pageNo) {
        JSONArray datas = new JSONArray();
        for (int i = (pageNo - 1) * PAGE; i < Math.min(rows.size(), pageNo * PAGE); i++) {
            datas.add(rows.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("pageNo", pageNo);
        data.put("pageNum", Math.max(1, (rows.size() + PAGE - 1) / PAGE));
        data.put("pageCount", rows.size());
        data.put("datas", datas);
        return data;
    }

    // ---- lists

    private void query(Call c) throws Exception {
        String event = c.param("EVENT_SOURCE");
        if (!"LOAD_MYSHARE".equals(event) && !"LOAD_SHARETOME".equals(event) && !"LOAD_RECYCLE".equals(event)) {
            query.handle(c);
            return;
        }
        List<JSONObject> rows = new ArrayList<>();
        synchronized (feed) {
            if ("LOAD_RECYCLE".equals(event)) {
                for (Object o : feed.lore().getJSONArray("files")) {
                    JSONObject f = (JSONObject) o;
                    if (f.getBooleanValue("deleted") && c.session.uid.equals(f.getString("deletedBy"))) {
                        JSONObject r = new JSONObject();
                        r.put("id", f.getIntValue("id"));
                        r.put("name", f.getString("name"));
                        r.put("time", f.getString("deletedTime"));
                        r.put("type", f.getIntValue("type"));
                        rows.add(r);
                    }
                }
            } else {
                boolean mine = "LOAD_MYSHARE".equals(event);
                for (Object o : list("shares")) {
                    JSONObject s = (JSONObject) o;
                    JSONObject f = feed.loreFile(s.getIntValue("fileId"));
                    if (f == null || f.getBooleanValue("deleted")
                            || !c.session.uid.equals(s.getString(mine ? "sharer" : "participator"))) {
                        continue;
                    }
                    JSONObject r = new JSONObject();
                    r.put("id", s.getIntValue("id"));
                    r.put("fileId", f.getIntValue("id"));
                    r.put("fileName", f.getString("name"));
                    r.put("type", f.getIntValue("type"));
                    r.put("sharer", s.getIntValue("sharer"));
                    r.put("userName", userName(s.getString("sharer")));
                    r.put("participator", userName(s.getString("participator")));
                    r.put("permission", s.getString("permission"));
                    r.put("shareTime", s.getString("shareTime"));
                    rows.add(r);
                }
            }
        }
        JSONObject body = answer(true, null);
        body.put("data", page(rows, pageNo(c, "PageNo")));
        c.json(200, body);
    }

    // ---- operations

    private void operate(Call c) throws Exception {
        String op = c.param("operate");
        synchronized (feed) {
            if ("OnlineDisk.View".equals(op)) {
                view(c);
            } else if ("OnlineDisk.Comment".equals(op)) {
                comment(c);
            } else if ("OnlineDisk.Delete".equals(op)) {
                delete(c);
            } else if ("OnlineDisk.Reback".equals(op)) {
                JSONObject f = feed.loreFile(Integer.parseInt(c.param("IDS")));
                if (f == null || !f.getBooleanValue("deleted") || !c.session.uid.equals(f.getString("deletedBy"))) {
                    c.json(200, answer(false, "回收站中没有该文件"));
                    return;
                }
                f.remove("deleted");
                f.remove("deletedBy");
                f.remove("deletedTime");
                c.json(200, answer(true, "还原成功"));
            } else if ("OnlineDisk.Share".equals(op)) {
                share(c);
            } else if ("OnlineDisk.CancelShare".equals(op)) {
                JSONArray shares = list("shares");
                for (int i = 0; i < shares.size(); i++) {
                    JSONObject s = shares.getJSONObject(i);
                    if (s.getString("id").equals(c.param("IDS")) && c.session.uid.equals(s.getString("sharer"))) {
                        shares.remove(i);
                        c.json(200, answer(true, "已取消分享"));
                        return;
                    }
                }
                c.json(200, answer(false, "分享不存在"));
            } else {
                operate.handle(c);
            }
        }
    }

    /** A document: its summary, its content (Type=Content), attachments (Atta) or comments (Comment). */
    private void view(Call c) throws IOException {
        JSONObject f = feed.loreFile(Integer.parseInt(c.param("ID")));
        if (f == null || f.getBooleanValue("deleted") || f.getIntValue("type") != 2) {
            c.json(200, answer(false, "文档不存在"));
            return;
        }
        JSONArray attachments = f.getJSONArray("attachments") == null ? new JSONArray() : f.getJSONArray("attachments");
        List<JSONObject> comments = new ArrayList<>();
        for (Object o : list("comments")) {
            if (((JSONObject) o).getIntValue("fileId") == f.getIntValue("id")) {
                comments.add((JSONObject) o);
            }
        }
        String type = c.param("Type");
        JSONObject body = answer(true, null);
        if ("Content".equals(type)) {
            String html = "<html><body><h1>" + f.getString("name") + "</h1>"
                    + (f.getString("content") == null ? "" : f.getString("content")) + "</body></html>";
            c.bytes(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        } else if ("Atta".equals(type)) {
            // A download token for this session, which the app then sends with its requests.
            String token = "T" + Integer.toHexString(c.session.id.hashCode());
            JSONArray data = new JSONArray();
            for (Object o : attachments) {
                JSONObject a = (JSONObject) o;
                JSONObject r = new JSONObject();
                r.put("id", a.getString("id"));
                r.put("name", a.getString("name"));
                r.put("type", f.getIntValue("type"));
                r.put("downloadUrl", "/UIProcessor?Table=T_SYS_FileDir&Column=FFile&Type=Download&operate=Download"
                        + "&Token=" + token + "&fileid=" + a.getString("id"));
                data.add(r);
            }
            body.put("token", token);
            body.put("data", data);
        } else if ("Comment".equals(type)) {
            int pageNo = pageNo(c, "PageNo");
            JSONArray records = new JSONArray();
            for (int i = (pageNo - 1) * COMMENT_PAGE; i < Math.min(comments.size(), pageNo * COMMENT_PAGE); i++) {
                JSONObject m = comments.get(i);
                JSONObject r = new JSONObject();
                r.put("id", m.getString("id"));
                r.put("commentator", m.getString("commentator"));
                r.put("user", userName(m.getString("commentator")));
                r.put("photo", "BPMServlet?_SERVLET_TOKEN_=Picture&UID=" + m.getString("commentator"));
                r.put("comment", m.getString("comment"));
                r.put("commentTime", m.getString("commentTime"));
                records.add(r);
            }
            JSONObject paging = new JSONObject();
            paging.put("pageNo", pageNo);
            paging.put("pageTotal", Math.max(1, (comments.size() + COMMENT_PAGE - 1) / COMMENT_PAGE));
            paging.put("pageSize", COMMENT_PAGE);
            JSONObject data = new JSONObject();
            data.put("paging", paging);
            data.put("records", records);
            body.put("data", data);
        } else {
            JSONObject data = new JSONObject();
            data.put("id", f.getString("id"));
            data.put("title", f.getString("name"));
            data.put("commentNum", comments.size());
            data.put("fileNum", attachments.size());
            body.put("data", data);
        }
        c.json(200, body);
    }

    /** Adds a comment to a document, or with DeleteCmt=true deletes one of the caller's own. */
    private void comment(Call c) throws IOException {
        JSONObject f = c.param("FileID") == null || c.param("FileID").isEmpty() ? null
                : feed.loreFile(Integer.parseInt(c.param("FileID")));
        if (f == null) {
            c.json(200, answer(false, "文档不存在"));
            return;
        }
        JSONArray comments = list("comments");
        if ("true".equals(c.param("DeleteCmt"))) {
            for (int i = 0; i < comments.size(); i++) {
                JSONObject m = comments.getJSONObject(i);
                if (m.getString("id").equals(c.param("CommentID")) && m.getIntValue("fileId") == f.getIntValue("id")
                        && c.session.uid.equals(m.getString("commentator"))) {
                    comments.remove(i);
                    c.json(200, answer(true, "删除成功"));
                    return;
                }
            }
            c.json(200, answer(false, "只能删除自己的评论"));
            return;
        }
        String text = c.param("Content");
        if (text == null || text.trim().isEmpty()) {
            c.json(200, answer(false, "评论不能为空"));
            return;
        }
        JSONObject m = new JSONObject();
        m.put("id", String.valueOf(maxId(comments) + 1));
        m.put("fileId", f.getIntValue("id"));
        m.put("commentator", c.session.uid);
        m.put("comment", text);
        m.put("commentTime", now());
        comments.add(m);
        c.json(200, answer(true, "评论成功"));
    }

    /** Way=1 moves a file or folder to the caller's recycle bin; Way=2 deletes it from there for good. */
    private void delete(Call c) throws IOException {
        JSONObject f = feed.loreFile(Integer.parseInt(c.param("ID")));
        boolean forGood = "2".equals(c.param("Way"));
        if (f == null || f.getBooleanValue("deleted") != forGood
                || (forGood && !c.session.uid.equals(f.getString("deletedBy")))) {
            c.json(200, answer(false, "文件不存在"));
            return;
        }
        if (forGood) {
            feed.lore().getJSONArray("files").remove(f);
            c.json(200, answer(true, "已彻底删除"));
        } else {
            f.put("deleted", true);
            f.put("deletedBy", c.session.uid);
            f.put("deletedTime", now());
            c.json(200, answer(true, "已移到回收站"));
        }
    }

    /**
     * Sharing asks whom to share with in a form; the form's submit (with Participator, login ids
     * separated by commas) makes one share for each.
     */
    private void share(Call c) throws IOException {
        JSONObject f = feed.loreFile(Integer.parseInt(c.param("IDS")));
        if (f == null || f.getBooleanValue("deleted")) {
            c.json(200, answer(false, "文件不存在"));
            return;
        }
        String to = c.param("Participator");
        if (to == null) {
            JSONObject element = new JSONObject();
            element.put("type", "LBEditElement");
            element.put("key", "Participator");
            element.put("title", "分享给");
            element.put("enabled", true);
            element.put("allowBlank", false);
            element.put("blankText", "请填写分享给谁");
            JSONObject section = new JSONObject();
            section.put("title", f.getString("name"));
            section.put("elements", new JSONArray(java.util.Collections.singletonList(element)));
            JSONObject form = new JSONObject();
            form.put("title", "分享");
            form.put("actionMode", 1);
            form.put("actionUrl", "/OperateProcessor?operate=OnlineDisk.Share&Table=BPM_OnlineDisk&IDS=" + f.getIntValue("id"));
            form.put("sections", new JSONArray(java.util.Collections.singletonList(section)));
            JSONObject body = answer(true, null);
            body.put("form", form);
            c.json(200, body);
            return;
        }
        List<String> uids = new ArrayList<>();
        for (String login : to.split(",")) {
            JSONObject user = server.findUser("userId", login.trim());
            if (user == null) {
                c.json(200, answer(false, "没有用户 " + login.trim()));
                return;
            }
            uids.add(user.getString("uid"));
        }
        JSONArray shares = list("shares");
        int id = 0;
        for (String uid : uids) {
            JSONObject s = new JSONObject();
            id = maxId(shares) + 1;
            s.put("id", id);
            s.put("fileId", f.getIntValue("id"));
            s.put("sharer", c.session.uid);
            s.put("participator", uid);
            s.put("permission", "read");
            s.put("shareTime", now());
            shares.add(s);
        }
        JSONObject body = answer(true, "分享成功");
        body.put("currentId", "ID=" + id);
        c.json(200, body);
    }
}
