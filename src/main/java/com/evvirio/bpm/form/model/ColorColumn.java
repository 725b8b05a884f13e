/*
 * Holds a color-picker column with an integer dataType and a color string, parcelled after the
 * Column base fields. getColor always yields a "#"-prefixed color, while getValue returns the
 * stored string unchanged.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang.StringUtils;

/**
 * 颜色选择器
 */
public class ColorColumn extends Column {
    private int dataType ;
    private String color;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getColor() {
        // Examples: "ff0000" becomes "#ff0000", "#00ff00" is kept, and null or blank becomes
        // "#000000".
        if (StringUtils.isNotBlank(color)) {
            if (!color.startsWith("#")) {
                return "#"+color;
            }else {
                return color;
            }
        }

        return "#000000";
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String getValue() {
        // Returns the raw stored text, which may be null or lack the "#" that getColor adds.
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then dataType and color; the Parcel constructor reads them back in
        // this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.dataType);
        dest.writeString(this.color);
    }

    public ColorColumn() {
    }

    protected ColorColumn(Parcel in) {
        super(in);
        this.dataType = in.readInt();
        this.color = in.readString();
    }

    public static final Creator<ColorColumn> CREATOR = new Creator<ColorColumn>() {
        @Override
        public ColorColumn createFromParcel(Parcel source) {
            return new ColorColumn(source);
        }

        @Override
        public ColorColumn[] newArray(int size) {
            return new ColorColumn[size];
        }
    };
}
