package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for contacts and chat (friends, groups, XMPP login data), sign-in and asset inventory.
 *
 * Data files:
 * <ul>
 * <li>main-org.json (the organisation; MainCalls serves loadOrg, searchOrg and loadUserInfo)</li>
 * <li>im-friends.json: {newGroup: group name of added friends, links:[{uid, friend, groupName}]}</li>
 * <li>im-groups.json: {groups:[{id, name, creator, members:[uid]}]}</li>
 * </ul>
 * It also stands in for the chat's file server (imInfo f): fileupload?action=upload&password=X
 * keeps the multipart part "file" under X, filedownload?password=X&action=download sends it back.
 * Friend links and groups are read once, at the first call that needs them, then kept in memory
 * with what the app changes. Names of friends and members come from users.json.
 */
final class ImCalls {
    private ImCalls() {
    }

    private static final Object LOCK = new Object();
    private static final Map<StandInServer, JSONArray> LINKS = new java.util.WeakHashMap<>();
    private static final Map<StandInServer, JSONArray> GROUPS = new java.util.WeakHashMap<>();
    private static final Map<StandInServer, Map<String, byte[]>> FILES = new java.util.WeakHashMap<>();

    static void register(StandInServer server) {
        // Friend and group calls name the call in actionType; action is the IM type.
        on(server, "plugin/app.do?action=loadXMPP", ImCalls::imAction);
        on(server, "plugin/app.do?action=loadRong", ImCalls::imAction);
        // The file server knows no BPM session.
        server.on("fileupload?action=upload", false, c -> {
            byte[] file = c.multipart().get("file");
            if (c.param("password") == null || file == null) {
                c.json(400, answer(false, "password and file wanted"));
                return;
            }
            files(server).put(c.param("password"), file);
            c.json(200, answer(true, null));
        });
        server.on("filedownload?action=download", false, c -> {
            byte[] file = files(server).get(String.valueOf(c.param("password")));
            if (file == null) {
                c.notFound();
            } else {
                c.bytes(200, "application/octet-stream", file);
            }
        });
    }

    private interface ServerHandler {
        void handle(StandInServer server, Call c) throws Exception;
    }

    private static void on(final StandInServer server, String key, final ServerHandler h) {
        server.on(key, true, c -> h.handle(server, c));
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("message", message);
        return o;
    }

    // ---- organisation tree







    private static JSONObject orgEntry(JSONObject o) {
        JSONObject e = new JSONObject();
        e.put("id", o.getString("id"));
        e.put("isOrg", true);
        e.put("name", o.getString("name"));
        return e;
    }

    private static JSONObject personEntry(JSONObject p) {
        JSONObject e = new JSONObject();
        e.put("id", p.getString("id"));
        e.put("isOrg", false);
        e.put("name", p.getString("name"));
        e.put("picture", p.getString("picture"));
        e.put("subName", p.getString("subName"));
        e.put("userid", p.getString("userid"));
        return e;
    }

    // ---- friends and groups

