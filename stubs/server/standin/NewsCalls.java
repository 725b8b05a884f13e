package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's calls for news, notifications and messages.
 *
 * Data folder:
 * <ul>
 * <li>news-board.json: {TABLE: [{ID, Title, UID, PubTime, Comments, Stick, Body}]}, the news
 * boards by table.</li>
 * </ul>
 */
final class NewsCalls {
    private static final int PAGE_SIZE = 10;

    /** Comments posted on the news board, by news ID. */
    private final Map<String, List<String>> boardComments = new ConcurrentHashMap<>();
    private final StandInServer server;

    private NewsCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        NewsCalls calls = new NewsCalls(server);
        server.onParam("UIProcessor", "UIMode", "UIMODE.NEWSBOARD.TOUCH.VIEW", true, calls::boardList);
        server.on("plugin/app.do?action=loadNewsBody", true, calls::boardPage);
        server.on("plugin/app.do?action=addComment", true, calls::boardComment);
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

    /** The news page: body, comments and the comment action the page hands to the app. */
    private void boardPage(Call c) throws Exception {
        JSONObject row = find(board(c.param("object")), "ID", c.param("ID"));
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
