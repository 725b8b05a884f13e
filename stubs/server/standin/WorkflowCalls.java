package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in's calls for workflow: task lists, start menu, start, show, the task form, operators, steps, graph and actions.
 *
 * Data folder:
 * <ul>
 * <li>workflow-tasks.json: {pageSize?, tasks:[{id, Subject, Initiator, Workflow, StepName, TaskDate, Status, Photo,
 * taskType (todo|initiated|participate|communicate), taskDescribe?, elements:[form elements {type, key, title, value,
 * allowBlank}], steps:[{StepName, ActionName, Caller, StartTime, FinishTime, Summary}], operators:[{name, text,
 * message?, needs? (a field key the server requires), kind? (finish|chooseUser|chooseResult), sign?:bool, title?,
 * results?:[{text,value}], approveModes?, selectedApproveMode?, availableUsers? (chooseUser picks from this tree, else
 * from the paged users)}]}]}; a done step takes the task's TaskDate as its StartTime; an operator named
 * *.type.InCommStart or *.type.ToCommStart starts a communication: invitees are chosen, then kept in the steps.</li>
 * <li>workflow-menu.json: {data:[{id, text, leaf, children, elements?, operators?}]}: the startable workflows; a leaf
 * started becomes a new to-do task of the user with the leaf's elements and operators.</li>
 * <li>workflow-seals.json: {seals:[{id, url, text, pass?}]}: the user's e-seals; a seal with a pass needs it.</li>
 * </ul>
 * A finished task leaves the to-do list and shows under "participate" with its action in its steps.
 */
final class WorkflowCalls {
    private static final String SHOW = "/ShowWorkflow?Table=WORKFLOW_TOTASKS&ID=";
    /** The key AESUtil of the app shares with the server. */
    private static final String SHARED_KEY = "CHANGE_ME_16BYTE";

    private final StandInServer server;
    /** Task state by id: taskType, values, the steps done, started tasks. */
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    private boolean loaded;
    private int started;

