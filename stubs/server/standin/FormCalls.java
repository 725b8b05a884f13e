package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's calls for forms and business objects: UIProcessor / OperateProcessor on a table, form submit, events, dialogs, uploads.
 *
 * Data: form-tables.json: {TABLE: {title, searchBar, pageSize, model {idCol, codeCol, displayCol,
 * fields}, operators [{name, text, recType, message?, submit?}] (url made here:
 * /OperateProcessor?Table=TABLE&amp;Operator=NAME), form {title, sections [{title, elements [...]}]},
 * options? {COLUMN: {model, rows}} (an option column's choices; a row's "object" names its type for
 * a generic object column, which asks with GenObject),
 * events? {COLUMN: {type:0, target?, map?} | {type:1, target, map {VALUE: TARGET_VALUE, "*": OTHERWISE}} |
 * {type:2, uiType, target?, map?, options? (the option column the list shows)}},
 * confirmSave? (Save asks first with Yes/No buttons), rows [{id:"ID=n", ...}]}}.
 * An operator may also give list (a table: the answer is that table's object list) or notice (the
 * answer is that message alone).
 * form-reports.json: {TABLE: {title, file (a path in the data folder)}}: UIProcessor on a report
 * table answers its layout, then the file.
 * Rows are read once per table and then kept in memory, so adds, edits and deletes show in later
 * lists.
 */
final class FormCalls {
    private FormCalls() {
    }

    private static final Map<String, JSONArray> ROWS = new HashMap<>();
    /** Values of a Save that waits for its Yes/No answer, by table. */
    private static final Map<String, JSONObject> SAVED = new HashMap<>();
    /** Values a type 0 event sent, by table, for the reload it asks for. */
    private static final Map<String, JSONObject> SENT = new HashMap<>();

    static void register(StandInServer server) {
        synchronized (ROWS) {
            ROWS.clear();
        }
        SAVED.clear();
        SENT.clear();
        server.on("UIProcessor", true, c -> uiProcessor(server, c));
        server.on("OperateProcessor", true, c -> operate(server, c));
    }

    private static JSONObject table(StandInServer server, String name) throws IOException {
        return name == null ? null : server.readObject("form-tables.json").getJSONObject(name);
    }

    private static JSONArray rows(JSONObject table, String name) {
        synchronized (ROWS) {
            JSONArray rows = ROWS.get(name);
            if (rows == null) {
                rows = table.getJSONArray("rows") == null ? new JSONArray() : table.getJSONArray("rows");
                ROWS.put(name, rows);
            }
            return rows;
        }
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        if (message != null) {
            o.put("message", message);
        }
        return o;
    }

    private static String listUrl(String name) {
        return "/UIProcessor?Table=" + name;
    }

