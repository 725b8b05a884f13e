package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's calls for the main screen: nav, badges, schemes, work settings, organisation, user photo, portal lists.
 *
 * Data files: main-nav.json {NAVID: [portlet or nav item]}; main-work.json {NAVID: [{id, describe, cols,
 * items: [{id, icon, module, describe, object, selected, loadCount?}]}]}; main-counts.json {OBJECT: count};
 * main-schemes.json {schemes: [{id, name, nav: [nav item]}], selectedScheme}; main-org.json {orgs: [{id, name,
 * parent?}], people: [{id, userid, name, org, picture, info: [{name, value, vcardKey, isRender, isRenderDesc,
 * desc, isDial?, isNote?, isEMail?}]}]}; main-portlets.json {OBJECT: {title?, displayCol?, rows: [{id: "ID=n",
 * field: value...}]}}: the lists of the portal's to-do, list and news portlets (news rows {id, title, time,
 * pictures}; a news row's page is its news-board.json record). Registered after the other parts, as UIProcessor
 * passes on the tables it does not hold and the news records.
 */
final class MainCalls {
    /** Work grids saved by saveWork, by nav id. */
    private final Map<String, JSONArray> savedWork = new ConcurrentHashMap<>();
    /** Scheme chosen by loadScheme, by uid. */
    private final Map<String, String> chosenScheme = new ConcurrentHashMap<>();

    private MainCalls() {
    }

    static void register(StandInServer server) {
        new MainCalls().on(server);
    }

