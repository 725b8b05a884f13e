/*
 * A single-choice form column holding two string lists, the labels shown and their values, and
 * carrying them through a Parcel after the Column fields.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列：显示项与对应值两个平行列表
 */
public class SelectColumn extends Column {

    private List<String> items = new ArrayList<>();
    private List<String> values = new ArrayList<>();

    /**
     * Returns the field itself; with no setter, filling this list is how labels are given.
     */
    public List<String> getItems() {
        return items;
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // items is written before values and the Parcel constructor reads them in that order, so
        // keep the two in step.
        dest.writeStringList(this.items);
        dest.writeStringList(this.values);
    }

    public SelectColumn() {
    }

    protected SelectColumn(Parcel in) {
        super(in);
        // A list written as null comes back null rather than empty.
        this.items = in.createStringArrayList();
        this.values = in.createStringArrayList();
    }

    public static final Parcelable.Creator<SelectColumn> CREATOR = new Parcelable.Creator<SelectColumn>() {
        @Override
        public SelectColumn createFromParcel(Parcel source) {
            return new SelectColumn(source);
        }

        @Override
        public SelectColumn[] newArray(int size) {
            return new SelectColumn[size];
        }
    };
}
