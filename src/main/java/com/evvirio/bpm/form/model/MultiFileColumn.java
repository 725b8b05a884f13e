/*
 * Holds the list of attachments of a form column that accepts several files and carries it across
 * Parcels. The column's own fields are written by FileColumn first and the item list follows; the
 * Parcel constructor reads them back in the same order, so the two must change together. Each
 * FileItem writes and reads its five fields in the fixed order id, filename, state, link, fileId.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 多附件列
 */
public class MultiFileColumn extends FileColumn {

    /**
     * Starts empty, but setFileItems and the Parcel constructor can replace it with any list,
     * including null, which is why the size and add methods check for null.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();

    /**
     * Returns the field itself, so changes made through the returned list change this column.
     */
    public ArrayList<FileItem> getFileItems() {
        return fileItems;
    }

    public void setFileItems(ArrayList<FileItem> fileItems) {
        // Keeps the caller's list as given, so later changes on either side are shared.
        this.fileItems = fileItems;
    }

    public int getFileItemsSize() {
        // A null list counts as zero items.
        return fileItems == null ? 0 : fileItems.size();
    }

    /**
     * Adds a file that has just been uploaded; it is on the server, so its state is 0.
     */
    public void addFileItem(int id, String filename) {
        // Recreates the list if setFileItems or a Parcel left it null.
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        }
        FileItem item = new FileItem();
        item.setId(id);
        item.setFilename(filename);
        item.setState(0);
        // Ids are not checked, so adding the same id twice gives two items.
        fileItems.add(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes a count and then each item through FileItem.writeToParcel; a null
        // list is written so that createTypedArrayList reads it back as null.
        dest.writeTypedList(this.fileItems);
    }

    public MultiFileColumn() {
    }

    protected MultiFileColumn(Parcel in) {
        // The parent's fields must be read before the list to match the write order.
        super(in);
        this.fileItems = in.createTypedArrayList(FileItem.CREATOR);
    }

    public static final Parcelable.Creator<MultiFileColumn> CREATOR = new Parcelable.Creator<MultiFileColumn>() {
        @Override
        public MultiFileColumn createFromParcel(Parcel source) {
            return new MultiFileColumn(source);
        }

        @Override
        public MultiFileColumn[] newArray(int size) {
            return new MultiFileColumn[size];
        }
    };

    /**
     * 单个附件
     */
    public static class FileItem implements Parcelable {
        private int id;
        private String filename;
        /**
         * 0: on the server, 2: deleted, 273: open through link.
         */
        private int state;
        private String link;
        /**
         * Carried through Parcels along with the other four fields.
         */
        private String fileId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must match the Parcel constructor below; a mismatch would shift every
            // later field.
            dest.writeInt(this.id);
            dest.writeString(this.filename);
            dest.writeInt(this.state);
            dest.writeString(this.link);
            dest.writeString(this.fileId);
        }

        public FileItem() {
        }

        protected FileItem(Parcel in) {
            this.id = in.readInt();
            this.filename = in.readString();
            this.state = in.readInt();
            this.link = in.readString();
            this.fileId = in.readString();
        }

        public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
            @Override
            public FileItem createFromParcel(Parcel source) {
                return new FileItem(source);
            }

            @Override
            public FileItem[] newArray(int size) {
                return new FileItem[size];
            }
        };
    }
}
