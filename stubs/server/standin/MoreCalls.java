package standin;

import com.alibaba.fastjson.JSONObject;

/**
 * The stand-in's calls for QR codes, scans, the update check, bundle and file downloads.
 *
 * Data folder: more-qrcodes.json {CODE: {data: AppItem} | {form: {...}} | {message}}, a code
 * not in it is refused; more-assets.json {CODE: {type, message?}}, the assets a scan finds;
 * more-files/NAME, files sent by download?file=NAME (app updates, React Native bundles, pages'
 * attachments). The update check (changeVersion) is StandInServer's.
 */
final class MoreCalls {
    private MoreCalls() {
    }

    static void register(final StandInServer server) {
        // QRScanActivity: the object a scanned code names.
        server.on("plugins/qrcode/process", true, c -> {
            JSONObject known = server.readObject("more-qrcodes.json").getJSONObject(String.valueOf(c.param("qrcode")));
            JSONObject o = new JSONObject();
            if (known == null) {
                o.put("success", false);
                o.put("message", "Unknown code: " + c.param("qrcode"));
            } else {
                o.putAll(known);
                o.put("success", true);
                if (known.containsKey("data")) {
                    o.put("modal", "object");
                }
            }
            c.json(200, o);
        });
        // The drawer's scan: what the scanned asset is.
        server.on("plugin/app.do?action=scan", true, c -> {
            String code = String.valueOf(c.param("data"));
            int end = code.indexOf('\n');
            JSONObject asset = server.readObject("more-assets.json").getJSONObject(end < 0 ? code : code.substring(0, end));
            JSONObject o = new JSONObject();
            o.put("success", asset != null && "loadInfo".equals(c.param("actionType")));
            if (asset != null) {
                o.putAll(asset);
            } else {
                o.put("message", "No asset " + code);
            }
            c.json(200, o);
        });
        // Open: the system's download manager sends no session cookie.
        server.on("download", false, c -> {
            String name = c.param("file");
            server.sendFile(c, name == null || name.contains("/") ? null : "more-files/" + name);
        });
    }
}
