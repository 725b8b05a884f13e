/*
 * Parcelable pair of a type code and its display text, passed between components in Intents or
 * Bundles. The constructor reads strings in the same order writeToParcel writes them, and that
 * order must stay matched.
 */
package com.evvirio.bpm.notify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification category: the type code stored with each notification (Workflow, News,
 * Message ...) and the text shown as its title.
 */
public class NotifyType implements Parcelable {
    private String type;
    private String describe;

    /**
     * Both values are kept as given; null is written and read back as null by Parcel.
     */
    public NotifyType(String type, String describe) {
        this.type = type;
        this.describe = describe;
    }

    /**
     * Reads type first, then describe, mirroring writeToParcel.
     */
    protected NotifyType(Parcel in) {
        type = in.readString();
        describe = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<NotifyType> CREATOR = new Creator<NotifyType>() {
        @Override
        public NotifyType createFromParcel(Parcel in) {
            return new NotifyType(in);
        }

        @Override
        public NotifyType[] newArray(int size) {
            return new NotifyType[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getDescribe() {
        return describe;
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written and there are no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(describe);
    }
}
