/*
 * Describes the columns of a list's records and can pass through a Parcel together with its nested
 * Field list. The outer writeToParcel writes four strings and a boolean byte, then the fields as a
 * typed list in which each Field writes itself. The Parcel constructors read everything back in
 * the same order, and the outer one uses Field.CREATOR to rebuild the list.
 */
package com.evvirio.bpm.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * How the records of a list are shown (the "model" of a list answer): which column is the id, the
 * display text and the code, the row template, and the fields with their titles and business
 * types.
 */
public class RecordDefine implements Parcelable {
    private String idCol;
    private String displayCol;
    private String codeCol;
    private String tpl;
    private boolean displayAllCols;
    /**
     * May be null; writeToParcel then writes a null list, and the Parcel constructor reads null
     * back.
     */
    private List<Field> fields;

    public RecordDefine() {
    }

    /**
     * Reads idCol, displayCol, codeCol and tpl, then the displayAllCols byte, then the fields
     * list, matching the write order in writeToParcel.
     */
    protected RecordDefine(Parcel in) {
        idCol = in.readString();
        displayCol = in.readString();
        codeCol = in.readString();
        tpl = in.readString();
        displayAllCols = in.readByte() != 0;
        // createTypedArrayList builds a new ArrayList by calling Field.CREATOR for each entry, and
        // returns null when a null list was written.
        fields = in.createTypedArrayList(Field.CREATOR);
    }

    public static final Creator<RecordDefine> CREATOR = new Creator<RecordDefine>() {
        @Override
        public RecordDefine createFromParcel(Parcel in) {
            return new RecordDefine(in);
        }

        @Override
        public RecordDefine[] newArray(int size) {
            return new RecordDefine[size];
        }
    };

    public String getIdCol() {
        return idCol;
    }

    public void setIdCol(String idCol) {
        this.idCol = idCol;
    }

    public String getDisplayCol() {
        return displayCol;
    }

    public void setDisplayCol(String displayCol) {
        this.displayCol = displayCol;
    }

    public String getCodeCol() {
        return codeCol;
    }

    public void setCodeCol(String codeCol) {
        this.codeCol = codeCol;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    public boolean isDisplayAllCols() {
        return displayAllCols;
    }

    public void setDisplayAllCols(boolean displayAllCols) {
        this.displayAllCols = displayAllCols;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idCol);
        dest.writeString(displayCol);
        dest.writeString(codeCol);
        dest.writeString(tpl);
        dest.writeByte((byte) (displayAllCols ? 1 : 0));
        // A null list is passed on as null rather than copied, since new ArrayList(null) would
        // throw a NullPointerException.
        dest.writeTypedList(fields == null ? null : new ArrayList<Field>(fields));
    }

    /**
     * One field of the records: its key, its title and its business type (801 = photo).
     */
    public static class Field implements Parcelable {
        private String name;
        private String title;
        /**
         * A plain int that defaults to 0 when unset; nothing in this class checks its value.
         */
        private int bizType;

        public Field() {
        }

        /**
         * Reads name, title and bizType in the order writeToParcel writes them; the outer
         * RecordDefine depends on this when it rebuilds its fields list.
         */
        protected Field(Parcel in) {
            name = in.readString();
            title = in.readString();
            bizType = in.readInt();
        }

        public static final Creator<Field> CREATOR = new Creator<Field>() {
            @Override
            public Field createFromParcel(Parcel in) {
                return new Field(in);
            }

            @Override
            public Field[] newArray(int size) {
                return new Field[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getBizType() {
            return bizType;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(title);
            dest.writeInt(bizType);
        }
    }
}
