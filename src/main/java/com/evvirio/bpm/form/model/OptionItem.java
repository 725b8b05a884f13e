/*
 * A single option pairing a value with a note, copied through a Parcel as two strings, value
 * first.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选项：值及其说明
 */
public class OptionItem implements Parcelable {

    private String value;
    private String note;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null; the Parcel constructor reads them in this same order.
        dest.writeString(this.value);
        dest.writeString(this.note);
    }

    public OptionItem() {
    }

    protected OptionItem(Parcel in) {
        this.value = in.readString();
        this.note = in.readString();
    }

    /**
     * Rebuilds an OptionItem from a Parcel via the protected constructor; newArray serves array
     * creation.
     */
    public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };
}
