package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for a form's attachments and sub-records, on the form's action url
 * (OperateProcessor?Table=T&amp;Operator=Save) by EVENT_SOURCE; other requests go on to FormCalls.
 *
 * Attachments: SwfUpload keeps the multipart part "userfile" for the session's Table and Column and
 * answers {success, data {id, name}}; SwfDeleteAttach / SwfUnDeleteAttach mark the kept files of
 * the column deleted or not. A Save whose params carry a Column with kept files stores their names
 * (joined by ";") as that column's value. FormFile?fileid=N sends a kept file, FormFile?path=P a
 * file of the data folder.
 *
 * Sub-records: form-datalists.json: {TABLE: {COLUMN: {model, form {title, sections}, rows [{id:
 * "ID=n", ...}], sum? {event, target, field}}}}: ListHypotData lists the rows, ViewHypotObj /
 * ModifyHypotObj answer the row's form, AddHypotObj an empty one (its actionUrl is
 * Operator=SaveHypot), SaveHypot keeps the row and answers {data [row], id, form (with
 * responseForm=true)}, RemoveHypotObj drops it. The sum's event (an extension button) answers a type 1 event that sets the target column of
 * the main form to the sum of the field over the rows.
 */
final class FormFileCalls {
    private FormFileCalls() {
    }

    /** A kept upload. */
    private static final class Upload {
        int id;
        String name;
        byte[] bytes;
        boolean deleted;
    }

    private static final List<Upload> UPLOADS = new ArrayList<>();
    /** Kept uploads by session uid + Table + Column, not yet saved with a record. */
    private static final Map<String, List<Upload>> PENDING = new HashMap<>();
    private static final Map<String, JSONArray> SUB_ROWS = new HashMap<>();

    static void register(StandInServer server) {
        synchronized (UPLOADS) {
            UPLOADS.clear();
            PENDING.clear();
            SUB_ROWS.clear();
        }
        final StandInServer.Handler before = server.handlerOf("OperateProcessor");
        server.on("OperateProcessor", true, c -> {
            if (!handle(server, c) && before != null) {
                before.handle(c);
            }
        });
        server.on("FormFile", true, c -> file(server, c));
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        if (message != null) {
            o.put("message", message);
        }
        return o;
    }

    private static String slot(Call c) {
        return c.session.uid + "|" + c.param("Table") + "|" + c.param("Column");
    }

    /** Answers the calls named in the header; false for those FormCalls answers. */
    private static boolean handle(StandInServer server, Call c) throws IOException {
        String source = c.param("EVENT_SOURCE");
        String op = c.param("Operator");
        if ("SwfUpload".equals(source)) {
            upload(c);
        } else if ("SwfDeleteAttach".equals(source) || "SwfUnDeleteAttach".equals(source)) {
            synchronized (UPLOADS) {
                List<Upload> kept = PENDING.get(slot(c));
                for (int i = 0; kept != null && i < kept.size(); i++) {
                    kept.get(i).deleted = "SwfDeleteAttach".equals(source);
                }
            }
            c.json(200, answer(true, null));
        } else if ("SaveHypot".equals(op) || (source != null && subList(server, c) != null)) {
            subRecords(server, c, subList(server, c));
        } else {
            if ("Save".equals(op) && source == null) {
                bindUploads(c);
            }
            return false;
        }
        return true;
    }

    /** Keeps the uploaded file of the form's column. */
    private static void upload(Call c) throws IOException {
        Object[] part = filePart(c, "userfile");
        if (part == null) {
            c.json(200, answer(false, "No file"));
            return;
        }
        Upload u = new Upload();
        u.name = (String) part[0];
        u.bytes = (byte[]) part[1];
        synchronized (UPLOADS) {
            u.id = UPLOADS.size() + 1;
            UPLOADS.add(u);
            List<Upload> kept = PENDING.get(slot(c));
            if (kept == null) {
                kept = new ArrayList<>();
                PENDING.put(slot(c), kept);
            }
            kept.add(u);
        }
        JSONObject data = new JSONObject();
        data.put("id", u.id);
        data.put("name", u.name);
        JSONObject o = answer(true, "Uploaded " + u.name);
        o.put("data", data);
        c.json(200, o);
    }

