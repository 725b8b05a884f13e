/*
 * A form column whose content is web material, with dataType telling whether the value is HTML or
 * a url; dataType is carried through a Parcel after the Column fields.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网页列：值为 html 内容或 url
 */
public class WebColumn extends Column {

    /**
     * "html" or "url".
     */
    private String dataType;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, so the Parcel constructor reads it after super(in).
        dest.writeString(this.dataType);
    }

    public WebColumn() {
    }

    protected WebColumn(Parcel in) {
        super(in);
        this.dataType = in.readString();
    }

    public static final Parcelable.Creator<WebColumn> CREATOR = new Parcelable.Creator<WebColumn>() {
        @Override
        public WebColumn createFromParcel(Parcel source) {
            return new WebColumn(source);
        }

        @Override
        public WebColumn[] newArray(int size) {
            return new WebColumn[size];
        }
    };
}
