/*
 * Keeps an in-memory map from host to cookie list, loads it once from SharedPreferences in the
 * constructor, and writes it back one host at a time as a JSON array string after each add or
 * successful remove. Lookups match a request host to every stored domain it equals or ends with
 * after a dot, and drop expired cookies as they go. Max-age is saved with the save time so that
 * decoding can shorten it by the time that has passed. All public methods are synchronized on the
 * store.
 */
package com.evvirio.bpm.common.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in SharedPreferences, so that the server's session cookies outlive a
 * restart of the app. Cookies are filed by host.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";

    private final SharedPreferences prefs;
    /**
     * Keys are lowercase hosts with no leading dot, and they match the preference keys one for
     * one.
     */
    private final Map<String, List<HttpCookie>> cookies = new HashMap<String, List<HttpCookie>>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Every preference in the file is read as a cookie list; a value that is not a JSON
            // array decodes to an empty list.
            cookies.put(entry.getKey(), decode(entry.getKey(), String.valueOf(entry.getValue())));
        }
    }

    private static String hostOf(URI uri) {
        return uri.getHost() == null ? "" : uri.getHost().toLowerCase();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A cookie's own Domain wins over the request host. For example, a Domain of ".Api.Test"
        // is filed under "api.test".
        String host = cookie.getDomain() != null ? strip(cookie.getDomain()) : hostOf(uri);
        List<HttpCookie> list = cookies.get(host);
        if (list == null) {
            list = new ArrayList<HttpCookie>();
            cookies.put(host, list);
        }
        // Removing first makes an equal cookie be replaced, where HttpCookie equality compares
        // name, domain and path, ignoring case on name and domain. A cookie that has already
        // expired therefore only deletes the stored one.
        list.remove(cookie);
        if (!cookie.hasExpired()) {
            list.add(cookie);
        }
        // Only the host that changed is rewritten. A list that became empty is saved as an empty
        // array under that key.
        save(host);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        String host = hostOf(uri);
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (Map.Entry<String, List<HttpCookie>> entry : cookies.entrySet()) {
            String domain = entry.getKey();
            // A suffix match needs a dot boundary: host a.api.test matches domain api.test, but
            // xapi.test does not.
            if (!host.equals(domain) && !host.endsWith("." + domain)) {
                continue;
            }
            for (Iterator<HttpCookie> it = entry.getValue().iterator(); it.hasNext(); ) {
                HttpCookie cookie = it.next();
                if (cookie.hasExpired()) {
                    // Expired cookies leave memory here, but the preferences keep them until that
                    // host is saved again; decode also filters them on load.
                    it.remove();
                } else {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (List<HttpCookie> list : cookies.values()) {
            for (HttpCookie cookie : list) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<URI>();
        for (String host : cookies.keySet()) {
            // Stored hosts carry no scheme, so http is assumed for every URI.
            result.add(URI.create("http://" + host));
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Uses the same key rule as add, so a cookie must be removed with the domain it was added
        // under.
        String host = cookie.getDomain() != null ? strip(cookie.getDomain()) : hostOf(uri);
        List<HttpCookie> list = cookies.get(host);
        boolean removed = list != null && list.remove(cookie);
        if (removed) {
            save(host);
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        // apply writes to disk in the background, while the in-memory map is already empty.
        prefs.edit().clear().apply();
        return had;
    }

    private void save(String host) {
        JSONArray array = new JSONArray();
        for (HttpCookie cookie : cookies.get(host)) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                json.put("path", cookie.getPath());
                json.put("secure", cookie.getSecure());
                json.put("maxAge", cookie.getMaxAge());
                // The save time is stored per cookie so that decode can subtract the elapsed
                // seconds from maxAge.
                json.put("saved", System.currentTimeMillis());
                array.put(json);
            } catch (JSONException e) {
                // a cookie that cannot be written is kept in memory only
            }
        }
        prefs.edit().putString(host, array.toString()).apply();
    }

    private static List<HttpCookie> decode(String host, String text) {
        List<HttpCookie> list = new ArrayList<HttpCookie>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.optString("value"));
                cookie.setPath(json.optString("path", null));
                // The host the cookie is filed under stands in for its domain, so the same cookie
                // set again by the server equals this one and replaces it.
                cookie.setDomain(host);
                cookie.setSecure(json.optBoolean("secure"));
                // A value of -1 marks a cookie with no max-age. hasExpired never reports it as
                // expired, so it stays across restarts.
                long maxAge = json.optLong("maxAge", -1);
                if (maxAge >= 0) {
                    // For example, maxAge 3600 saved 1000 s ago leaves 2600. Saved 4000 s ago it
                    // gives -400, which is clamped to 0; hasExpired treats 0 as expired, so the
                    // cookie is skipped.
                    long left = maxAge - (System.currentTimeMillis() - json.optLong("saved")) / 1000;
                    cookie.setMaxAge(Math.max(left, 0));
                }
                if (!cookie.hasExpired()) {
                    list.add(cookie);
                }
            }
        } catch (JSONException e) {
            // an unreadable entry holds no cookie
        }
        return list;
    }

    private static String strip(String domain) {
        String d = domain.toLowerCase();
        // The leading dot of a Domain attribute is removed, so ".api.test" and "api.test" share
        // one key.
        return d.startsWith(".") ? d.substring(1) : d;
    }
}