    private static JSONObject findRow(JSONArray rows, String id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getString("id").equals("ID=" + id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The table's layout: title, url, model and operators with their urls. */
    private static JSONObject layout(JSONObject table, String name) {
        JSONObject o = answer(true, null);
        o.put("objectName", name);
        o.put("title", table.getString("title"));
        o.put("url", listUrl(name));
        o.put("searchBar", table.getBooleanValue("searchBar"));
        o.put("model", table.getJSONObject("model"));
        JSONArray operators = new JSONArray();
        JSONArray given = table.getJSONArray("operators");
        for (int i = 0; given != null && i < given.size(); i++) {
            JSONObject op = (JSONObject) given.getJSONObject(i).clone();
            op.put("url", "/OperateProcessor?Table=" + name + "&Operator=" + op.getString("name"));
            operators.add(op);
        }
        o.put("operators", operators);
        return o;
    }

    /** The table's form, with the values of row (when given) and the action url that saves it. */
    private static JSONObject form(JSONObject table, String name, JSONObject row) {
        JSONObject form = JSON.parseObject(table.getJSONObject("form").toJSONString());
        form.put("actionMode", 1);
        form.put("actionUrl", "/OperateProcessor?Table=" + name + "&Operator=Save"
                + (row == null ? "" : "&" + row.getString("id")));
        if (row != null) {
            for (Object s : form.getJSONArray("sections")) {
                for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                    JSONObject el = (JSONObject) e;
                    if (row.containsKey(el.getString("key"))) {
                        el.put("value", row.getString(el.getString("key")));
                    }
                }
            }
        }
        return form;
    }

    /** List (paged, filtered by key), record detail (View=Detail&ID=n) and reload (loadIds). */
    private static void uiProcessor(StandInServer server, Call c) throws IOException {
        String name = c.param("Table");
        JSONObject report = name == null ? null : server.readObject("form-reports.json").getJSONObject(name);
        if (report != null) {
            report(server, c, report, name);
            return;
        }
        JSONObject table = table(server, name);
        if (table == null) {
            c.json(200, answer(false, "No such table: " + name));
            return;
        }
        JSONArray rows = rows(table, name);
        if ("Detail".equals(c.param("View"))) {
            JSONObject row = findRow(rows, c.param("ID"));
            JSONObject o = answer(row != null, row == null ? "Record not found" : null);
            if (row != null) {
                o.put("form", form(table, name, row));
            }
            c.json(200, o);
            return;
        }
        JSONObject o = layout(table, name);
        JSONArray data = new JSONArray();
        if (c.param("loadIds") != null) {
            for (Object r : rows) {
                if (((JSONObject) r).getString("id").equals(c.param("loadIds"))) {
                    data.add(r);
                }
            }
            o.put("data", data);
            c.json(200, o);
            return;
        }
        String key = c.param("key") == null ? "" : c.param("key");
        JSONArray found = new JSONArray();
        synchronized (ROWS) {
            for (Object r : rows) {
                for (Object v : ((JSONObject) r).values()) {
                    if (String.valueOf(v).contains(key)) {
                        found.add(r);
                        break;
                    }
                }
            }
        }
        int size = table.getIntValue("pageSize") > 0 ? table.getIntValue("pageSize") : 20;
        int page = c.param("pageNo") == null ? 1 : Integer.parseInt(c.param("pageNo"));
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            data.add(found.get(i));
        }
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("hasMore", page * size < found.size());
        pageInfo.put("count", found.size());
        pageInfo.put("pageSize", size);
        pageInfo.put("pageNo", page);
        o.put("pageInfo", pageInfo);
        o.put("data", data);
        c.json(200, o);
    }

    /** A report: its layout (UIMode=UIMODE.REPORT), then its file (requestType=app). */
    private static void report(StandInServer server, Call c, JSONObject report, String name) throws IOException {
        if ("app".equals(c.param("requestType"))) {
            String file = report.getString("file");
            c.exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=" + file.substring(file.lastIndexOf('/') + 1));
            server.sendFile(c, file);
            return;
        }
        JSONObject o = answer(true, null);
        o.put("objectName", name);
        o.put("title", report.getString("title"));
        o.put("load", true);
        o.put("url", "/UIProcessor?Table=" + name + "&UIMode=UIMODE.REPORT&View=File");
        c.json(200, o);
    }

