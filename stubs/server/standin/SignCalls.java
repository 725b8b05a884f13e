package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's calls for sign-in (plugin/app.do?action=signingIn, type day|ranges|workInfo|submit|month)
 * and asset inventory (BPMServlet AssetsCheck, action 1-4).
 *
 * Data files:
 * <ul>
 * <li>im-sign.json: {ranges:[{lat, lon, range}], workInfo:[{id, name}],
 * records:[{uid, day "yyyyMMdd", signingTime, addrName, lat, lon, workInfo: id}]}</li>
 * <li>im-assets.json: {tasks:[{TaskId, FNo, FTitle, FUser, FDate, FInvState, FInvdept, FInvunit, FInvuser,
 * FWareHouse, FInvdate, details:[{DetailId, Fno, FUser, FMateria, FSpecModel, FUnitPrcieTax, FUnit,
 * FTaxAmount, FWareHouse, FState, FDept, FPlace, FResult "1"|"2"|"3"}]}], ledger:{FNO: {field: value}}}</li>
 * </ul>
 * Sign-in records and the check tasks are read once, at the first call that needs them, then kept in
 * memory with what the app sends: a submit adds a record of today, an upload sets the results of the
 * task's details. The text parts of a submit are added to what getRequests reports for it.
 */
final class SignCalls {
    private SignCalls() {
    }

    private static final Object LOCK = new Object();
    private static final Map<StandInServer, JSONObject> SIGN = new java.util.WeakHashMap<>();
    private static final Map<StandInServer, JSONArray> TASKS = new java.util.WeakHashMap<>();

    static void register(StandInServer server) {
        server.on("plugin/app.do?action=signingIn", true, c -> signingIn(server, c));
        server.on("BPMServlet/AssetsCheck?action=1", true, c -> ledger(server, c));
        server.on("BPMServlet/AssetsCheck?action=2", true, c -> c.json(200, data(taskList(server))));
        server.on("BPMServlet/AssetsCheck?action=3", true, c -> c.json(200, data(taskDetails(server, c))));
        server.on("BPMServlet/AssetsCheck?action=4", true, c -> upload(server, c));
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("message", message);
        return o;
    }

    private static JSONObject data(Object data) {
        JSONObject o = answer(true, null);
        o.put("data", data);
        return o;
    }

    // ---- sign-in

    private static JSONObject sign(StandInServer server) throws IOException {
        JSONObject s = SIGN.get(server);
        if (s == null) {
            s = server.readObject("im-sign.json");
            if (s.getJSONArray("records") == null) {
                s.put("records", new JSONArray());
            }
            SIGN.put(server, s);
        }
        return s;
    }

    private static void signingIn(StandInServer server, Call c) throws IOException {
        String type = c.param("type");
        synchronized (LOCK) {
            JSONObject s = sign(server);
            if ("day".equals(type)) {
                JSONArray days = new JSONArray();
                for (JSONObject r : records(s, c.session.uid, c.param("day"))) {
                    JSONObject d = new JSONObject();
                    d.put("addrName", r.getString("addrName"));
                    d.put("signingTime", r.getString("signingTime"));
                    d.put("lat", r.getDoubleValue("lat"));
                    d.put("lon", r.getDoubleValue("lon"));
                    JSONObject work = new JSONObject();
                    work.put("name", workName(s, r.getString("workInfo")));
                    d.put("workInfo", work);
                    days.add(d);
                }
                JSONObject o = new JSONObject();
                o.put("days", days);
                c.json(200, data(o));
            } else if ("ranges".equals(type)) {
                c.json(200, data(list(s, "ranges")));
            } else if ("workInfo".equals(type)) {
                c.json(200, data(list(s, "workInfo")));
            } else if ("month".equals(type)) {
                String month = String.valueOf(c.param("month"));
                Calendar cal = Calendar.getInstance();
                JSONArray days = new JSONArray();
                try {
                    cal.setTime(new SimpleDateFormat("yyyyMM").parse(month));
                } catch (java.text.ParseException e) {
                    c.json(200, answer(false, "Bad month " + month));
                    return;
                }
                for (int d = 1; d <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                    String day = String.format("%02d", d);
                    JSONObject o = new JSONObject();
                    o.put("day", day);
                    o.put("is", String.valueOf(!records(s, c.session.uid, month + day).isEmpty()));
                    days.add(o);
                }
                JSONObject o = new JSONObject();
                o.put("days", days);
                c.json(200, data(o));
            } else if ("submit".equals(type)) {
                submit(server, s, c);
            } else {
                c.json(200, answer(false, "Unknown type " + type));
            }
        }
    }

