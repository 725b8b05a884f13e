/*
 * Holds a communication column: its list of communication entries and an optional comment
 * configuration, parcelled after the Column base fields. Whether the column is submitted or
 * validated depends on that configuration: without one the column is never submitted and always
 * passes validation; with one, the base class decides.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 联系函
 */
public class CommunicationColumn extends Column {

    /**
     * Has no default value, so it stays null until set or rebuilt from a parcel.
     */
    private ArrayList<CommunicationInfo> communicationInfos  ;

    private CommentCfg commentCfg;

    public void setCommunicationInfos(ArrayList<CommunicationInfo> communicationInfos) {
        this.communicationInfos = communicationInfos;
    }

    public ArrayList<CommunicationInfo> getCommunicationInfos() {
        return communicationInfos;
    }

    public void setCommentCfg(CommentCfg commentCfg) {
        this.commentCfg = commentCfg;
    }

    public CommentCfg getCommentCfg() {
        return commentCfg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads these back in the same order: entry list, then comment
        // config.
        dest.writeTypedList(this.communicationInfos);
        dest.writeParcelable(this.commentCfg, 0);
    }

    public CommunicationColumn() {
    }

    protected CommunicationColumn(Parcel in) {
        super(in);
        // A list is created before readTypedList, which fills an existing list rather than
        // returning one.
        this.communicationInfos = new ArrayList<CommunicationInfo>();
        in.readTypedList(this.communicationInfos, CommunicationInfo.CREATOR);
        this.commentCfg = in.readParcelable(CommentCfg.class.getClassLoader());
    }

    public static final Creator<CommunicationColumn> CREATOR = new Creator<CommunicationColumn>() {
        @Override
        public CommunicationColumn createFromParcel(Parcel source) {
            return new CommunicationColumn(source);
        }

        @Override
        public CommunicationColumn[] newArray(int size) {
            return new CommunicationColumn[size];
        }
    };

    @Override
    public boolean isSubmit() {
        // With no comment config there is nothing to send, so the column is left out of
        // submission.
        return commentCfg == null ? false : super.isSubmit();
    }

    @Override
    public boolean validate() {
        // With no comment config the column cannot fail validation; otherwise the base rules
        // apply.
        return commentCfg == null ? true : super.validate();
    }
}