    private void on(StandInServer server) {
        server.on("plugin/app.do?action=loadNav", true, c -> {
            JSONObject o = data(loadNav(server, c.param("navID")));
            // The work tab's reader (NavServer.initNavWork) also reads these two.
            o.put("logon", false);
            o.put("token", "");
            c.json(200, o);
        });
        server.on("plugin/app.do?action=loadCount", true, c -> {
            JSONObject counts = server.readObject("main-counts.json");
            c.json(200, data(counts.getIntValue(String.valueOf(c.param("Table")))));
        });
        server.on("plugin/app.do?action=loadSchemes", true, c -> {
            JSONObject file = server.readObject("main-schemes.json");
            JSONArray schemes = new JSONArray();
            for (Object o : array(file.getJSONArray("schemes"))) {
                JSONObject s = (JSONObject) o;
                JSONObject item = new JSONObject();
                item.put("id", s.getString("id"));
                item.put("name", s.getString("name"));
                schemes.add(item);
            }
            JSONObject d = new JSONObject();
            d.put("schemes", schemes);
            String chosen = chosenScheme.get(c.session.uid);
            d.put("selectedScheme", chosen != null ? chosen : file.getString("selectedScheme"));
            c.json(200, data(d));
        });
        server.on("plugin/app.do?action=loadScheme", true, c -> {
            String id = c.param("schemeID");
            for (Object o : array(server.readObject("main-schemes.json").getJSONArray("schemes"))) {
                JSONObject s = (JSONObject) o;
                if (s.getString("id").equals(id)) {
                    chosenScheme.put(c.session.uid, id);
                    JSONObject d = new JSONObject();
                    d.put("nav", s.getJSONArray("nav"));
                    d.put("selectedScheme", id);
                    c.json(200, data(d));
                    return;
                }
            }
            c.json(200, failure("No scheme " + id));
        });
        server.on("plugin/app.do?action=loadWorkManage", true, c -> c.json(200, data(work(server, c.param("navID")))));
        server.on("plugin/app.do?action=saveWork", true, c -> {
            byte[] selected = c.multipart().get("selected");
            if (selected == null) {
                c.json(200, failure("selected missing"));
                return;
            }
            savedWork.put(c.param("navID"), JSON.parseArray(new String(selected, StandardCharsets.UTF_8)));
            c.json(200, data(null));
        });
        server.on("plugin/app.do?action=loadOrg", true, c -> c.json(200, data(loadOrg(server, c.param("orgID")))));
        server.on("plugin/app.do?action=searchOrg", true, c -> {
            JSONObject org = server.readObject("main-org.json");
            String key = String.valueOf(c.param("key"));
            JSONArray children = new JSONArray();
            for (Object o : array(org.getJSONArray("people"))) {
                JSONObject p = (JSONObject) o;
                if (!key.isEmpty() && p.getString("name").contains(key)) {
                    JSONObject child = person(p);
                    JSONObject unit = find(org.getJSONArray("orgs"), p.getString("org"));
                    child.put("subName", unit == null ? "" : unit.getString("name"));
                    children.add(child);
                }
            }
            JSONObject d = new JSONObject();
            d.put("children", children);
            c.json(200, data(d));
        });
        server.on("plugin/app.do?action=loadUserInfo", true, c -> {
            JSONObject p = find(server.readObject("main-org.json").getJSONArray("people"), c.param("ID"));
            c.json(200, p == null ? failure("No person " + c.param("ID")) : data(array(p.getJSONArray("info"))));
        });
        server.on("plugins/app/userPhoto", true, c -> {
            Map<String, byte[]> parts = c.multipart();
            byte[] photo = parts.get("photo");
            if (photo == null || photo.length == 0 || !"update".equals(text(parts.get("action")))) {
                c.json(200, failure("photo missing"));
                return;
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            // Kept where the Picture call serves photos from.
            java.io.File file = server.dataFile("photos/" + code + ".png");
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), photo);
            JSONObject o = data(null);
            o.put("photoCode", code);
            c.json(200, o);
        });
        server.on("plugin/app.do?action=loadNewsByCategory", true, c -> {
            JSONArray rows = array(portlet(server, c.param("object")).getJSONArray("rows"));
            int count = c.param("pageCount") == null ? rows.size() : Integer.parseInt(c.param("pageCount"));
            c.json(200, data(new JSONArray(rows.subList(0, Math.min(count, rows.size())))));
        });
        final StandInServer.Handler other = server.handlerOf("UIProcessor");
        server.on("UIProcessor", true, c -> {
            JSONObject table = portlet(server, c.param("Table"));
            if (table.isEmpty() || "UIMODE.NEWSBOARD.RECORD".equals(c.param("UIMode"))) {
                if (other == null) {
                    c.notFound();
                } else {
                    other.handle(c);
                }
            } else if ("Detail".equals(c.param("View"))) {
                c.json(200, portletDetail(table, c.param("Table"), c.param("ID")));
            } else {
                c.json(200, portletList(table, c.param("Table"), c.param("pageRow"), c.param("pageNo")));
            }
        });
    }

    /** A portlet's table of main-portlets.json, empty when it has none. */
    private static JSONObject portlet(StandInServer server, String object) throws IOException {
        JSONObject table = object == null ? null : server.readObject("main-portlets.json").getJSONObject(object);
        return table == null ? new JSONObject() : table;
    }

    /** One page of a portlet's rows: pageRow rows (the portal), or page pageNo of 20 (an object list). */
    private static JSONObject portletList(JSONObject table, String name, String pageRow, String pageNo) {
        JSONArray rows = array(table.getJSONArray("rows"));
        int size = pageRow != null ? Integer.parseInt(pageRow) : 20;
        int page = pageNo == null || pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo);
        int from = Math.min((page - 1) * size, rows.size());
        JSONObject o = data(new JSONArray(rows.subList(from, Math.min(from + size, rows.size()))));
        o.put("objectName", name);
        o.put("title", table.getString("title"));
        o.put("token", "");
        o.put("url", "/UIProcessor?Table=" + name);
        JSONObject model = new JSONObject();
        model.put("displayCol", table.getString("displayCol"));
        o.put("model", model);
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("hasMore", from + size < rows.size());
        pageInfo.put("count", rows.size());
        pageInfo.put("pageSize", size);
        pageInfo.put("pageNo", page);
        o.put("pageInfo", pageInfo);
        return o;
    }

    /** A row's detail: a read-only form of its fields. */
    private static JSONObject portletDetail(JSONObject table, String name, String id) {
        JSONObject row = find(table.getJSONArray("rows"), "ID=" + id);
        if (row == null) {
            return failure("No record " + id);
        }
        String title = row.getString(table.getString("displayCol") == null ? "Subject" : table.getString("displayCol"));
        String url = "/UIProcessor?Table=" + name + "&View=Detail&ID=" + id;
        JSONArray elements = new JSONArray();
        for (Map.Entry<String, Object> field : row.entrySet()) {
            if (!"id".equals(field.getKey())) {
                JSONObject el = new JSONObject();
                el.put("type", "LBTextElement");
                el.put("key", field.getKey());
                el.put("title", field.getKey());
                el.put("value", String.valueOf(field.getValue()));
                el.put("readOnly", true);
                elements.add(el);
            }
        }
        JSONObject section = new JSONObject();
        section.put("title", table.getString("title"));
        section.put("elements", elements);
        JSONArray sections = new JSONArray();
        sections.add(section);
        JSONObject form = new JSONObject();
        form.put("title", title);
        form.put("actionUrl", url);
        form.put("sections", sections);
        JSONObject o = data(null);
        o.put("objectName", name);
        o.put("title", title);
        o.put("url", url);
        o.put("taskDescribe", row.getString("StepName"));
        o.put("form", form);
        return o;
    }

    /** A nav's data: main-nav.json, else its work grid with only the selected items. */
    private JSONArray loadNav(StandInServer server, String navId) throws IOException {
        JSONObject nav = server.readObject("main-nav.json");
        if (nav.containsKey(navId)) {
            return nav.getJSONArray(navId);
        }
        JSONArray groups = new JSONArray();
        for (Object o : work(server, navId)) {
            JSONObject group = (JSONObject) JSON.toJSON(o);
            JSONObject shown = new JSONObject(group);
            JSONArray items = new JSONArray();
            for (Object i : array(group.getJSONArray("items"))) {
                if (((JSONObject) i).getBooleanValue("selected")) {
                    items.add(i);
                }
            }
            shown.put("items", items);
            groups.add(shown);
        }
        return groups;
    }

    private JSONArray work(StandInServer server, String navId) throws IOException {
        JSONArray saved = savedWork.get(String.valueOf(navId));
        return saved != null ? saved : array(server.readObject("main-work.json").getJSONArray(navId));
    }

    /** One level of the organisation tree: its units and people, the unit and the path above it. */
    private static JSONObject loadOrg(StandInServer server, String orgId) throws IOException {
        JSONObject org = server.readObject("main-org.json");
        JSONArray orgs = array(org.getJSONArray("orgs"));
        JSONObject self = null;
        for (Object o : orgs) {
            JSONObject u = (JSONObject) o;
            if (orgId == null ? u.getString("parent") == null : orgId.equals(u.getString("id"))) {
                self = u;
                break;
            }
        }
        JSONObject d = new JSONObject();
        JSONArray children = new JSONArray();
        JSONArray parents = new JSONArray();
        if (self != null) {
            for (Object o : orgs) {
                JSONObject u = (JSONObject) o;
                if (self.getString("id").equals(u.getString("parent"))) {
                    JSONObject child = new JSONObject();
                    child.put("isOrg", true);
                    child.put("id", u.getString("id"));
                    child.put("name", u.getString("name"));
                    children.add(child);
                }
            }
            for (Object o : array(org.getJSONArray("people"))) {
                JSONObject p = (JSONObject) o;
                if (self.getString("id").equals(p.getString("org"))) {
                    children.add(person(p));
                }
            }
            for (JSONObject up = find(orgs, self.getString("parent")); up != null; up = find(orgs, up.getString("parent"))) {
                JSONObject entry = new JSONObject();
                entry.put("isEmpty", false);
                entry.put("id", up.getString("id"));
                entry.put("name", up.getString("name"));
                parents.add(0, entry);
            }
            JSONObject s = new JSONObject();
            s.put("name", self.getString("name"));
            d.put("self", s);
        }
        d.put("children", children);
        d.put("parent", parents);
        return d;
    }

    private static JSONObject person(JSONObject p) {
        JSONObject child = new JSONObject();
        child.put("isOrg", false);
        child.put("id", p.getString("id"));
        child.put("name", p.getString("name"));
        child.put("picture", p.getString("picture"));
        child.put("userid", p.getString("userid"));
        return child;
    }

    private static JSONObject find(JSONArray list, String id) {
        for (Object o : array(list)) {
            JSONObject item = (JSONObject) o;
            if (id != null && id.equals(item.getString("id"))) {
                return item;
            }
        }
        return null;
    }

    private static JSONArray array(JSONArray a) {
        return a == null ? new JSONArray() : a;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static JSONObject data(Object data) {
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("message", "");
        o.put("data", data);
        return o;
    }

    private static JSONObject failure(String message) {
        JSONObject o = new JSONObject();
        o.put("success", false);
        o.put("message", message);
        return o;
    }
}
