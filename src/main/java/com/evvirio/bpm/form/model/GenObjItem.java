/*
 * Pairs an object type with a record value, plus a description and link type, and parcels the four
 * strings in declaration order.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关联对象项：对象类型及其记录值
 */
public class GenObjItem implements Parcelable {

    private String value;
    private String object;
    private String describe;
    private String linkType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * Submitted form of the item: object and value joined with "#".
     */
    public String getGenValue() {
        // Example: object "task" and value "42" give "task#42". A null part is joined as the text
        // "null", so an unset value gives "task#null", and the result is never null.
        return object + "#" + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this same order: value, object, describe, linkType.
        dest.writeString(this.value);
        dest.writeString(this.object);
        dest.writeString(this.describe);
        dest.writeString(this.linkType);
    }

    public GenObjItem() {
    }

    protected GenObjItem(Parcel in) {
        this.value = in.readString();
        this.object = in.readString();
        this.describe = in.readString();
        this.linkType = in.readString();
    }

    public static final Parcelable.Creator<GenObjItem> CREATOR = new Parcelable.Creator<GenObjItem>() {
        @Override
        public GenObjItem createFromParcel(Parcel source) {
            return new GenObjItem(source);
        }

        @Override
        public GenObjItem[] newArray(int size) {
            return new GenObjItem[size];
        }
    };
}
