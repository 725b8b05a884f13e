/*
 * Holds a text and a value and moves them through a Parcel, so lists of these can travel in a
 * Bundle, as the approve mode fragment's arguments do.
 */
package com.evvirio.bpm.workflow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 审批方式：显示文本和提交值
 */
public class ApproveMode implements Parcelable {

    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. Swapping either
        // side would exchange text and value.
        dest.writeString(this.text);
        dest.writeString(this.value);
    }

    public ApproveMode() {
    }

    protected ApproveMode(Parcel in) {
        this.text = in.readString();
        this.value = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel, for example when a Bundle restores a list of these with
     * getParcelableArrayList.
     */
    public static final Parcelable.Creator<ApproveMode> CREATOR = new Parcelable.Creator<ApproveMode>() {
        @Override
        public ApproveMode createFromParcel(Parcel source) {
            return new ApproveMode(source);
        }

        @Override
        public ApproveMode[] newArray(int size) {
            return new ApproveMode[size];
        }
    };
}