    /** A Save carrying a column with kept files stores their names as the column's value. */
    private static void bindUploads(Call c) {
        String prefix = c.session.uid + "|" + c.param("Table") + "|";
        synchronized (UPLOADS) {
            for (Map.Entry<String, List<Upload>> e : new HashMap<>(PENDING).entrySet()) {
                String column = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
                if (column == null || c.param(column) == null) {
                    continue;
                }
                StringBuilder names = new StringBuilder();
                for (Upload u : e.getValue()) {
                    if (!u.deleted) {
                        names.append(names.length() == 0 ? "" : ";").append(u.name);
                    }
                }
                c.params.put(column, names.toString());
                PENDING.remove(e.getKey());
            }
        }
    }

    /** FormFile?fileid=N: a kept upload; FormFile?path=P: a file of the data folder. */
    private static void file(StandInServer server, Call c) throws IOException {
        if (c.param("path") != null) {
            String path = c.param("path");
            c.exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=" + path.substring(path.lastIndexOf('/') + 1));
            server.sendFile(c, path);
            return;
        }
        Upload u = null;
        synchronized (UPLOADS) {
            int id = c.param("fileid") == null ? 0 : Integer.parseInt(c.param("fileid"));
            if (id > 0 && id <= UPLOADS.size()) {
                u = UPLOADS.get(id - 1);
            }
        }
        if (u == null) {
            c.notFound();
            return;
        }
        c.exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=" + URLEncoder.encode(u.name, "UTF-8"));
        c.bytes(200, "application/octet-stream", u.bytes);
    }

    /** The data-list definition of the request's Table and Column, or null. */
    private static JSONObject subList(StandInServer server, Call c) throws IOException {
        JSONObject table = c.param("Table") == null ? null
                : server.readObject("form-datalists.json").getJSONObject(c.param("Table"));
        return table == null || c.param("Column") == null ? null : table.getJSONObject(c.param("Column"));
    }

    private static JSONArray rows(Call c, JSONObject list) {
        String key = c.param("Table") + "|" + c.param("Column");
        synchronized (UPLOADS) {
            JSONArray rows = SUB_ROWS.get(key);
            if (rows == null) {
                rows = list.getJSONArray("rows") == null ? new JSONArray() : list.getJSONArray("rows");
                SUB_ROWS.put(key, rows);
            }
            return rows;
        }
    }

