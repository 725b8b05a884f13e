/*
 * Holds one comment of a news item as plain fields filled through setters: ids, author name and
 * photo, date, text and whether it belongs to the current user. All values are strings kept as
 * received; nothing here parses or validates them.
 */
package com.evvirio.bpm.news.model;

/**
 * One comment of a BPM news item, as listed by NewsServer.newsComments; comment holds HTML.
 */
public class BpmComments {
    private String id;
    private String uid;
    /**
     * Author fields as received: userName is shown as the name and photo as the picture reference.
     */
    private String userName;
    private String photo;
    /**
     * Stored as text; no date parsing happens in this class.
     */
    private String date;
    private String comment;
    /**
     * Defaults to false until setSelf is called.
     */
    private boolean self;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * True when the comment was written by the current user, who may then delete it.
     */
    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }
}
