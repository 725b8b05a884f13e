/*
 * A titled group of form columns that can pass through a Parcel with each column keeping its
 * concrete subclass. Writing puts the title, then a count and each column; reading mirrors this,
 * building a list of exactly that many columns, or leaving columns null when the count is -1.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单分组，包含若干列
 */
public class Section implements Parcelable {

    private String title;
    /**
     * May hold a mix of Column subclasses, such as SelectColumn and WebColumn; null until set or
     * read.
     */
    private List<Column> columns;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // Each column is written with its own class name so that subclasses come back as
        // themselves; -1 marks a null list.
        if (this.columns == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.columns.size());
            for (Column column : this.columns) {
                // A null entry in the list is written as well and comes back as null.
                dest.writeParcelable(column, flags);
            }
        }
    }

    public Section() {
    }

    protected Section(Parcel in) {
        this.title = in.readString();
        int size = in.readInt();
        // A count of -1 leaves columns null, so a section written with no list reads back with
        // none, while 0 gives an empty list.
        if (size >= 0) {
            this.columns = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Column's class loader is used to find the subclass named in the Parcel.
                Column column = in.readParcelable(Column.class.getClassLoader());
                this.columns.add(column);
            }
        }
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
