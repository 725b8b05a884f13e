/*
 * Sends the list, reply and new-session requests through the app's shared HttpServer and reports
 * each outcome as an event instead of returning it, so callers wait for the matching op. Each
 * success handler parses the body as JSON, writes the result through a fresh MessageDao and only
 * then posts its ok event, so listeners that reload from the database see the new state. Network
 * failures, refused requests and unparsable answers all take the same failure path for each
 * request. The class keeps no state between calls.
 */
package com.evvirio.bpm.notify.server;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.model.MessageModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message (留言) calls. Sent messages are stored first with SendStatus 1; the answer sets it to 0
 * (sent) or -1 (failed).
 */
public class MessageServer {

    /**
     * Fetches the messages into lbMessage: {success, message, data:[{notiid, sessionid,
     * participants, content, senderid, time}]}. Posts "message_ok", or "message_fail" with the
     * message.
     */
    public void getMessageList() {
        RequestParams params = new RequestParams();
        params.add("action", "list");
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(C.url.message, params, new BaseResponseHandler() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The base handler's own failure handling runs before the failure event is posted.
                super.onFailure(call, e);
                EventData data = new EventData("message_fail");
                data.put("message", e.toString());
                EventHelper.post(data);
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                String message;
                try {
                    // A body that is not a JSON object throws and is reported like a refused
                    // request, with the exception text as its message.
                    JSONObject json = new JSONObject(responseString);
                    // A missing success key counts as false, so such an answer is handled as a
                    // failure.
                    if (json.optBoolean("success")) {
                        // Rows are stored before message_ok is posted; a missing data array
                        // reaches insert as null.
                        new MessageDao().insert(json.optJSONArray("data"));
                        EventHelper.post(new EventData("message_ok"));
                        return;
                    }
                    message = json.optString("message");
                } catch (JSONException e) {
                    message = e.toString();
                }
                EventData data = new EventData("message_fail");
                data.put("message", message);
                EventHelper.post(data);
            }
        });
    }

    /**
     * Replies in an existing session; the answer, {success, message, notiid}, gives the stored
     * message's id. Posts "replymessage_ok", or "replymessage_fail" with the message.
     */
    public void replyMessage(final MessageModel model) {
        RequestParams params = new RequestParams();
        params.add("action", "reply");
        // SessionID must already hold the server's session id, because the reply is added to that
        // session.
        params.add("sessionid", model.SessionID);
        params.add("content", model.Content);
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(C.url.message, params, new BaseResponseHandler() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                replyFailed(model, e.toString());
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                String message;
                try {
                    JSONObject json = new JSONObject(responseString);
                    if (json.optBoolean("success")) {
                        // The server's id is stored on the row before the state becomes 0, so
                        // listeners of replymessage_ok see both changes.
                        new MessageDao().updateMessageNotiID(model.getId(), json.optString("notiid"));
                        new MessageDao().updateMessageSendState(model.getId(), 0);
                        EventHelper.post(new EventData("replymessage_ok"));
                        return;
                    }
                    message = json.optString("message");
                } catch (JSONException e) {
                    message = e.toString();
                }
                // Refused and unparsable answers end like network failures: the row is marked -1
                // and replymessage_fail is posted.
                replyFailed(model, message);
            }
        });
    }

    private void replyFailed(MessageModel model, String message) {
        // The row is marked failed before the event, so a reload triggered by replymessage_fail
        // already shows the failure.
        new MessageDao().updateMessageSendState(model.getId(), -1);
        EventData data = new EventData("replymessage_fail");
        data.put("message", message);
        EventHelper.post(data);
    }

    /**
     * Starts a new session with the participants (uids joined by ","). The answer carries the new
     * session id and the message's id, {success, message, sessionid, notiid}; the session id
     * replaces the uids the local rows use as their session id. Posts "sendmessage_ok"; a failure
     * posts "refreshmessage" so the failed state is shown.
     */
    public void sendMessage(final MessageModel model) {
        RequestParams params = new RequestParams();
        params.add("action", "send");
        params.add("participants", model.ParticipantsUid);
        params.add("content", model.Content);
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(C.url.message, params, new BaseResponseHandler() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                sendFailed(model);
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    if (json.optBoolean("success")) {
                        MessageDao messageDao = new MessageDao();
                        String sessionid = json.optString("sessionid");
                        // Without a session id in the answer, the rows keep the uid string as
                        // their session id, yet the message is still marked sent.
                        if (StringUtils.isNotEmpty(sessionid)) {
                            // Every row keyed by the participants string moves to the new session;
                            // for example, rows under "12,34" become rows of the session the
                            // server named.
                            messageDao.updateMessageNotify(model.ParticipantsUid, sessionid);
                        }
                        messageDao.updateMessageNotiID(model.getId(), json.optString("notiid"));
                        messageDao.updateMessageSendState(model.getId(), 0);
                        EventHelper.post(new EventData("sendmessage_ok"));
                        return;
                    }
                } catch (JSONException e) {
                    // handled as a failed send below
                }
                // Reached for success false and for unparsable answers alike.
                sendFailed(model);
            }
        });
    }

    private void sendFailed(MessageModel model) {
        // Unlike replyFailed, no error text goes out; listeners only learn to reload and show the
        // failed state.
        new MessageDao().updateMessageSendState(model.getId(), -1);
        EventHelper.post(new EventData("refreshmessage"));
    }
}