    /**
     * Operators: Add, Update and Dialog answer the form; Delete removes the record; Approve asks
     * with a dialog, then sets Status from the answer; Save keeps the form's values (EVENT_SOURCE
     * set: answers the column's change event instead; Reload set: answers the form with the values the
     * event sent, the rule's target mapped; action=cancel: saves nothing; comment set: adds a common
     * opinion; id and Column set: deletes one; confirmSave: asks first,
     * then saves on Yes); Dialog with Source answers an event's dialog; an operator with list or
     * notice answers that.
     */
    private static void operate(StandInServer server, Call c) throws IOException {
        String name = c.param("Table");
        JSONObject table = table(server, name);
        if (table == null) {
            c.json(200, answer(false, "No such table: " + name));
            return;
        }
        JSONArray rows = rows(table, name);
        String op = String.valueOf(c.param("Operator"));
        JSONObject row = c.param("ID") == null ? null : findRow(rows, c.param("ID"));
        JSONObject o = answer(true, null);
        JSONObject given = operator(table, op);
        if (op.equals("Dialog") && c.param("Source") != null) {
            o = dialog(server, table, c);
        } else if (given != null && given.getString("list") != null) {
            o = objectList(server, given.getString("list"));
        } else if (given != null && given.getString("notice") != null) {
            o.put("message", given.getString("notice"));
        } else if (op.equals("Add") || op.equals("Update") || op.equals("Dialog")) {
            o.put("form", form(table, name, row));
        } else if (op.equals("Save") && "cancel".equals(c.param("action"))) {
            // A form closed with cancel (an event's dialog form) saves nothing.
            o.put("message", "Cancelled");
        } else if (op.equals("Save") && c.param("comment") != null) {
            // A common opinion added from an approval or communication cell.
            JSONObject data = new JSONObject();
            data.put("id", "CMT-" + c.param("Column") + "-" + c.param("comment").length());
            o.put("data", data);
        } else if (op.equals("Save") && c.param("id") != null && c.param("Column") != null) {
            // A common opinion deleted from the opinion list.
            o.put("message", "Deleted " + c.param("id"));
        } else if (op.equals("Save") && table.getBooleanValue("confirmSave") && c.param("Answer") == null
                && c.param("EVENT_SOURCE") == null && c.param("Control") == null) {
            JSONObject config = new JSONObject();
            config.put("title", "Save");
            config.put("message", "Save " + table.getString("title") + "?");
            config.put("actionUrl", "/OperateProcessor?Table=" + name + "&Operator=Save");
            JSONArray buttons = new JSONArray();
            for (String answer : new String[]{"Yes", "No"}) {
                JSONObject b = new JSONObject();
                b.put("text", answer);
                b.put("url", "Answer=" + answer);
                buttons.add(b);
            }
            config.put("buttons", buttons);
            o.put("config", config);
            o.put("message", "Please answer");
            SAVED.put(name, new JSONObject(new java.util.LinkedHashMap<String, Object>(c.params)));
        } else if (op.equals("Save") && c.param("Answer") != null && SAVED.containsKey(name)) {
            // The answer to the question: Yes saves the values the form sent before.
            JSONObject sent = SAVED.remove(name);
            if ("Yes".equals(c.param("Answer"))) {
                row = new JSONObject();
                synchronized (ROWS) {
                    row.put("id", "ID=" + (rows.size() + 1));
                    rows.add(row);
                }
                for (Object s : table.getJSONObject("form").getJSONArray("sections")) {
                    for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                        String key = ((JSONObject) e).getString("key");
                        if (sent.containsKey(key)) {
                            row.put(key, sent.getString(key));
                        }
                    }
                }
                o.put("message", "Saved");
                o.put("currentId", row.getString("id"));
            } else {
                o.put("message", "Not saved");
            }
        } else if (op.equals("Save") && c.param("Reload") != null) {
            // A reload asked for by a type 0 event: the form again, with the values the event sent
            // and the reload's own, the rule's target mapped from the source's value.
            JSONObject sent = SENT.containsKey(name) ? SENT.remove(name) : new JSONObject();
            sent.putAll(c.params);
            JSONObject rule = table.getJSONObject("events").getJSONObject(c.param("Reload"));
            for (Object col : patch(table, rule, new JSONObject(), sent.getString(c.param("Reload"))).getJSONArray("columns")) {
                sent.put(((JSONObject) col).getString("key"), ((JSONObject) col).getString("value"));
            }
            JSONObject form = form(table, name, row);
            for (Object s : form.getJSONArray("sections")) {
                for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                    JSONObject el = (JSONObject) e;
                    if (sent.containsKey(el.getString("key"))) {
                        el.put("value", sent.getString(el.getString("key")));
                    }
                }
            }
            o.put("form", form);
        } else if (op.equals("Approve") && row != null && c.param("Answer") == null) {
            // Asks first, with the answers as dialog buttons.
            JSONObject config = new JSONObject();
            config.put("title", "Approve");
            config.put("message", "Approve " + row.getString("id") + "?");
            config.put("actionUrl", "/OperateProcessor?Table=" + name + "&Operator=Approve&" + row.getString("id"));
            JSONArray buttons = new JSONArray();
            for (String answer : new String[]{"Yes", "No"}) {
                JSONObject b = new JSONObject();
                b.put("text", answer);
                b.put("url", "Answer=" + answer);
                buttons.add(b);
            }
            config.put("buttons", buttons);
            o.put("config", config);
        } else if (op.equals("Approve") && row != null) {
            row.put("Status", "Yes".equals(c.param("Answer")) ? "Approved" : "Refused");
            o.put("message", row.getString("Status"));
            o.put("currentId", row.getString("id"));
        } else if (op.equals("Delete") && row != null) {
            synchronized (ROWS) {
                rows.remove(row);
            }
            o.put("message", "Deleted");
            o.put("currentId", row.getString("id"));
        } else if (op.equals("Save") && "0".equals(c.param("Control"))) {
            o = options(table, c);
        } else if (op.equals("Save") && c.param("EVENT_SOURCE") != null) {
            o = event(table, c);
        } else if (op.equals("Save")) {
            JSONObject form = table.getJSONObject("form");
            if (row == null) {
                row = new JSONObject();
                synchronized (ROWS) {
                    row.put("id", "ID=" + (rows.size() + 1));
                    rows.add(row);
                }
            }
            for (Object s : form.getJSONArray("sections")) {
                for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                    String key = ((JSONObject) e).getString("key");
                    if (c.param(key) != null) {
                        row.put(key, c.param(key));
                    }
                }
            }
            o.put("message", "Saved");
            o.put("currentId", row.getString("id"));
        } else {
            o = answer(false, "Unknown operator: " + op);
        }
        c.json(200, o);
    }

    /** The options of an option column (Column=KEY), filtered by Key, as a list layout. */
    private static JSONObject options(JSONObject table, Call c) {
        JSONObject o = options(table, c.param("Column"), c);
        o.put("url", "/OperateProcessor?Table=" + c.param("Table") + "&Operator=Save&Control=0&Column=" + c.param("Column"));
        return o;
    }

    private static JSONObject options(JSONObject table, String column, Call c) {
        JSONObject given = table.getJSONObject("options") == null ? null
                : table.getJSONObject("options").getJSONObject(column);
        if (given == null) {
            return answer(false, "No options for " + column);
        }
        String key = c.param("Key") == null ? "" : c.param("Key");
        JSONArray data = new JSONArray();
        for (Object r : given.getJSONArray("rows")) {
            JSONObject row = (JSONObject) r;
            if (row.values().toString().contains(key)
                    && (c.param("GenObject") == null || c.param("GenObject").equals(row.getString("object")))) {
                data.add(r);
            }
        }
        JSONObject o = answer(true, null);
        o.put("model", given.getJSONObject("model"));
        o.put("data", data);
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("hasMore", false);
        pageInfo.put("count", data.size());
        pageInfo.put("pageSize", data.size());
        pageInfo.put("pageNo", 1);
        o.put("pageInfo", pageInfo);
        return o;
    }

    /**
     * A column's change event: type 0 asks for a reload with the value, type 1 patches the target
     * column with the value mapped from the sent one, type 2 names the dialog (the table's form).
     */
    private static JSONObject event(JSONObject table, Call c) {
        String source = c.param("EVENT_SOURCE");
        JSONObject rule = table.getJSONObject("events") == null ? null : table.getJSONObject("events").getJSONObject(source);
        if (rule == null) {
            return answer(false, "No event for " + source);
        }
        JSONObject response = new JSONObject();
        response.put("type", rule.getIntValue("type"));
        response.put("eventSource", source);
        String value = String.valueOf(c.param(source));
        if (rule.getIntValue("type") == 0) {
            SENT.put(c.param("Table"), new JSONObject(new java.util.LinkedHashMap<String, Object>(c.params)));
            response.put("parameters", "Reload=" + source + "&" + source + "=" + value);
        } else if (rule.getIntValue("type") == 2) {
            response.put("url", "/OperateProcessor?Table=" + c.param("Table") + "&Operator=Dialog&Source=" + source);
            JSONObject options = new JSONObject();
            options.put("uiType", rule.getIntValue("uiType"));
            response.put("options", options);
        }
        JSONObject o = answer(true, null);
        o.put("response", patch(table, rule, response, value));
        return o;
    }

    /** Puts into response the rule's target column with the value mapped from value. */
    private static JSONObject patch(JSONObject table, JSONObject rule, JSONObject response, String value) {
        JSONArray columns = new JSONArray();
        for (Object s : table.getJSONObject("form").getJSONArray("sections")) {
            for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                JSONObject el = (JSONObject) e;
                if (el.getString("key").equals(rule.getString("target"))) {
                    JSONObject col = (JSONObject) el.clone();
                    JSONObject map = rule.getJSONObject("map");
                    String mapped = map == null ? value : map.getString(value);
                    col.put("value", mapped != null || map == null ? mapped : map.getString("*"));
                    columns.add(col);
                }
            }
        }
        response.put("columns", columns);
        return response;
    }

    private static JSONObject operator(JSONObject table, String name) {
        JSONArray given = table.getJSONArray("operators");
        for (int i = 0; given != null && i < given.size(); i++) {
            if (name.equals(given.getJSONObject(i).getString("name"))) {
                return given.getJSONObject(i);
            }
        }
        return null;
    }

    /** The named table's object list (its layout with its first rows). */
    private static JSONObject objectList(StandInServer server, String name) throws IOException {
        JSONObject other = table(server, name);
        if (other == null) {
            return answer(false, "No such table: " + name);
        }
        JSONObject o = layout(other, name);
        o.put("data", rows(other, name));
        JSONObject pageInfo = new JSONObject();
        pageInfo.put("hasMore", false);
        pageInfo.put("count", rows(other, name).size());
        pageInfo.put("pageSize", rows(other, name).size());
        pageInfo.put("pageNo", 1);
        o.put("pageInfo", pageInfo);
        return o;
    }

    /**
     * The dialog of a type 2 event (Source=COLUMN): uiType 0 asks with the rule's map keys as
     * buttons, uiType 1 is the table's form, the others list the rule's options column. The
     * answer (Answer=KEY) or the picked rows (action=submit, ID=...) patch the rule's target.
     */
    private static JSONObject dialog(StandInServer server, JSONObject table, Call c) throws IOException {
        String source = c.param("Source");
        JSONObject rule = table.getJSONObject("events").getJSONObject(source);
        String self = "/OperateProcessor?Table=" + c.param("Table") + "&Operator=Dialog&Source=" + source;
        JSONObject o = answer(true, null);
        if (c.param("Answer") != null || "submit".equals(c.param("action"))) {
            JSONObject response = new JSONObject();
            response.put("type", 1);
            response.put("eventSource", source);
            String value = c.param("Answer");
            if (value == null) {
                StringBuilder ids = new StringBuilder();
                for (String pair : c.query.split("&")) {
                    if (pair.startsWith("ID=")) {
                        ids.append(ids.length() == 0 ? "" : ";").append(java.net.URLDecoder.decode(pair.substring(3), "UTF-8"));
                    }
                }
                value = ids.toString();
            }
            o.put("response", patch(table, rule, response, value));
        } else if ("cancel".equals(c.param("action"))) {
            o.put("message", "Cancelled");
        } else if (rule.getIntValue("uiType") == 0) {
            JSONObject config = new JSONObject();
            config.put("title", source);
            config.put("message", "Choose " + source);
            config.put("actionUrl", self);
            JSONArray buttons = new JSONArray();
            for (String key : rule.getJSONObject("map").keySet()) {
                JSONObject b = new JSONObject();
                b.put("text", key);
                b.put("url", "Answer=" + key);
                buttons.add(b);
            }
            config.put("buttons", buttons);
            o.put("config", config);
        } else if (rule.getIntValue("uiType") == 1) {
            o.put("form", form(table, c.param("Table"), null));
        } else {
            o = options(table, rule.getString("options"), c);
            o.put("url", self);
        }
        return o;
    }
}
