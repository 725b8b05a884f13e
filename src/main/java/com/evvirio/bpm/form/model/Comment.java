/*
 * Holds one common comment as an id, its text in cnt and a type code, parceled in that order so it
 * can be passed in a Bundle or Intent.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 常用意见
 */
public class Comment implements Parcelable {

    private String id;
    private String cnt;
    /**
     * 2: the user's own comment, which may be deleted.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The wheel dialog shows toString(), so this gives the comment text.
     */
    @Override
    public String toString() {
        // Returns null when cnt was never set.
        return cnt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.cnt);
        // Written last and read last in the Parcel constructor; a new field must go at the same
        // position in both.
        dest.writeInt(this.type);
    }

    public Comment() {
    }

    protected Comment(Parcel in) {
        this.id = in.readString();
        this.cnt = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
