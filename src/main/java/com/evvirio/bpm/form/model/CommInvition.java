/*
 * Carries one invitation: its sender, date, subject, status, the sender's photo and the list of
 * invitees. It answers the CommunicationResponse getters straight from these fields and reports no
 * nested invitation of its own. It is parceled with five strings followed by the invitee list, in
 * an order the writer and the Parcel constructor share.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 联系函邀请：发起人信息及被邀请者列表
 */
public class CommInvition implements Parcelable, CommunicationResponse {

    private String status;
    private String date;
    private String photo;
    private String inviter;
    private String subject;
    /**
     * Stays null if never set, and a null list survives a parcel round trip as null.
     */
    private ArrayList<CommInvitee> invitees;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public ArrayList<CommInvitee> getInvitees() {
        return invitees;
    }

    public void setInvitees(ArrayList<CommInvitee> invitees) {
        this.invitees = invitees;
    }

    /**
     * The user shown for an invitation is its inviter.
     */
    @Override
    public String getUserName() {
        return inviter;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    /**
     * An invitation has no nested invitation of its own; nested ones hang off its invitees.
     */
    @Override
    public CommInvition getInvition() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.date);
        dest.writeString(this.photo);
        dest.writeString(this.inviter);
        dest.writeString(this.subject);
        // Each invitee is written through its own writeToParcel; a null list is recorded as null.
        dest.writeTypedList(this.invitees);
    }

    public CommInvition() {
    }

    /**
     * Reads in write order: status, date, photo, inviter, subject, then the invitees.
     */
    protected CommInvition(Parcel in) {
        this.status = in.readString();
        this.date = in.readString();
        this.photo = in.readString();
        this.inviter = in.readString();
        this.subject = in.readString();
        // createTypedArrayList yields an ArrayList, matching the field type, and yields null where
        // a null list was written.
        this.invitees = in.createTypedArrayList(CommInvitee.CREATOR);
    }

    public static final Parcelable.Creator<CommInvition> CREATOR = new Parcelable.Creator<CommInvition>() {
        @Override
        public CommInvition createFromParcel(Parcel source) {
            return new CommInvition(source);
        }

        @Override
        public CommInvition[] newArray(int size) {
            return new CommInvition[size];
        }
    };
}