    private static void submit(StandInServer server, JSONObject s, Call c) throws IOException {
        Map<String, byte[]> parts = c.multipart();
        Map<String, String> text = new LinkedHashMap<>();
        int photos = 0;
        for (Map.Entry<String, byte[]> p : parts.entrySet()) {
            if (p.getKey().startsWith("baseImg")) {
                photos += p.getValue().length > 0 ? 1 : 0;
            } else if (!"push".equals(p.getKey())) {
                text.put(p.getKey(), new String(p.getValue(), StandardCharsets.UTF_8));
            }
        }
        text.put("photos", String.valueOf(photos));
        server.recordParts("plugin/app.do?action=signingIn", text);
        String addr = text.get("addrName");
        if (addr == null || addr.isEmpty()) {
            c.json(200, answer(false, "No place"));
            return;
        }
        Date now = new Date();
        JSONObject r = new JSONObject();
        r.put("uid", c.session.uid);
        r.put("day", new SimpleDateFormat("yyyyMMdd").format(now));
        r.put("signingTime", new SimpleDateFormat("HH:mm").format(now));
        r.put("addrName", addr);
        r.put("lat", Double.parseDouble(text.get("lat")));
        r.put("lon", Double.parseDouble(text.get("lon")));
        r.put("workInfo", String.valueOf((long) Double.parseDouble(text.get("workInfo"))));
        s.getJSONArray("records").add(r);
        c.json(200, answer(true, "签到成功 " + r.getString("signingTime")));
    }

    private static java.util.List<JSONObject> records(JSONObject s, String uid, String day) {
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray records = s.getJSONArray("records");
        for (int i = 0; i < records.size(); i++) {
            JSONObject r = records.getJSONObject(i);
            if (uid.equals(r.getString("uid")) && String.valueOf(day).equals(r.getString("day"))) {
                found.add(r);
            }
        }
        return found;
    }

    private static String workName(JSONObject s, String id) {
        JSONArray work = list(s, "workInfo");
        for (int i = 0; i < work.size(); i++) {
            if (work.getJSONObject(i).getString("id").equals(id)) {
                return work.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private static JSONArray list(JSONObject s, String name) {
        JSONArray a = s.getJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    // ---- asset inventory

    private static JSONArray tasks(StandInServer server) throws IOException {
        JSONArray t = TASKS.get(server);
        if (t == null) {
            t = server.readObject("im-assets.json").getJSONArray("tasks");
            t = t == null ? new JSONArray() : t;
            TASKS.put(server, t);
        }
        return t;
    }

    private static JSONObject task(StandInServer server, String id) throws IOException {
        JSONArray tasks = tasks(server);
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.getJSONObject(i).getString("TaskId").equals(id)) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    /** Action 2: the task headers, without their details. */
    private static JSONArray taskList(StandInServer server) throws IOException {
        synchronized (LOCK) {
            JSONArray list = new JSONArray();
            JSONArray tasks = tasks(server);
            for (int i = 0; i < tasks.size(); i++) {
                JSONObject t = (JSONObject) tasks.getJSONObject(i).clone();
                t.remove("details");
                list.add(t);
            }
            return list;
        }
    }

    /** Action 3: the details of the tasks named in taskIds ("id1;id2"), with their counts. */
    private static JSONArray taskDetails(StandInServer server, Call c) throws IOException {
        synchronized (LOCK) {
            JSONArray data = new JSONArray();
            for (String id : String.valueOf(c.param("taskIds")).split(";")) {
                JSONObject t = task(server, id.trim());
                if (t == null) {
                    continue;
                }
                JSONArray details = t.getJSONArray("details");
                int unchecked = 0;
                for (int i = 0; i < details.size(); i++) {
                    unchecked += "3".equals(details.getJSONObject(i).getString("FResult")) ? 1 : 0;
                }
                JSONObject o = new JSONObject();
                o.put("taskId", t.getString("TaskId"));
                o.put("checkedCount", String.valueOf(details.size() - unchecked));
                o.put("uncheckedCount", String.valueOf(unchecked));
                o.put("details", details);
                data.add(o);
            }
            return data;
        }
    }

    /** Action 4: data = {tasks:[{taskId, existids, unexistids}]} sets the results 1 and 2. */
    private static void upload(StandInServer server, Call c) throws IOException {
        synchronized (LOCK) {
            JSONArray sent = JSONObject.parseObject(c.param("data")).getJSONArray("tasks");
            for (int i = 0; i < sent.size(); i++) {
                JSONObject s = sent.getJSONObject(i);
                JSONObject t = task(server, s.getString("taskId"));
                if (t == null) {
                    c.json(200, answer(false, "No task " + s.getString("taskId")));
                    return;
                }
                JSONArray details = t.getJSONArray("details");
                for (int j = 0; j < details.size(); j++) {
                    JSONObject d = details.getJSONObject(j);
                    if (s.getJSONArray("existids").contains(d.getString("DetailId"))) {
                        d.put("FResult", "1");
                    } else if (s.getJSONArray("unexistids").contains(d.getString("DetailId"))) {
                        d.put("FResult", "2");
                    }
                }
            }
            c.json(200, answer(true, null));
        }
    }

    /** Action 1: the ledger of the asset fno. */
    private static void ledger(StandInServer server, Call c) throws IOException {
        JSONObject ledger = server.readObject("im-assets.json").getJSONObject("ledger");
        JSONObject asset = ledger == null ? null : ledger.getJSONObject(String.valueOf(c.param("fno")));
        c.json(200, asset == null ? answer(false, "No asset " + c.param("fno")) : data(asset));
    }
}
