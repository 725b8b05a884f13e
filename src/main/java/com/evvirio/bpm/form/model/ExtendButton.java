/*
 * Holds one extra form button's name, event name, text, record type and event-source flag, and
 * moves it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same field order, and CREATOR rebuilds instances through that constructor, so a new
 * field has to be added at the same position in both.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extend按钮
 */
public class ExtendButton implements Parcelable {

    private String name;
    private String eventName;
    private String text;
    private int recType;
    private boolean isEventSource;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public boolean isEventSource() {
        return isEventSource;
    }

    public void setEventSource(boolean eventSource) {
        isEventSource = eventSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.eventName);
        dest.writeString(this.text);
        dest.writeInt(this.recType);
        // The flag is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isEventSource ? (byte) 1 : (byte) 0);
    }

    public ExtendButton() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value.
     */
    protected ExtendButton(Parcel in) {
        this.name = in.readString();
        this.eventName = in.readString();
        this.text = in.readString();
        this.recType = in.readInt();
        this.isEventSource = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ExtendButton> CREATOR = new Parcelable.Creator<ExtendButton>() {
        @Override
        public ExtendButton createFromParcel(Parcel source) {
            return new ExtendButton(source);
        }

        @Override
        public ExtendButton[] newArray(int size) {
            return new ExtendButton[size];
        }
    };
}
