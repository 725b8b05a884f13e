/*
 * Holds a decimal-number column with a format string and a number of fraction digits, parcelled
 * after the Column base fields in that order.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 浮点数值
 */
public class DecimalColumn extends Column {
    private String format ;
    /**
     * Defaults to 0 until set.
     */
    private int fractionDigits ;//小数位数

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields as format then fractionDigits, matching the read order in
        // the Parcel constructor.
        dest.writeString(this.format);
        dest.writeInt(this.fractionDigits);
    }

    public DecimalColumn() {
    }

    protected DecimalColumn(Parcel in) {
        super(in);
        this.format = in.readString();
        this.fractionDigits = in.readInt();
    }

    public static final Creator<DecimalColumn> CREATOR = new Creator<DecimalColumn>() {
        @Override
        public DecimalColumn createFromParcel(Parcel source) {
            return new DecimalColumn(source);
        }

        @Override
        public DecimalColumn[] newArray(int size) {
            return new DecimalColumn[size];
        }
    };
}
