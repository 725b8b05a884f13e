/*
 * Carries a server-built "choose next activity" dialog between Android components as a Parcel: a
 * title, the URL to submit to, and a list of Result entries that each hold display text and the
 * value sent when picked. writeToParcel and the Parcel constructor must stay in step. The outer
 * object writes title, actionUrl, then the list, and each Result writes text then value, so
 * reordering or adding a field on one side only shifts every later read. The static CREATOR fields
 * are what the framework uses to rebuild both types.
 */
package com.evvirio.bpm.workflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 选择下一活动：服务器返回的 LBChooseResult 对话框，选中项的 value 提交到 actionUrl
 */
public class ChooseResult implements Parcelable {

    private String title;
    private String actionUrl;
    private ArrayList<Result> results;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public ArrayList<Result> getResults() {
        return results;
    }

    public void setResults(ArrayList<Result> results) {
        this.results = results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.actionUrl);
        // writeTypedList hands each entry to Result.writeToParcel. A null list is written as a
        // marker that createTypedArrayList turns back into null, so a dialog without results
        // round-trips as null, not as an empty list.
        dest.writeTypedList(this.results);
    }

    public ChooseResult() {
    }

    protected ChooseResult(Parcel in) {
        this.title = in.readString();
        this.actionUrl = in.readString();
        // Uses Result.CREATOR, so this read depends on Result's own text-then-value layout.
        this.results = in.createTypedArrayList(Result.CREATOR);
    }

    public static final Parcelable.Creator<ChooseResult> CREATOR = new Parcelable.Creator<ChooseResult>() {
        @Override
        public ChooseResult createFromParcel(Parcel source) {
            return new ChooseResult(source);
        }

        @Override
        public ChooseResult[] newArray(int size) {
            return new ChooseResult[size];
        }
    };

    /**
     * 一个可选活动：显示文本和提交值
     */
    public static class Result implements Parcelable {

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
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor below; either string may be null and survives
            // the round trip.
            dest.writeString(this.text);
            dest.writeString(this.value);
        }

        public Result() {
        }

        protected Result(Parcel in) {
            this.text = in.readString();
            this.value = in.readString();
        }

        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
