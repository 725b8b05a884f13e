/*
 * Holds a comment configuration: the event names used to add and delete comments, whether users
 * may add or delete comments, a selection value and the list of existing comments. writeToParcel
 * and the Parcel constructor keep one field order, with the two flags stored as single bytes and
 * the comment list last.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 意见配置
 */
public class CommentCfg implements Parcelable {
    private String addEventName; //添加点评的后台脚本
    /**
     * Permission flags; both default to false until set.
     */
    private boolean allowUserAddComment ;
    private boolean allowUserDeleteComment ;
    private String selectionAct ;
    private String deleteEventName ;

    /**
     * Starts empty; the setter may replace it with another list, including null.
     */
    private ArrayList<Comment> comments = new ArrayList<>() ;

    public void setAddEventName(String addEventName) {
        this.addEventName = addEventName;
    }

    public void setAllowUserAddComment(boolean allowUserAddComment) {
        this.allowUserAddComment = allowUserAddComment;
    }

    public void setAllowUserDeleteComment(boolean allowUserDeleteComment) {
        this.allowUserDeleteComment = allowUserDeleteComment;
    }

    public void setSelectionAct(String selectionAct) {
        this.selectionAct = selectionAct;
    }

    public void setDeleteEventName(String deleteEventName) {
        this.deleteEventName = deleteEventName;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public String getAddEventName() {
        return addEventName;
    }

    public boolean isAllowUserAddComment() {
        return allowUserAddComment;
    }

    public boolean isAllowUserDeleteComment() {
        return allowUserDeleteComment;
    }

    public String getSelectionAct() {
        return selectionAct;
    }

    public String getDeleteEventName() {
        return deleteEventName;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.addEventName);
        // Each flag becomes one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.allowUserAddComment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowUserDeleteComment ? (byte) 1 : (byte) 0);
        dest.writeString(this.selectionAct);
        dest.writeString(this.deleteEventName);
        // writeList stores each element together with its type, so readList can rebuild the
        // elements with the Comment class loader.
        dest.writeList(this.comments);
    }

    public CommentCfg() {
    }

    protected CommentCfg(Parcel in) {
        this.addEventName = in.readString();
        this.allowUserAddComment = in.readByte() != 0;
        this.allowUserDeleteComment = in.readByte() != 0;
        this.selectionAct = in.readString();
        this.deleteEventName = in.readString();
        // A new list is created before reading, so the rebuilt object holds its own list even if
        // none was written.
        this.comments = new ArrayList<Comment>();
        in.readList(this.comments, Comment.class.getClassLoader());
    }

    public static final Parcelable.Creator<CommentCfg> CREATOR = new Parcelable.Creator<CommentCfg>() {
        @Override
        public CommentCfg createFromParcel(Parcel source) {
            return new CommentCfg(source);
        }

        @Override
        public CommentCfg[] newArray(int size) {
            return new CommentCfg[size];
        }
    };
}
