/*
 * Holds one participant's reply to a communication: the invitation it belongs to plus photo, date,
 * answerer, status, tip and summary strings. It serves as a CommunicationResponse by mapping
 * getUserName to the answerer and getSubject to the summary; getDate, getPhoto, getStatus and
 * getInvition already match. writeToParcel and the Parcel constructor share one field order,
 * starting with the nested invitation.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 被邀请者
 * 实际上是 CommInvitation 参与者的基本信息
 */
public class CommInvitee  implements Parcelable, CommunicationResponse {
    /**
     * Parcelled as a nested Parcelable; may be null, in which case it is read back as null.
     */
    private CommInvition invition ;
    private String photo ;
    private String date ;
    private String answerer ;
    private String status ;
    private String tip;
    private String summary;

    public String getAnswerer() {
        return answerer;
    }

    public void setAnswerer(String answerer) {
        this.answerer = answerer;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setInvition(CommInvition invition) {
        this.invition = invition;
    }

    public CommInvition getInvition() {
        return invition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here, invitation first and summary last, must match the Parcel constructor
        // exactly.
        dest.writeParcelable(this.invition, 0);
        dest.writeString(this.photo);
        dest.writeString(this.date);
        dest.writeString(this.answerer);
        dest.writeString(this.status);
        dest.writeString(this.tip);
        dest.writeString(this.summary);
    }

    public CommInvitee() {
    }

    protected CommInvitee(Parcel in) {
        // Uses the invitation class's own class loader so the nested object can be rebuilt.
        this.invition = in.readParcelable(CommInvition.class.getClassLoader());
        this.photo = in.readString();
        this.date = in.readString();
        this.answerer = in.readString();
        this.status = in.readString();
        this.tip = in.readString();
        this.summary = in.readString();
    }

    public static final Creator<CommInvitee> CREATOR = new Creator<CommInvitee>() {
        @Override
        public CommInvitee createFromParcel(Parcel source) {
            return new CommInvitee(source);
        }

        @Override
        public CommInvitee[] newArray(int size) {
            return new CommInvitee[size];
        }
    };

    /**
     * Reply author shown through the shared response interface.
     */
    @Override
    public String getUserName() {
        return getAnswerer();
    }

    /**
     * The shared interface calls the summary text the subject.
     */
    @Override
    public String getSubject() {
        return getSummary();
    }
}
