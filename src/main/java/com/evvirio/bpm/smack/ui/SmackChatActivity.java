/*
 * Handles one conversation from start to finish. afterViews works out the conversation key, shows
 * the stored rows and, for a group, joins the room in the background. Every send first goes out
 * over the shared XMPP connection; only when that succeeds is a row built, inserted and the whole
 * list reloaded. Images and files are first uploaded in the background under a DES-encoded random
 * name, then sent on the UI thread. multiUserChat and destroyed are shared between that background
 * join and the UI thread, and onDestroy leaves the room and closes the chat.
 */
package com.evvirio.bpm.smack.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.DES;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.ui.GroupManagerFragment_;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.im.widget.MediaManager;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.model.ChatModel;
import com.evvirio.bpm.smack.ui.adapter.ChatReccleAdapter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XMPP chat screen with one user (type "imUser") or a group (type "imGroup"), opened with the
 * peer's UID, name and user id. It shows the stored conversation (ChatDao, newest at the bottom),
 * sends text, locations, images and files and keeps the sent ones. A user is
 * <userid>@<service name>; a group is the room <groupId>@<xmppDomain>, joined with the own user id
 * as nickname while the screen is open. Incoming messages are stored by
 * BaseFragmentActivity.refresh, which the screen follows through its events.
 */
@EActivity(R.layout.activity_smack_chat)
public class SmackChatActivity extends BaseFragmentActivity implements ChatReccleAdapter.VoiceIsRead {

    /**
     * Element and namespace of the extension each sent message carries; receivers read the first
     * extension whatever its name.
     */
    public static final String EXTENSION_ELEMENT = "chatinfo";
    public static final String EXTENSION_NAMESPACE = "http://www.evvirio.com/bpm/chat";

    /**
     * Lets onActivityResult tell the two pickers apart; the code also decides whether the upload
     * is sent as an image or a file.
     */
    private static final int PICK_IMAGE = 0x113;
    private static final int PICK_FILE = 0x114;

    @Extra("UID")
    public String uid;

    @Extra("username")
    public String username;

    /**
     * For a user this is both the conversation key and the local part of the address. For a group,
     * the part before the first "@" is the group id.
     */
    @Extra("userid")
    public String userid;

    /**
     * Only "imGroup" means a group; any other value, including null, is treated as a one-to-one
     * chat.
     */
    @Extra("type")
    public String type;

    @ViewById(R.id.chatRecycle)
    public RecyclerView chatRecycle;

    @ViewById(R.id.tvEdit)
    public EditText tvEdit;

    private ChatDao chatDao;
    private ChatReccleAdapter chatAdapter;

    /**
     * UserId of this conversation's rows: the peer's user id, or for a group the room address up
     * to its first "." as BaseFragmentActivity.refresh cuts it.
     */
    private String chatKey;
    private String groupId;
    private String roomJid;

    /** Newest stored message, or null; a group room sends its history from there. */
    private Date lastMessageDate;

    /**
     * The one-to-one chat is made on the first send and remade when the session hands out a
     * different connection object.
     */
    private Chat chat;
    private XMPPTCPConnection chatConnection;
    /**
     * Written by the background join and read on the UI thread, hence volatile; destroyed lets a
     * join still in progress leave at once.
     */
    private volatile MultiUserChat multiUserChat;
    private volatile boolean destroyed;

    /**
     * The same instance is added and removed, so removal in onDestroy and joinRoom matches.
     */
    private final MessageListener roomListener = new MessageListener() {
        @Override
        public void processMessage(Message message) {
            // room subject messages have no body
            if (message.getBody() != null) {
                refresh(message, message.getBody());
            }
        }
    };

