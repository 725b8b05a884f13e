/*
 * Keeps the local notification store in step with the server. getNotification downloads grouped
 * notifications and hands each group to NotifyDao. The changeNotify overloads change the dao
 * first, post an event so listeners reload, and only then tell the server through sendRead.
 * Results reach callers only as EventHelper events, never as return values, because every request
 * completes later in a BaseResponseHandler callback. Each call makes its own NotifyDao and takes
 * the shared HttpServer from AppSession, so the class keeps no state between calls.
 */
package com.evvirio.bpm.notify.server;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.notify.db.dao.NotifyDao;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches notifications into the local lbNotification table and marks them read, locally at once
 * and on the server afterwards.
 */
public class NotifyServer {

    /**
     * The answer groups the notifications by type:
     * {success, message, notifications:[{type, describe, msgType, notification:[...]}]}.
     * Each group is stored with its type, description and message type; rows already stored are
     * skipped by the dao. Posts "notify_ok", or "notify_fail" with the message.
     */
    public void getNotification() {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(C.url.notification, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                String message;
                try {
                    JSONObject json = new JSONObject(responseString);
                    // optBoolean gives false when the key is missing or is not a boolean, so such
                    // an answer takes the failure path with whatever message it carries.
                    if (json.optBoolean("success")) {
                        NotifyDao notifyDao = new NotifyDao();
                        JSONArray groups = json.optJSONArray("notifications");
                        int length = JsonUtil.getLength(groups);
                        for (int i = 0; i < length; i++) {
                            JSONObject group = groups.optJSONObject(i);
                            notifyDao.insert(group.optJSONArray("notification"), group.optString("type"),
                                    group.optString("describe"), group.optString("msgType"));
                        }
                        // Success is posted only after every group has been handed to the dao, so
                        // a listener that rereads the table sees all of them.
                        EventHelper.post(new EventData("notify_ok"));
                        // The return skips the failure event below; an unsuccessful answer and a
                        // parse error both fall through to it.
                        return;
                    }
                    message = json.optString("message");
                } catch (JSONException e) {
                    // A body that is not JSON ends up here, and the exception text becomes the
                    // message.
                    message = e.toString();
                }
                EventData data = new EventData("notify_fail");
                data.put("message", message);
                EventHelper.post(data);
            }
        });
    }

    /**
     * Marks one notification read by its NotiID.
     */
    public void changeNotify(int notiID) {
        // The local row changes before the request goes out, so the read state shows at once and
        // does not wait for the server.
        new NotifyDao().changeNotifyReadByNotid(notiID);
        EventHelper.post(new EventData("zhihuidatachange"));

        RequestParams params = new RequestParams();
        params.add("action", "read");
        // Only the single id is sent; the overload for a type sends type instead.
        params.add("notificationID", notiID);
        sendRead(params);
    }

    /**
     * Marks every notification of the type read.
     */
    public void changeNotify(String type) {
        new NotifyDao().changeNotifyRead(type);
        EventHelper.post(new EventData("zhihuidatachange"));

        RequestParams params = new RequestParams();
        params.add("action", "read");
        params.add("type", type);
        sendRead(params);
    }

    /**
     * notid 0 marks the whole type read, any other value only that notification.
     */
    public void changeNotify(String type, int notid) {
        // Example: changeNotify(t, 0) marks the whole type t read, while changeNotify(t, 12) marks
        // only notification 12 and ignores t.
        if (notid == 0) {
            changeNotify(type);
        } else {
            changeNotify(notid);
        }
    }

    /**
     * The local state is already changed, so the server's answer is not read.
     */
    private void sendRead(RequestParams params) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // The handler ignores the answer, so the local row stays read whatever the server replies.
        httpServer.post(C.url.notificationdo, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
            }
        });
    }
}
