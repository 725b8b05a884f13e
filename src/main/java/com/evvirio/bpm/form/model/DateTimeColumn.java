/*
 * Adds the server's date-time format to a Column; validation and every other field come unchanged
 * from Column.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日期时间列
 */
public class DateTimeColumn extends Column {

    /**
     * Server format: "Y-m-d", "Y-m-d H:i" or "Y-m-d H:i:s".
     */
    private String format;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so format follows Column's flags in the parcel; the Parcel
        // constructor calls super(in) before reading format for the same reason.
        super.writeToParcel(dest, flags);
        dest.writeString(this.format);
    }

    public DateTimeColumn() {
    }

    protected DateTimeColumn(Parcel in) {
        super(in);
        this.format = in.readString();
    }

    /**
     * Needed so a parceled date-time column comes back with its format instead of as a plain
     * Column.
     */
    public static final Parcelable.Creator<DateTimeColumn> CREATOR = new Parcelable.Creator<DateTimeColumn>() {
        @Override
        public DateTimeColumn createFromParcel(Parcel source) {
            return new DateTimeColumn(source);
        }

        @Override
        public DateTimeColumn[] newArray(int size) {
            return new DateTimeColumn[size];
        }
    };
}