    private static JSONObject findRow(JSONArray rows, String id) {
        for (int i = 0; id != null && i < rows.size(); i++) {
            if (id.equals(rows.getJSONObject(i).getString("id"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The sub-record form, with row's values, saved through Operator=SaveHypot. */
    private static JSONObject subForm(Call c, JSONObject list, JSONObject row) {
        JSONObject form = JSON.parseObject(list.getJSONObject("form").toJSONString());
        form.put("actionMode", 1);
        form.put("actionUrl", "/OperateProcessor?Table=" + c.param("Table") + "&Operator=SaveHypot&Column="
                + c.param("Column") + (row == null ? "" : "&HYPOT_ID=" + row.getString("id")));
        for (Object s : form.getJSONArray("sections")) {
            for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                JSONObject el = (JSONObject) e;
                if (row != null && row.containsKey(el.getString("key"))) {
                    el.put("value", row.getString(el.getString("key")));
                }
            }
        }
        return form;
    }

    private static void subRecords(StandInServer server, Call c, JSONObject list) throws IOException {
        if (list == null) {
            c.json(200, answer(false, "No data list " + c.param("Column")));
            return;
        }
        JSONArray rows = rows(c, list);
        String source = String.valueOf(c.param("EVENT_SOURCE"));
        JSONObject row = findRow(rows, c.param("HYPOT_ID"));
        JSONObject sum = list.getJSONObject("sum");
        JSONObject o = answer(true, null);
        if ("SaveHypot".equals(c.param("Operator"))) {
            if (row == null) {
                row = new JSONObject();
                synchronized (UPLOADS) {
                    int n = 0;
                    for (Object r : rows) {
                        n = Math.max(n, Integer.parseInt(((JSONObject) r).getString("id").substring(3)));
                    }
                    row.put("id", "ID=" + (n + 1));
                    rows.add(row);
                }
            }
            for (Object s : list.getJSONObject("form").getJSONArray("sections")) {
                for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                    String key = ((JSONObject) e).getString("key");
                    if (c.param(key) != null) {
                        row.put(key, c.param(key));
                    }
                }
            }
            JSONArray data = new JSONArray();
            data.add(row);
            o.put("message", "Saved");
            o.put("data", data);
            o.put("id", row.getString("id"));
            if ("true".equals(c.param("responseForm"))) {
                o.put("form", subForm(c, list, row));
            }
        } else if ("ListHypotData".equals(source)) {
            o.put("model", list.getJSONObject("model"));
            JSONArray data = new JSONArray();
            synchronized (UPLOADS) {
                data.addAll(rows);
            }
            o.put("data", data);
            JSONObject pageInfo = new JSONObject();
            pageInfo.put("hasMore", false);
            pageInfo.put("count", data.size());
            pageInfo.put("pageSize", Math.max(1, data.size()));
            pageInfo.put("pageNo", 1);
            o.put("pageInfo", pageInfo);
        } else if ("AddHypotObj".equals(source)) {
            o.put("form", subForm(c, list, null));
        } else if (("ViewHypotObj".equals(source) || "ModifyHypotObj".equals(source)) && row != null) {
            o.put("form", subForm(c, list, row));
        } else if ("RemoveHypotObj".equals(source) && row != null) {
            synchronized (UPLOADS) {
                rows.remove(row);
            }
            o.put("message", "Deleted");
            o.put("id", row.getString("id"));
        } else if (sum != null && source.equals(sum.getString("event"))) {
            o.put("response", sumEvent(server, c, sum, rows));
        } else {
            o = answer(false, "Unknown record or event: " + source);
        }
        c.json(200, o);
    }

    /** A type 1 event setting the target column of the table's form to the sum of field. */
    private static JSONObject sumEvent(StandInServer server, Call c, JSONObject sum, JSONArray rows) throws IOException {
        double total = 0;
        synchronized (UPLOADS) {
            for (Object r : rows) {
                String v = ((JSONObject) r).getString(sum.getString("field"));
                total += v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
            }
        }
        JSONArray columns = new JSONArray();
        JSONObject form = server.readObject("form-tables.json").getJSONObject(c.param("Table")).getJSONObject("form");
        for (Object s : form.getJSONArray("sections")) {
            for (Object e : ((JSONObject) s).getJSONArray("elements")) {
                JSONObject el = (JSONObject) e;
                if (el.getString("key").equals(sum.getString("target"))) {
                    JSONObject col = (JSONObject) el.clone();
                    col.put("value", String.valueOf(total));
                    columns.add(col);
                }
            }
        }
        JSONObject response = new JSONObject();
        response.put("type", 1);
        response.put("eventSource", c.param("EVENT_SOURCE"));
        response.put("columns", columns);
        return response;
    }

    /** The file name and bytes of the named part of a multipart body, or null. */
    private static Object[] filePart(Call c, String name) throws IOException {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String text = new String(readAll(c.exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + name + "\"")) {
                continue;
            }
            String headers = part.substring(0, head);
            int f = headers.indexOf("filename=\"");
            String filename = f < 0 ? name : headers.substring(f + 10, headers.indexOf('"', f + 10));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            return new Object[]{new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    value.getBytes(StandardCharsets.ISO_8859_1)};
        }
        return null;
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
}
