/*
 * Holds a data-list column: its record count and four permission flags for deleting, adding,
 * editing and selecting rows, parcelled after the Column base fields. It is never submitted with
 * the form, and it validates only on its record count against the base allow-blank setting.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 数据列表
 */
public class DataListColumn extends Column {
    /**
     * Number of rows; validate treats zero as empty.
     */
    private int recordCount ;
    private boolean allowDelete ;
    private boolean allowNew ;
    private boolean allowEdit ;
    private boolean allowSelect ;


    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public boolean isAllowNew() {
        return allowNew;
    }

    public void setAllowNew(boolean allowNew) {
        this.allowNew = allowNew;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public boolean isAllowSelect() {
        return allowSelect;
    }

    public void setAllowSelect(boolean allowSelect) {
        this.allowSelect = allowSelect;
    }

    @Override
    public boolean isSubmit() {
        // The column is never part of form submission.
        return false;
    }

    @Override
    public boolean validate() {
        // Passes when blanks are allowed or rows exist; for example, allowBlank false with 0
        // records fails, and with 3 records passes.
        return super.isAllowBlank() || getRecordCount() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.recordCount);
        // The four flags are stored as bytes in the order delete, new, edit, select; the Parcel
        // constructor must read them in this same order.
        dest.writeByte(this.allowDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowSelect ? (byte) 1 : (byte) 0);
    }

    public DataListColumn() {
    }

    protected DataListColumn(Parcel in) {
        super(in);
        this.recordCount = in.readInt();
        this.allowDelete = in.readByte() != 0;
        this.allowNew = in.readByte() != 0;
        this.allowEdit = in.readByte() != 0;
        this.allowSelect = in.readByte() != 0;
    }

    public static final Creator<DataListColumn> CREATOR = new Creator<DataListColumn>() {
        @Override
        public DataListColumn createFromParcel(Parcel source) {
            return new DataListColumn(source);
        }

        @Override
        public DataListColumn[] newArray(int size) {
            return new DataListColumn[size];
        }
    };
}
