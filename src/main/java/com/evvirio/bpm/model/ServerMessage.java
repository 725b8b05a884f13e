/*
 * Carries one instant message: text content, numeric message, sender and session ids, the sender's
 * name and photo, client and server time strings, and the list of recipients. It is a plain holder
 * with no validation. Each setter stores its argument and each getter returns it unchanged.
 */
package com.evvirio.bpm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * IM消息类
 */
public class ServerMessage {
    private String content;
    private int MESSAGE_ID;
    private int Sender;
    /**
     * time and servertime are kept as separate strings. No code here parses or compares them.
     */
    private String time;
    private String sendUser;
    private String servertime;
    private int SESSION_ID;
    private String photo;
    /**
     * Declared as ArrayList for the setter, while getRecvUsers exposes it as a List. The same list
     * object is returned, so changes a caller makes to it show up in this message.
     */
    private ArrayList<RecvUsersEntity> recvUsers;

    public void setContent(String content) {
        this.content = content;
    }

    public void setMESSAGE_ID(int MESSAGE_ID) {
        this.MESSAGE_ID = MESSAGE_ID;
    }

    public void setSender(int Sender) {
        this.Sender = Sender;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }

    public void setSESSION_ID(int SESSION_ID) {
        this.SESSION_ID = SESSION_ID;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRecvUsers(ArrayList<RecvUsersEntity> recvUsers) {
        this.recvUsers = recvUsers;
    }

    public String getContent() {
        return content;
    }

    public int getMESSAGE_ID() {
        return MESSAGE_ID;
    }

    public int getSender() {
        return Sender;
    }

    public String getTime() {
        return time;
    }

    public String getSendUser() {
        return sendUser;
    }

    public String getServertime() {
        return servertime;
    }

    public int getSESSION_ID() {
        return SESSION_ID;
    }

    public String getPhoto() {
        return photo;
    }

    public List<RecvUsersEntity> getRecvUsers() {
        return recvUsers;
    }

    /**
     * A non-static inner class, so each RecvUsersEntity needs an enclosing ServerMessage instance
     * to be constructed. It holds a recipient's id, name and photo as strings.
     */
    public class RecvUsersEntity {
        private String id;
        private String name;
        private String photo;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
