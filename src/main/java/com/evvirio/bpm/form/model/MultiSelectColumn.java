/*
 * A multiple-choice form column keeping three lists of strings: the labels shown, the values
 * behind them and the values currently chosen. Its submitted value is built from the chosen values
 * only, and all three lists travel through a Parcel after the Column fields.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列：显示项、对应值与已选值
 */
public class MultiSelectColumn extends Column {

    /**
     * The three lists are written and read in the order items, values, selectedValues.
     */
    private List<String> items = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private List<String> selectedValues = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }

    public List<String> getValues() {
        return values;
    }

    public List<String> getSelectedValues() {
        // Returns the field itself, so selecting or clearing is done by changing this list
        // directly.
        return selectedValues;
    }

    /**
     * The submitted value is the selected values joined with ";".
     */
    @Override
    public String getValue() {
        // For example chosen values "a" and "b" give "a;b"; an empty list gives an empty string,
        // and a null list, which can come back from a Parcel, gives null.
        return StringUtils.join(selectedValues, ";");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.items);
        dest.writeStringList(this.values);
        dest.writeStringList(this.selectedValues);
    }

    public MultiSelectColumn() {
    }

    protected MultiSelectColumn(Parcel in) {
        super(in);
        // Same order as writeToParcel; a list written as null is read back as null, not empty.
        this.items = in.createStringArrayList();
        this.values = in.createStringArrayList();
        this.selectedValues = in.createStringArrayList();
    }

    public static final Parcelable.Creator<MultiSelectColumn> CREATOR = new Parcelable.Creator<MultiSelectColumn>() {
        @Override
        public MultiSelectColumn createFromParcel(Parcel source) {
            return new MultiSelectColumn(source);
        }

        @Override
        public MultiSelectColumn[] newArray(int size) {
            return new MultiSelectColumn[size];
        }
    };
}
