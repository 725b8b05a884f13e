/*
 * Wraps a single invitation so it can be parceled as one object.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系函信息，持有一条邀请
 */
public class CommunicationInfo implements Parcelable {

    private CommInvition invition;

    public CommInvition getInvition() {
        return invition;
    }

    public void setInvition(CommInvition invition) {
        this.invition = invition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the contents, and a null invition is
        // written and read back as null.
        dest.writeParcelable(this.invition, flags);
    }

    public CommunicationInfo() {
    }

    protected CommunicationInfo(Parcel in) {
        // The class loader of CommInvition is used to resolve the written class name when
        // unparceling.
        this.invition = in.readParcelable(CommInvition.class.getClassLoader());
    }

    public static final Parcelable.Creator<CommunicationInfo> CREATOR = new Parcelable.Creator<CommunicationInfo>() {
        @Override
        public CommunicationInfo createFromParcel(Parcel source) {
            return new CommunicationInfo(source);
        }

        @Override
        public CommunicationInfo[] newArray(int size) {
            return new CommunicationInfo[size];
        }
    };
}
