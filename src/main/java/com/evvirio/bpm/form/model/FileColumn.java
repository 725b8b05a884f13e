/*
 * Describes a file-upload field. It holds the Column fields plus a file name, server url, state
 * code, description of allowed types, size and a document flag. It parcels like Column and appends
 * its six fields after the base ones.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附件列
 */
public class FileColumn extends Column {

    private String filename;
    /**
     * 0: on the server, 2: deleted, 3: row hidden.
     */
    private int fileState;
    private String fileUrl;
    private String fileTypesDescription;
    private int fileSize;
    private boolean hasDocument;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFileTypesDescription(String fileTypesDescription) {
        this.fileTypesDescription = fileTypesDescription;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setHasDocument(boolean hasDocument) {
        this.hasDocument = hasDocument;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Column's fields lead the parcel and the Parcel constructor calls super(in) first, so a
        // new field here must be read at the same position there.
        super.writeToParcel(dest, flags);
        dest.writeString(this.filename);
        dest.writeInt(this.fileState);
        dest.writeString(this.fileUrl);
        dest.writeString(this.fileTypesDescription);
        dest.writeInt(this.fileSize);
        dest.writeByte(this.hasDocument ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves fileState at 0, which is the on-server state.
     */
    public FileColumn() {
    }

    protected FileColumn(Parcel in) {
        super(in);
        this.filename = in.readString();
        this.fileState = in.readInt();
        this.fileUrl = in.readString();
        this.fileTypesDescription = in.readString();
        this.fileSize = in.readInt();
        this.hasDocument = in.readByte() != 0;
    }

    /**
     * Builds a FileColumn so the file fields are read back; Column.CREATOR would not read them.
     */
    public static final Parcelable.Creator<FileColumn> CREATOR = new Parcelable.Creator<FileColumn>() {
        @Override
        public FileColumn createFromParcel(Parcel source) {
            return new FileColumn(source);
        }

        @Override
        public FileColumn[] newArray(int size) {
            return new FileColumn[size];
        }
    };
}
