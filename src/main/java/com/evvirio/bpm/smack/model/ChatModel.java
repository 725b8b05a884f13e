/*
 * Holds one stored chat row, read from and written to the ChatModel table through ActiveAndroid.
 * The chat screen builds sent rows as JSON and turns them into this model through the JSON
 * constructor. Several columns hold different things depending on the row kind: imageLocal,
 * imageUrl, size and UserVoicePath carry file details for file rows. UserId is the conversation
 * key, not always the sender.
 */
package com.evvirio.bpm.smack.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * ActiveAndroid entity for one chat message in table ChatModel: text, image, voice, file or
 * location, sent or received (type picks the row kind of ChatReccleAdapter).
 */
@Table(name = "ChatModel")
public class ChatModel extends Model {

    /**
     * Message text, or the encoded body of a location, image or file message.
     */
    @Column(name = "UserContent")
    public String UserContent;

    @Column(name = "Uid")
    public String Uid;

    /**
     * Key that later updates of a single row match on; the chat screen fills it with the current
     * time in milliseconds.
     */
    @Column(name = "remote_id")
    public String remote_id;

    /**
     * Conversation key shared by all rows of one chat: the peer's user id, or for a group the room
     * address cut at its first dot.
     */
    @Column(name = "UserId")
    public String UserId;

    /**
     * Name of the conversation, peer or group, rather than of the sender.
     */
    @Column(name = "UserName")
    public String UserName;

    @Column(name = "UserHeadIcon")
    public String UserHeadIcon;

    /**
     * Kept as text; the chat screen parses the newest one with the pattern yyyy-MM-dd HH:mm:ss.
     */
    @Column(name = "time")
    public String time;

    @Column(name = "type")
    public int type;

    /**
     * Empty for images, or a size in KB with a trailing "k" for sent files.
     */
    @Column(name = "size")
    public String size;

    /**
     * Messages sent from the chat screen are stored with 0.
     */
    @Column(name = "messagetype")
    public int messagetype;

    @Column(name = "UserVoiceTime")
    public float UserVoiceTime;

    @Column(name = "UserVoicePath")
    public String UserVoicePath;

    @Column(name = "UserVoiceUrl")
    public String UserVoiceUrl;

    /**
     * Sent rows start at 1; received voice and file rows are set to 1 once played or downloaded.
     */
    @Column(name = "sendState")
    public int sendState;

    /**
     * For a sent file, the plain original file name.
     */
    @Column(name = "imageUrl")
    public String imageUrl;

    @Column(name = "imageIconUrl")
    public String imageIconUrl;

    /**
     * For a sent image, the local file path; for a sent file, the icon value chosen from its
     * extension.
     */
    @Column(name = "imageLocal")
    public String imageLocal;

    @Column(name = "read")
    public int read;

    /**
     * User name of the person who wrote the message, used when UserName is a group.
     */
    @Column(name = "sendName")
    public String sendName;

    @Column(name = "srcflag")
    public String srcflag;

    /**
     * No-argument constructor that ActiveAndroid uses to create instances when it loads rows.
     */
    public ChatModel() {
    }

    /**
     * Reads a message as BaseFragmentActivity.refresh writes it, with lower-case keys.
     */
    public ChatModel(JSONObject obj) {
        // Missing keys leave strings empty and numbers 0. Uid, imageIconUrl, read and srcflag are
        // never read here, so they keep their defaults.
        UserContent = obj.optString("usercontent", "");
        remote_id = obj.optString("remote_id", "");
        UserId = obj.optString("userid", "");
        UserName = obj.optString("username", "");
        UserHeadIcon = obj.optString("userheadicon", "");
        time = obj.optString("time", "");
        type = obj.optInt("type");
        size = obj.optString("size", "");
        messagetype = obj.optInt("messagetype");
        // optDouble gives a double, which is narrowed to float to fit the column.
        UserVoiceTime = (float) obj.optDouble("uservoicetime", 0);
        UserVoicePath = obj.optString("uservoicepath", "");
        UserVoiceUrl = obj.optString("uservoiceurl", "");
        sendState = obj.optInt("sendstate");
        imageUrl = obj.optString("imageurl", "");
        imageLocal = obj.optString("imagelocal", "");
        // sendName is the one camel-case key, matching what the chat screen writes.
        sendName = obj.optString("sendName", "");
    }

    public String getUserContent() {
        return UserContent;
    }

    public void setUserContent(String UserContent) {
        this.UserContent = UserContent;
    }

    public String getUid() {
        return Uid;
    }

    public void setUid(String Uid) {
        this.Uid = Uid;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserHeadIcon() {
        return UserHeadIcon;
    }

    public void setUserHeadIcon(String UserHeadIcon) {
        this.UserHeadIcon = UserHeadIcon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public float getUserVoiceTime() {
        return UserVoiceTime;
    }

    public void setUserVoiceTime(float UserVoiceTime) {
        this.UserVoiceTime = UserVoiceTime;
    }

    public String getUserVoicePath() {
        return UserVoicePath;
    }

    public void setUserVoicePath(String UserVoicePath) {
        this.UserVoicePath = UserVoicePath;
    }

    public String getUserVoiceUrl() {
        return UserVoiceUrl;
    }

    public void setUserVoiceUrl(String UserVoiceUrl) {
        this.UserVoiceUrl = UserVoiceUrl;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageIconUrl() {
        return imageIconUrl;
    }

    public void setImageIconUrl(String imageIconUrl) {
        this.imageIconUrl = imageIconUrl;
    }

    public String getImageLocal() {
        return imageLocal;
    }

    public void setImageLocal(String imageLocal) {
        this.imageLocal = imageLocal;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getSrcflag() {
        return srcflag;
    }

    public void setSrcflag(String srcflag) {
        this.srcflag = srcflag;
    }

}
