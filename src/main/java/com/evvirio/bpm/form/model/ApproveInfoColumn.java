/*
 * Holds an approval column: a list of approval entries plus an optional comment configuration,
 * both parcelled after the Column base fields. ApproveInfoColumn.writeToParcel and the Parcel
 * constructor must handle fields in the same order: base data, entry list, then comment config.
 * The nested ApproveInfo parcels its six strings in one fixed order, and each CREATOR rebuilds its
 * type through the matching Parcel constructor.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批信息控件
 */
public class ApproveInfoColumn extends Column {

    /**
     * Starts as an empty list, but the setter can replace it, even with null.
     */
    private ArrayList<ApproveInfo> approveInfos = new ArrayList<>();

    private CommentCfg commentCfg ;

    public void setApproveInfos(ArrayList<ApproveInfo> approveInfos) {
        this.approveInfos = approveInfos;
    }

    public void setCommentCfg(CommentCfg commentCfg) {
        this.commentCfg = commentCfg;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this column.
     */
    public List<ApproveInfo> getApproveInfos() {
        return approveInfos;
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
        // The base class writes first, and the Parcel constructor reads it first for the same
        // reason.
        super.writeToParcel(dest, flags);
        // Pairs with createTypedArrayList in the Parcel constructor; a null list is written as a
        // marker and read back as null.
        dest.writeTypedList(approveInfos);
        // commentCfg may be null; writeParcelable records that and readParcelable then returns
        // null.
        dest.writeParcelable(this.commentCfg, 0);
    }

    public ApproveInfoColumn() {
    }

    protected ApproveInfoColumn(Parcel in) {
        super(in);
        this.approveInfos = in.createTypedArrayList(ApproveInfo.CREATOR);
        this.commentCfg = in.readParcelable(CommentCfg.class.getClassLoader());
    }

    public static final Creator<ApproveInfoColumn> CREATOR = new Creator<ApproveInfoColumn>() {
        @Override
        public ApproveInfoColumn createFromParcel(Parcel source) {
            return new ApproveInfoColumn(source);
        }

        @Override
        public ApproveInfoColumn[] newArray(int size) {
            return new ApproveInfoColumn[size];
        }
    };

    /**
     * One approval entry; every field is a plain string, and any of them may be null after
     * parcelling.
     */
    public static class ApproveInfo  implements Parcelable {
        private String caller;

        private String summary;

        private String time;

        private String actDesc;

        private String stepDesc ;

        private String signImageUrl;

        public String getSignImageUrl() {
            return signImageUrl;
        }

        public void setSignImageUrl(String signImageUrl) {
            this.signImageUrl = signImageUrl;
        }

        public String getStepDesc() {
            return stepDesc;
        }

        public void setStepDesc(String stepDesc) {
            this.stepDesc = stepDesc;
        }

        public void setCaller(String caller) {
            this.caller = caller;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setActDesc(String actDesc) {
            this.actDesc = actDesc;
        }

        public String getCaller() {
            return caller;
        }

        public String getSummary() {
            return summary;
        }

        public String getTime() {
            return time;
        }

        public String getActDesc() {
            return actDesc;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order caller, summary, time, actDesc, stepDesc, signImageUrl; the
            // Parcel constructor must read in this same order.
            dest.writeString(this.caller);
            dest.writeString(this.summary);
            dest.writeString(this.time);
            dest.writeString(this.actDesc);
            dest.writeString(this.stepDesc);
            dest.writeString(this.signImageUrl);
        }

        public ApproveInfo() {
        }

        protected ApproveInfo(Parcel in) {
            this.caller = in.readString();
            this.summary = in.readString();
            this.time = in.readString();
            this.actDesc = in.readString();
            this.stepDesc = in.readString();
            this.signImageUrl = in.readString();
        }

        public static final Creator<ApproveInfo> CREATOR = new Creator<ApproveInfo>() {
            @Override
            public ApproveInfo createFromParcel(Parcel source) {
                return new ApproveInfo(source);
            }

            @Override
            public ApproveInfo[] newArray(int size) {
                return new ApproveInfo[size];
            }
        };
    }
}