    @AfterViews
    public void afterViews() {
        // Must exist before loadHistory, which uses it.
        chatDao = new ChatDao();
        mNavigatorTitle.setTitle(username);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                finish();
            }
        });
        if (isGroup()) {
            groupId = userid.split("@")[0];
            roomJid = groupId + "@" + dataShare.xmppDomain().get();
            chatKey = roomJid.split("\\.")[0];
            mNavigatorTitle.setRightBtnDrawable(R.drawable.menu_more, new LBNavigatorTitle.MenuRightClick() {
                @Override
                public void onMenuRightClick(View v) {
                    showMembers();
                }
            });
        } else {
            chatKey = userid;
        }

        // Starts empty; loadHistory fills it just below.
        chatAdapter = new ChatReccleAdapter(this, new ArrayList<ChatModel>(), uid);
        chatAdapter.setVoiceIsReadListener(this);
        // the history comes newest first: row 0 sits at the bottom
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        chatRecycle.setLayoutManager(layoutManager);
        chatRecycle.setAdapter(chatAdapter);
        // Runs before the join so lastMessageDate is known when the room history is requested.
        loadHistory();

        if (isGroup()) {
            XMPPTCPConnection connection = AppSession.getInstance().getXmppConnect().getConnection();
            // When offline the join is deferred until the XMPPInitSuccess event.
            if (connection != null && connection.isConnected()) {
                joinRoom(connection, lastMessageDate);
            }
        }
    }

    private boolean isGroup() {
        return "imGroup".equals(type);
    }

    /**
     * Shows the stored conversation and marks it read.
     */
    private void loadHistory() {
        // Rows are marked read before they are shown.
        List<ChatModel> history = chatDao.getAllInform(chatKey);
        chatDao.updateRead(chatKey);
        chatAdapter.updateData(history, true);
        // Position 0 is the newest row, drawn at the bottom by the reversed layout.
        chatRecycle.scrollToPosition(0);
        // Reset on every load, so an empty history or a time that fails to parse asks the room for
        // its whole history.
        lastMessageDate = null;
        if (!history.isEmpty()) {
            try {
                // Parsed in the device's default time zone; a time in any other format throws and
                // leaves the date null.
                lastMessageDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(history.get(0).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the group room; the room first sends the messages after since (one second later, as
     * times are kept to the second), or its whole history when since is null.
     */
    @Background
    public void joinRoom(XMPPTCPConnection connection, Date since) {
        MultiUserChat room = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomJid);
        // The listener is added before joining, so history the room sends during the join is also
        // caught.
        room.addMessageListener(roomListener);
        try {
            // A room already joined is not joined again but is still kept as multiUserChat.
            if (!room.isJoined()) {
                DiscussionHistory history = new DiscussionHistory();
                if (since != null) {
                    // Example: a newest row at 10:15:30 asks for history from 10:15:31, so that
                    // row is not delivered and stored a second time.
                    history.setSince(new Date(since.getTime() + 1000));
                }
                // Nickname is the own user id, with no password, waiting up to the connection's
                // reply timeout.
                room.join(AppSession.getInstance().getUser().getUserId(), null, history,
                        connection.getPacketReplyTimeout());
            }
            // Publishing before checking destroyed means either onDestroy sees the room and leaves
            // it, or this check sees the flag and leaves.
            multiUserChat = room;
            if (destroyed) {
                room.removeMessageListener(roomListener);
                room.leave();
            }
        } catch (XMPPException.XMPPErrorException e) {
            // On any failure multiUserChat stays unset or unjoined, so group sends fail with
            // sendFail until a later XMPPInitSuccess joins again.
            showRoomError(e.toString());
        } catch (SmackException.NoResponseException e) {
            showRoomError(e.toString());
        } catch (SmackException.NotConnectedException e) {
            showRoomError(e.toString());
        }
    }

    @UiThread
    public void showRoomError(String error) {
        // showError must run on the UI thread, which this hop provides for background callers.
        showError(error);
    }

    @Click(R.id.sendBtn)
    public void sendText() {
        String text = tvEdit.getText().toString().trim();
        // Whitespace-only input sends nothing; surrounding spaces are never sent.
        if (text.length() == 0) {
            return;
        }
        String time = CLJUtils.timedate(System.currentTimeMillis());
        // The field is cleared only on success, so failed text stays for another try.
        if (send(text, "text", "", time)) {
            save(text, ChatReccleAdapter.TO_USER_MSG, time);
            tvEdit.setText("");
        }
    }

    /**
     * Opens the location picker; its choice comes back as the event MAP_LOCATION.
     */
    @Click(R.id.btnLocation)
    public void chooseLocation() {
        ImUtils.hideKeyBoard(this);
        // Laid over flBody and put on the back stack, so Back closes the picker.
        BaseFragment fragment = LocationFragment_.builder().build();
        getSupportFragmentManager().beginTransaction().add(R.id.flBody, fragment).addToBackStack(null).commit();
    }

    private void showMembers() {
        BaseFragment fragment = GroupManagerFragment_.builder().chat_id(groupId).groupName(username).build();
        getSupportFragmentManager().beginTransaction().add(R.id.flBody, fragment).addToBackStack(null).commit();
    }

    /**
     * Sends "address|latitude|longitude" as a location message.
     */
    private void sendLocation(EventData event) {
        String address = (String) event.get("geoaddress");
        // Both coordinates must be present as Double; unboxing a missing one throws
        // NullPointerException. Example: "A", 1.5 and 2.25 give the body "A|1.5|2.25".
        double latitude = (Double) event.get("latitude");
        double longitude = (Double) event.get("longitude");
        String body = address + "|" + latitude + "|" + longitude;
        String time = CLJUtils.timedate(System.currentTimeMillis());
        if (send(body, "location", "", time)) {
            save(body, ChatReccleAdapter.TO_USER_Locate, time);
        }
    }

    /**
     * Sends body with the message extension (type, fromName, date, size, sendName) to the user or
     * the room; false, with an error shown, when it could not be sent.
     */
    private boolean send(String body, String msgType, String size, String time) {
        XMPPTCPConnection connection = AppSession.getInstance().getXmppConnect().getConnection();
        // The event asks for a reconnect; this send is dropped, not queued.
        if (connection == null || !connection.isConnected()) {
            showError(getString(R.string.neterror));
            EventHelper.post(new EventData("XMPPReConnect"));
            return false;
        }
        // Read once, so the check and the send below use the same room.
        MultiUserChat room = multiUserChat;
        if (isGroup() && (room == null || !room.isJoined())) {
            showError(getString(R.string.sendFail));
            return false;
        }
        String myName = AppSession.getInstance().getUser().getUserName();
        DefaultExtensionElement extension = new DefaultExtensionElement(EXTENSION_ELEMENT, EXTENSION_NAMESPACE);
        extension.setValue("type", msgType);
        // the receiver files the message under fromName: the sender, or the group
        extension.setValue("fromName", isGroup() ? username : myName);
        // Same time string that the stored row gets, so sender and receiver show the same stamp.
        extension.setValue("date", time);
        extension.setValue("size", size);
        extension.setValue("sendName", myName);
        try {
            if (isGroup()) {
                Message message = room.createMessage();
                message.setBody(body);
                message.addExtension(extension);
                room.sendMessage(message);
            } else {
                // Comparing the connection object catches a reconnect, since the old chat belongs
                // to the old connection.
                if (chat == null || chatConnection != connection) {
                    String serviceName = AppSession.getInstance().getCurrentIm().getIM_APPKEY();
                    chat = ChatManager.getInstanceFor(connection).createChat(userid + "@" + serviceName);
                    chatConnection = connection;
                }
                Message message = new Message();
                message.setBody(body);
                message.addExtension(extension);
                chat.sendMessage(message);
            }
            // True means Smack accepted the message; no delivery receipt is awaited.
            return true;
        } catch (SmackException.NotConnectedException e) {
            showError(getString(R.string.sendFail));
            return false;
        }
    }

    /**
     * Stores a sent message (messagetype 0) as a row of kind rowType and shows it.
     */
    private void save(String content, int rowType, String time) {
        try {
            save(row(content, rowType, time));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject row(String content, int rowType, String time) throws JSONException {
        JSONObject json = new JSONObject();
        // The key that voiceOnClick and other single-row updates match on.
        json.put("remote_id", String.valueOf(System.currentTimeMillis()));
        // Must be chatKey so loadHistory finds the row in this conversation.
        json.put("userid", chatKey);
        json.put("username", username);
        json.put("usercontent", content);
        json.put("type", rowType);
        json.put("messagetype", 0);
        json.put("sendstate", 1);
        json.put("time", time);
        // Rows saved here are always own messages, so they carry the own photo and user name.
        json.put("userheadicon", AppSession.getInstance().getPhotoUrl());
        json.put("sendName", AppSession.getInstance().getUser().getUserName());
        return json;
    }

    private void save(JSONObject row) {
        JSONArray array = new JSONArray();
        array.put(row);
        // After inserting, the whole list is reloaded and scrolled to the newest row.
        chatDao.insert(array);
        loadHistory();
    }

    /**
     * Picks an image or any file to send; the choice comes back in onActivityResult.
     */
    @Click(R.id.btnImage)
    public void chooseImage() {
        pick("image/*", PICK_IMAGE);
    }

    @Click(R.id.btnFile)
    public void chooseFile() {
        pick("*/*", PICK_FILE);
    }

    private void pick(String mimeType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // Limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so fragments still get their own results; cancelled picks and other
        // request codes are ignored.
        if ((requestCode == PICK_IMAGE || requestCode == PICK_FILE) && resultCode == RESULT_OK
                && data != null) {
            // A path that cannot be resolved sends nothing.
            String path = FileUtil.getRealPath(data.getData(), this);
            if (path != null) {
                upload(path, requestCode == PICK_IMAGE);
            }
        }
    }

    /**
     * Puts the file on the XMPP file server under a new name, DES-encoded as the receivers
     * download it (<xmppDocIP>/filedownload?password=<encoded name>), then sends it.
     */
    @Background
    public void upload(String path, boolean image) {
        File file = new File(path);
        String key = dataShare.desKey().get();
        // A name with no extension gives "", so the new name ends in ".".
        String extension = FilenameUtils.getExtension(file.getName());
        // Example: "photo.jpg" becomes a random UUID plus ".jpg", DES-encoded with desKey, so the
        // original name never appears in the upload address.
        String encName = new DES().Encode(UUID.randomUUID() + "." + extension, key);
        RequestParams params = new RequestParams();
        params.add("file", file);
        boolean uploaded = false;
        try {
            Response response = AppSession.getInstance().getHttpServer().executePost(
                    dataShare.xmppDocIP().get() + "/fileupload?action=upload&password=" + encName, params);
            // Only 2xx status codes count as success; the response is closed to free its
            // connection.
            uploaded = response.isSuccessful();
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (uploaded) {
            // A null fourth argument is how sendUploaded tells an image; a file also sends its
            // original name, encoded with the same key.
            sendUploaded(file, encName, image ? null : new DES().Encode(file.getName(), key));
        } else {
            // showRoomError is used because this runs on a background thread.
            showRoomError(getString(R.string.sendFail));
        }
    }

    /**
     * An image goes as its encoded name; a file as "encoded name|encoded original name" with its
     * size in KB.
     */
    @UiThread
    public void sendUploaded(File file, String encName, String encOrigName) {
        String time = CLJUtils.timedate(System.currentTimeMillis());
        boolean image = encOrigName == null;
        // Size rounds up to whole KB: 1 byte gives 1, 1024 gives 1, 1025 gives 2, an empty file 0.
        String size = image ? "" : String.valueOf((file.length() + 1023) / 1024);
        // An image body is just the encoded name; a file body is "encoded name|encoded original
        // name".
        String body = image ? encName : encName + "|" + encOrigName;
        if (send(body, image ? "image" : "file", size, time)) {
            try {
                int rowType = image ? ChatReccleAdapter.TO_USER_IMG : ChatReccleAdapter.TO_USER_File;
                JSONObject row = row(body, rowType, time);
                if (image) {
                    // Own images are shown from the local file, with no download.
                    row.put("imagelocal", file.getAbsolutePath());
                } else {
                    String extension = FilenameUtils.getExtension(file.getName());
                    // File rows reuse the image and voice columns: icon value, plain name, size
                    // with "k" and the local path.
                    row.put("imagelocal", CLJUtils.getFileImageResId(extension));
                    row.put("imageurl", file.getName());
                    row.put("size", size + "k");
                    row.put("uservoicepath", file.getAbsolutePath());
                }
                save(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A received voice was played, or a received file downloaded to its UserVoicePath: the row is
     * kept as read / downloaded.
     */
    @Override
    public void voiceOnClick(ChatModel model, int position) {
        if (model.getType() == ChatReccleAdapter.FROM_USER_File) {
            // sqlEscapeString quotes the path and doubles inner quotes, so "it's" becomes 'it''s'
            // inside the assignment UserVoicePath='...'.
            chatDao.updateFilePath("UserVoicePath=" + DatabaseUtils.sqlEscapeString(model.getUserVoicePath()),
                    model.getRemote_id());
        }
        if (model.getType() == ChatReccleAdapter.FROM_USER_VOICE || model.getType() == ChatReccleAdapter.FROM_USER_File) {
            // Set in the table and in the shown model, so the row updates without a reload.
            chatDao.updateState(1, model.getRemote_id());
            model.setSendState(1);
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        // Incoming messages and unread updates both reload the whole stored list.
        if (op.equals("smack_chat_from") || op.equals("IM_UpdateNotify")) {
            loadHistory();
        } else if (op.equals("MAP_LOCATION")) {
            sendLocation(event);
        } else if (op.equals("XMPPInitSuccess") && isGroup()) {
            // after a reconnect the room is joined on the new connection
            XMPPTCPConnection connection = AppSession.getInstance().getXmppConnect().getConnection();
            MultiUserChat room = multiUserChat;
            // Joins only when there is a connection and the room is not joined already.
            if (connection != null && (room == null || !room.isJoined())) {
                joinRoom(connection, lastMessageDate);
            }
        }
    }

    @Override
    protected void onPause() {
        // Voice playback stops when the screen leaves the foreground.
        chatAdapter.stopPlayVoice();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MediaManager.release();
        // Set before reading multiUserChat, the reverse of joinRoom's order, so one of the two
        // always leaves the room.
        destroyed = true;
        MultiUserChat room = multiUserChat;
        if (room != null) {
            room.removeMessageListener(roomListener);
            try {
                // A failed leave is only logged; the screen is closing anyway.
                room.leave();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        if (chat != null) {
            // Closes the one-to-one chat opened for this screen.
            chat.close();
        }
        super.onDestroy();
        // the screen below is resumed by now and updates its unread counts
        EventHelper.post(new EventData("IM_UpdateNotify"));
    }
}