    private static void imAction(StandInServer server, Call c) throws IOException {
        String type = c.param("actionType");
        String uid = c.session.uid;
        synchronized (LOCK) {
            JSONArray links = links(server);
            JSONArray groups = groups(server);
            if ("loadFriend".equals(type)) {
                Map<String, JSONArray> byGroup = new LinkedHashMap<>();
                for (int i = 0; i < links.size(); i++) {
                    JSONObject l = links.getJSONObject(i);
                    JSONObject user = server.findUser("uid", l.getString("friend"));
                    if (uid.equals(l.getString("uid")) && user != null) {
                        JSONObject u = new JSONObject();
                        u.put("name", user.getString("userName"));
                        u.put("uid", user.getString("uid"));
                        u.put("userID", user.getString("userId"));
                        if (!byGroup.containsKey(l.getString("groupName"))) {
                            byGroup.put(l.getString("groupName"), new JSONArray());
                        }
                        byGroup.get(l.getString("groupName")).add(u);
                    }
                }
                JSONArray data = new JSONArray();
                for (Map.Entry<String, JSONArray> e : byGroup.entrySet()) {
                    JSONObject g = new JSONObject();
                    g.put("groupName", e.getKey());
                    g.put("users", e.getValue());
                    data.add(g);
                }
                JSONObject o = answer(true, null);
                o.put("data", data);
                c.json(200, o);
            } else if ("isFriend".equals(type)) {
                JSONObject o = answer(true, null);
                JSONObject data = new JSONObject();
                data.put("isFriend", link(links, uid, c.param("UID")) >= 0);
                o.put("data", data);
                c.json(200, o);
            } else if ("addFriend".equals(type)) {
                if (server.findUser("uid", c.param("UID")) == null) {
                    c.json(200, answer(false, "No such user"));
                } else if (link(links, uid, c.param("UID")) >= 0) {
                    c.json(200, answer(false, "Already a friend"));
                } else {
                    JSONObject l = new JSONObject();
                    l.put("uid", uid);
                    l.put("friend", c.param("UID"));
                    l.put("groupName", server.readObject("im-friends.json").getString("newGroup"));
                    links.add(l);
                    c.json(200, answer(true, null));
                }
            } else if ("deleteFriend".equals(type)) {
                int at = link(links, uid, c.param("UID"));
                if (at >= 0) {
                    links.remove(at);
                }
                c.json(200, answer(at >= 0, at >= 0 ? null : "Not a friend"));
            } else if ("loadGroup".equals(type)) {
                JSONArray data = new JSONArray();
                for (int i = 0; i < groups.size(); i++) {
                    JSONObject g = groups.getJSONObject(i);
                    if (g.getJSONArray("members").contains(uid)) {
                        JSONObject e = new JSONObject();
                        e.put("id", g.getLongValue("id"));
                        e.put("name", g.getString("name"));
                        e.put("count", String.valueOf(g.getJSONArray("members").size()));
                        e.put("isSelf", uid.equals(g.getString("creator")));
                        data.add(e);
                    }
                }
                JSONObject o = answer(true, null);
                o.put("data", data);
                c.json(200, o);
            } else if ("createGroup".equals(type)) {
                long id = 1;
                for (int i = 0; i < groups.size(); i++) {
                    id = Math.max(id, groups.getJSONObject(i).getLongValue("id") + 1);
                }
                JSONObject g = new JSONObject();
                g.put("id", id);
                g.put("name", c.param("groupName"));
                g.put("creator", uid);
                JSONArray members = new JSONArray();
                members.add(uid);
                addUids(members, c.param("uids"));
                g.put("members", members);
                groups.add(g);
                c.json(200, answer(true, null));
            } else if ("joinGroup".equals(type)) {
                JSONObject g = find(groups, "id", c.param("groupID"));
                if (g == null) {
                    c.json(200, answer(false, "No such group"));
                } else {
                    addUids(g.getJSONArray("members"), c.param("uids"));
                    c.json(200, answer(true, null));
                }
            } else if ("quitGroup".equals(type)) {
                JSONObject g = find(groups, "id", c.param("groupID"));
                if (g == null) {
                    c.json(200, answer(false, "No such group"));
                } else {
                    for (String u : split(c.param("uids"))) {
                        g.getJSONArray("members").remove(u);
                    }
                    c.json(200, answer(true, null));
                }
            } else if ("dismissGroup".equals(type)) {
                JSONObject g = find(groups, "id", c.param("groupID"));
                if (g == null || !uid.equals(g.getString("creator"))) {
                    c.json(200, answer(false, "Only the creator may dismiss the group"));
                } else {
                    groups.remove(g);
                    c.json(200, answer(true, null));
                }
            } else if ("loadMembers".equals(type)) {
                JSONObject g = find(groups, "id", c.param("groupID"));
                JSONArray data = new JSONArray();
                JSONArray members = g == null ? new JSONArray() : g.getJSONArray("members");
                for (int i = 0; i < members.size(); i++) {
                    JSONObject user = server.findUser("uid", members.getString(i));
                    if (user != null) {
                        JSONObject e = new JSONObject();
                        e.put("id", user.getString("uid"));
                        e.put("userid", user.getString("userId"));
                        e.put("name", user.getString("userName"));
                        e.put("self", user.getString("uid").equals(g.getString("creator")));
                        data.add(e);
                    }
                }
                JSONObject o = answer(g != null, g != null ? null : "No such group");
                o.put("data", data);
                c.json(200, o);
            } else {
                c.notFound();
            }
        }
    }

    private static Map<String, byte[]> files(StandInServer server) {
        synchronized (LOCK) {
            Map<String, byte[]> files = FILES.get(server);
            if (files == null) {
                files = new java.util.concurrent.ConcurrentHashMap<>();
                FILES.put(server, files);
            }
            return files;
        }
    }

    private static JSONArray links(StandInServer server) throws IOException {
        JSONArray links = LINKS.get(server);
        if (links == null) {
            links = array(server.readObject("im-friends.json"), "links");
            LINKS.put(server, links);
        }
        return links;
    }

    private static JSONArray groups(StandInServer server) throws IOException {
        JSONArray groups = GROUPS.get(server);
        if (groups == null) {
            JSONObject o = server.readObject("im-groups.json");
            groups = array(o, "groups");
            GROUPS.put(server, groups);
        }
        return groups;
    }

    private static int link(JSONArray links, String uid, String friend) {
        for (int i = 0; i < links.size(); i++) {
            JSONObject l = links.getJSONObject(i);
            if (uid.equals(l.getString("uid")) && same(friend, l.getString("friend"))) {
                return i;
            }
        }
        return -1;
    }

    private static void addUids(JSONArray members, String uids) {
        for (String u : split(uids)) {
            if (!members.contains(u)) {
                members.add(u);
            }
        }
    }

    private static List<String> split(String uids) {
        List<String> list = new ArrayList<>();
        if (uids != null) {
            for (String u : uids.split(";")) {
                if (!u.trim().isEmpty()) {
                    list.add(u.trim());
                }
            }
        }
        return list;
    }

    // ---- helpers

    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    static JSONObject find(JSONArray a, String key, String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        boolean emptyA = a == null || a.isEmpty();
        boolean emptyB = b == null || b.isEmpty();
        return emptyA ? emptyB : a.equals(b);
    }
}