    private WorkflowCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        final WorkflowCalls calls = new WorkflowCalls(server);
        final StandInServer.Handler other = server.handlerOf("UIProcessor");
        server.on("UIProcessor", true, c -> {
            if ("WORKFLOW_TOTASKS".equals(c.param("Table"))) {
                calls.uiProcessor(c);
            } else if (other != null) {
                other.handle(c);
            } else {
                c.notFound();
            }
        });
        server.on("StartWorkflow", true, calls::start);
        server.on("ShowWorkflow", true, calls::show);
        server.on("plugin/app.do?action=getSignInfos", true, calls::signInfos);
        server.on("plugin/app.do?action=verifySignInfo", true, calls::verifySign);
    }

    /** Tasks of workflow-tasks.json, read once so their state is kept. */
    private synchronized Map<String, JSONObject> tasks() throws IOException {
        if (!loaded) {
            loaded = true;
            JSONArray list = server.readObject("workflow-tasks.json").getJSONArray("tasks");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject t = list.getJSONObject(i);
                tasks.put(t.getString("id"), t);
            }
        }
        return tasks;
    }

    private synchronized void uiProcessor(Call c) throws IOException {
        if ("true".equals(c.param("LoadStartupMenu"))) {
            JSONObject o = answer(true, null);
            o.put("data", server.readObject("workflow-menu.json").getJSONArray("data"));
            c.json(200, o);
        } else if ("Detail".equals(c.param("View"))) {
            JSONObject t = tasks().get(c.param("ID"));
            c.json(200, t == null ? answer(false, "No such task: " + c.param("ID")) : layout(t));
        } else {
            list(c);
        }
    }

    /**
     * One page of the user's tasks of a type, newest list order, filtered by subject; the portal's
     * to-do portlet sends only pageRow (its page size), so its page is the first page of to-dos.
     */
    private void list(Call c) throws IOException {
        int pageSize = c.param("pageRow") != null ? Integer.parseInt(c.param("pageRow"))
                : server.readObject("workflow-tasks.json").getIntValue("pageSize");
        if (pageSize <= 0) {
            pageSize = 10;
        }
        int pageNo = c.param("pageNo") == null ? 1 : Math.max(1, Integer.parseInt(c.param("pageNo")));
        String taskType = c.param("taskType") == null ? "todo" : c.param("taskType");
        String key = c.param("key");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : tasks().values()) {
            if (t.getString("taskType").equals(taskType)
                    && (key == null || !"subject".equals(c.param("fliter")) || t.getString("Subject").contains(key))) {
                found.add(t);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            JSONObject t = found.get(i);
            JSONObject row = new JSONObject();
            for (String f : new String[]{"Subject", "Initiator", "Workflow", "StepName", "TaskDate", "InitDate",
                    "Status", "Photo"}) {
                row.put(f, t.get(f));
            }
            row.put("id", "ID=" + t.getString("id"));
            data.add(row);
        }
        JSONObject page = new JSONObject();
        page.put("hasMore", pageNo * pageSize < found.size());
        page.put("count", found.size());
        page.put("pageSize", pageSize);
        page.put("pageNo", pageNo);
        JSONObject o = answer(true, null);
        o.put("objectName", "WORKFLOW_TOTASKS");
        o.put("url", "/UIProcessor?Table=WORKFLOW_TOTASKS");
        o.put("token", "wf-" + c.session.uid);
        o.put("pageInfo", page);
        o.put("data", data);
        c.json(200, o);
    }

    /** Starts a leaf of the menu: a new to-do task of the user, answered with its layout. */
    private synchronized void start(Call c) throws IOException {
        JSONObject leaf = findLeaf(server.readObject("workflow-menu.json").getJSONArray("data"), c.param("Workflow"));
        if (leaf == null) {
            c.json(200, answer(false, "No such workflow: " + c.param("Workflow")));
            return;
        }
        JSONObject user = server.findUser("uid", c.session.uid);
        JSONObject t = new JSONObject();
        t.put("id", "N" + (++started));
        t.put("Subject", leaf.getString("text"));
        t.put("Workflow", leaf.getString("text"));
        t.put("Initiator", user == null ? c.session.uid : user.getString("userName"));
        t.put("StepName", leaf.getString("firstStep"));
        t.put("TaskDate", now());
        t.put("taskType", "todo");
        t.put("elements", leaf.getJSONArray("elements"));
        t.put("operators", leaf.getJSONArray("operators"));
        t.put("steps", new JSONArray());
        tasks().put(t.getString("id"), t);
        c.json(200, layout(t));
    }

    private static JSONObject findLeaf(JSONArray items, String id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getBooleanValue("leaf") && item.getString("id").equals(id)) {
                return item;
            }
            JSONObject found = findLeaf(item.getJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The task's page: UIMode steps or live graph, a user query, an operator, else its layout. */
    private synchronized void show(Call c) throws IOException {
        JSONObject t = tasks().get(c.param("ID"));
        if (t == null) {
            c.json(200, answer(false, "No such task: " + c.param("ID")));
        } else if ("UI.WF.StepMode".equals(c.param("UIMode"))) {
            JSONObject o = answer(true, null);
            JSONArray steps = t.getJSONArray("steps");
            JSONArray data = new JSONArray();
            for (int i = 0; steps != null && i < steps.size(); i++) {
                JSONObject s = new JSONObject(new LinkedHashMap<String, Object>(steps.getJSONObject(i)));
                s.put("id", String.valueOf(i + 1));
                data.add(s);
            }
            o.put("data", data);
            c.json(200, o);
        } else if ("UI.WF.LIVEGRAPH".equals(c.param("UIMode"))) {
            StringBuilder html = new StringBuilder("<html><body><h3>" + t.getString("Workflow") + "</h3><ol>");
            JSONArray steps = t.getJSONArray("steps");
            for (int i = 0; steps != null && i < steps.size(); i++) {
                html.append("<li>").append(steps.getJSONObject(i).getString("StepName")).append("</li>");
            }
            html.append("<li><b>").append(t.getString("StepName")).append("</b></li></ol></body></html>");
            c.bytes(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("true".equals(c.param("Users"))) {
            users(c);
        } else if (c.param("Operator") != null) {
            operate(c, t);
        } else {
            c.json(200, layout(t));
        }
    }

    private static JSONObject operator(JSONObject t, String name) {
        JSONArray ops = t.getJSONArray("operators");
        for (int i = 0; ops != null && i < ops.size(); i++) {
            if (ops.getJSONObject(i).getString("name").equals(name)) {
                return ops.getJSONObject(i);
            }
        }
        return null;
    }

    /** Runs an operator of a to-do task: refuses a blank needed field, asks for users or a result, else ends the step. */
    private void operate(Call c, JSONObject t) throws IOException {
        JSONObject op = operator(t, c.param("Operator"));
        if (op == null || !"todo".equals(t.getString("taskType"))) {
            c.json(200, answer(false, "This task can not be done now"));
            return;
        }
        String name = op.getString("name");
        if (name.endsWith(".type.InCommStart") || name.endsWith(".type.ToCommStart")) {
            commStart(c, t, op);
            return;
        }
        JSONArray elements = t.getJSONArray("elements");
        for (int i = 0; elements != null && i < elements.size(); i++) {
            JSONObject e = elements.getJSONObject(i);
            if (c.param(e.getString("key")) != null) {
                e.put("value", c.param(e.getString("key")));
            }
            String value = e.getString("value");
            if (e.getString("key").equals(op.getString("needs")) && (value == null || value.trim().isEmpty())) {
                c.json(200, answer(false, e.getString("title") + " is required for " + op.getString("text")));
                return;
            }
        }
        String kind = op.getString("kind");
        String actionUrl = SHOW + t.getString("id") + "&Operator=" + op.getString("name");
        String summary = null;
        if ("chooseUser".equals(kind)) {
            if (!"true".equals(c.param("selectUser"))) {
                JSONObject dialog = new JSONObject();
                dialog.put("type", op.containsKey("availableUsers") ? "LBChooseUser" : "LBChooseUserFree");
                dialog.put("title", op.getString("title"));
                dialog.put("actionUrl", actionUrl);
                dialog.put("queryUrl", SHOW + t.getString("id") + "&Users=true");
                dialog.put("verifyMul", true);
                dialog.put("selectedApproveMode", op.getString("selectedApproveMode"));
                dialog.put("approveModes", op.getJSONArray("approveModes"));
                dialog.put("availableUsers", op.getJSONArray("availableUsers"));
                dialog.put("userList", userPage(null, 1));
                JSONObject o = answer(true, null);
                o.put("dialog", dialog);
                c.json(200, o);
                return;
            }
            List<String> chosen = new ArrayList<>();
            for (String pair : c.query.split("&")) {
                if (pair.startsWith("CheckData=")) {
                    chosen.add(java.net.URLDecoder.decode(pair.substring(10), "UTF-8"));
                }
            }
            if (chosen.isEmpty()) {
                c.json(200, answer(false, "Choose the next executors"));
                return;
            }
            summary = "to " + String.join(",", chosen) + " mode " + c.param("approve");
        } else if ("chooseResult".equals(kind)) {
            String result = c.param("result");
            if (result == null) {
                JSONObject dialog = new JSONObject();
                dialog.put("type", "LBChooseResult");
                dialog.put("title", op.getString("title"));
                dialog.put("actionUrl", actionUrl);
                dialog.put("results", op.getJSONArray("results"));
                JSONObject o = answer(true, null);
                o.put("dialog", dialog);
                c.json(200, o);
                return;
            }
            summary = "next " + result;
        }
        JSONObject user = server.findUser("uid", c.session.uid);
        JSONObject step = new JSONObject();
        step.put("StepName", t.getString("StepName"));
        step.put("ActionName", op.getString("text"));
        step.put("Caller", user == null ? c.session.uid : user.getString("userName"));
        step.put("StartTime", t.getString("TaskDate"));
        step.put("FinishTime", now());
        step.put("Status", "Finished");
        step.put("Summary", summary != null ? summary : valueOf(t, "Comment"));
        if (t.getJSONArray("steps") == null) {
            t.put("steps", new JSONArray());
        }
        t.getJSONArray("steps").add(step);
        t.put("taskType", "participate");
        JSONObject o = answer(true, op.getString("text") + " done");
        o.put("currentId", "ID=" + t.getString("id"));
        o.put("data", new JSONObject());
        c.json(200, o);
    }

    /**
     * A communication start: first the invitee choice (paged users, or the operator's user tree when
     * it has availableUsers), then the chosen invitees and subject are kept as a step of the task,
     * which stays to do.
     */
    private void commStart(Call c, JSONObject t, JSONObject op) throws IOException {
        if (!"true".equals(c.param("selectUser"))) {
            JSONObject dialog = new JSONObject();
            dialog.put("type", op.containsKey("availableUsers") ? "LBChooseCommOwnerTree" : "LBChooseCommOwner");
            dialog.put("title", op.getString("title"));
            dialog.put("actionUrl", SHOW + t.getString("id") + "&Operator=" + op.getString("name"));
            dialog.put("queryUrl", SHOW + t.getString("id") + "&Users=true");
            dialog.put("availableUsers", op.getJSONArray("availableUsers"));
            dialog.put("userList", userPage(null, 1));
            JSONObject o = answer(true, null);
            o.put("dialog", dialog);
            c.json(200, o);
            return;
        }
        String invitees = c.param("invitee") == null ? "" : c.param("invitee").replaceAll(";$", "").replace(";", ",");
        if (invitees.isEmpty() || c.param("subject") == null || c.param("subject").trim().isEmpty()) {
            c.json(200, answer(false, "Invitees and subject are required"));
            return;
        }
        JSONObject user = server.findUser("uid", c.session.uid);
        JSONObject step = new JSONObject();
        step.put("StepName", t.getString("StepName"));
        step.put("ActionName", op.getString("text"));
        step.put("Caller", user == null ? c.session.uid : user.getString("userName"));
        step.put("StartTime", now());
        step.put("Summary", "invited " + invitees + ": " + c.param("subject"));
        if (t.getJSONArray("steps") == null) {
            t.put("steps", new JSONArray());
        }
        t.getJSONArray("steps").add(step);
        JSONObject o = layout(t);
        o.put("message", "Invited " + invitees);
        c.json(200, o);
    }

    private static String valueOf(JSONObject t, String key) {
        JSONArray elements = t.getJSONArray("elements");
        for (int i = 0; elements != null && i < elements.size(); i++) {
            if (key.equals(elements.getJSONObject(i).getString("key"))) {
                return elements.getJSONObject(i).getString("value");
            }
        }
        return null;
    }

    /** The paged user list of users.json for the executor picker, searched by name. */
    private void users(Call c) throws IOException {
        JSONObject o = userPage(c.param("Key"), Math.max(1, Integer.parseInt(c.param("pageNo"))));
        o.put("success", true);
        c.json(200, o);
    }

    private JSONObject userPage(String key, int pageNo) throws IOException {
        int pageSize = 10;
        JSONArray users = server.readArray("users.json");
        JSONArray found = new JSONArray();
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (key == null || u.getString("userName").contains(key)) {
                JSONObject row = new JSONObject();
                row.put("id", u.getString("userId"));
                row.put("userName", u.getString("userName"));
                found.add(row);
            }
        }
        JSONObject model = new JSONObject();
        model.put("idCol", "id");
        model.put("displayCol", "userName");
        JSONArray fields = new JSONArray();
        JSONObject field = new JSONObject();
        field.put("name", "userName");
        field.put("title", "Name");
        fields.add(field);
        model.put("fields", fields);
        JSONObject page = new JSONObject();
        page.put("hasMore", pageNo * pageSize < found.size());
        page.put("count", found.size());
        page.put("pageSize", pageSize);
        page.put("pageNo", pageNo);
        JSONObject o = new JSONObject();
        o.put("model", model);
        o.put("data", new JSONArray(found.subList(Math.min(found.size(), (pageNo - 1) * pageSize),
                Math.min(found.size(), pageNo * pageSize))));
        o.put("pageInfo", page);
        return o;
    }

    /** The task's layout: its form, its operators with their URLs, its description and URL. */
    private static JSONObject layout(JSONObject t) {
        String url = SHOW + t.getString("id");
        JSONObject o = answer(true, null);
        o.put("title", t.getString("Subject"));
        o.put("taskDescribe", t.getString("taskDescribe") != null ? t.getString("taskDescribe") : t.getString("StepName"));
        o.put("url", url);
        JSONObject section = new JSONObject();
        section.put("title", t.getString("StepName"));
        if (t.getJSONArray("elements") == null || t.getJSONArray("elements").isEmpty()) {
            // A section without elements is itself a column: here the step's description, read only.
            section.put("type", "LBTextElement");
            section.put("key", "taskDescribe");
            section.put("value", o.getString("taskDescribe"));
            section.put("readOnly", true);
        } else {
            section.put("elements", t.getJSONArray("elements"));
        }
        JSONArray sections = new JSONArray();
        sections.add(section);
        JSONObject form = new JSONObject();
        form.put("actionUrl", url);
        form.put("title", t.getString("Subject"));
        form.put("sections", sections);
        o.put("form", form);
        JSONArray ops = new JSONArray();
        JSONArray given = t.getJSONArray("operators");
        for (int i = 0; given != null && i < given.size(); i++) {
            JSONObject g = given.getJSONObject(i);
            JSONObject op = new JSONObject();
            op.put("name", g.getString("name"));
            op.put("text", g.getString("text"));
            op.put("message", g.getString("message"));
            op.put("recType", 0);
            op.put("submit", true);
            op.put("url", url + "&Operator=" + g.getString("name"));
            ops.add(op);
        }
        o.put("operators", ops);
        return o;
    }

    /** Whether the operator named by the Base64 operator URL needs a seal, with the user's seals. */
    private synchronized void signInfos(Call c) throws IOException {
        String opUrl = new String(Base64.getMimeDecoder().decode(c.param("info")), StandardCharsets.UTF_8);
        Map<String, String> q = query(opUrl);
        JSONObject t = tasks().get(q.get("ID"));
        JSONObject op = t == null ? null : operator(t, q.get("Operator"));
        if (op == null) {
            c.json(200, answer(false, "No such operator"));
            return;
        }
        JSONObject data = new JSONObject();
        data.put("isSign", op.getBooleanValue("sign"));
        if (op.getBooleanValue("sign")) {
            data.put("workID", t.getString("id"));
            data.put("stepID", t.getString("StepName"));
            data.put("actionID", op.getString("name"));
            JSONArray signs = new JSONArray();
            JSONArray seals = server.readObject("workflow-seals.json").getJSONArray("seals");
            for (int i = 0; seals != null && i < seals.size(); i++) {
                JSONObject s = seals.getJSONObject(i);
                JSONObject sign = new JSONObject();
                sign.put("id", s.getString("id"));
                sign.put("url", s.getString("url"));
                sign.put("text", s.getString("text"));
                sign.put("isNeedPass", s.getString("pass") != null);
                signs.add(sign);
            }
            data.put("signs", signs);
        }
        JSONObject o = answer(true, null);
        o.put("data", data);
        c.json(200, o);
    }

    /** Checks the AES info: a known seal, and its pass when it has one; a good one is recorded on the task. */
    private synchronized void verifySign(Call c) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SHARED_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        Map<String, String> info = query(new String(cipher.doFinal(fromHex(c.param("info"))), StandardCharsets.UTF_8));
        JSONArray seals = server.readObject("workflow-seals.json").getJSONArray("seals");
        JSONObject t = tasks().get(info.get("workID"));
        for (int i = 0; t != null && seals != null && i < seals.size(); i++) {
            JSONObject s = seals.getJSONObject(i);
            if (s.getString("id").equals(info.get("signID"))
                    && (s.getString("pass") == null || s.getString("pass").equals(info.get("pass")))) {
                t.put("seal", s.getString("id"));
                c.json(200, answer(true, null));
                return;
            }
        }
        c.json(200, answer(false, "Wrong seal or password"));
    }

    private static Map<String, String> query(String url) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String text = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("message", message);
        return o;
    }
}
