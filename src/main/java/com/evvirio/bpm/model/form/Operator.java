/*
 * Lets a server-defined operation travel in a Parcel, for example in an Intent or Bundle between
 * screens. The Parcel constructor and writeToParcel form a pair. Strings go in the order id, name,
 * text, url and message, then submit as a byte and recType as an int.
 */
package com.evvirio.bpm.model.form;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One operation the server offers on an object or task (a button): its name, label, URL, the
 * confirmation message, whether it submits the form, and recType 2 for one acting on several rows.
 */
public class Operator implements Parcelable {
    private String id;
    private String name;
    private String text;
    private String url;
    private String message;
    private boolean submit;
    /**
     * Stored as given; nothing here checks its range or which values are allowed.
     */
    private int recType;

    public Operator() {
    }

    /**
     * Must mirror writeToParcel exactly. A field added on one side only shifts every later value,
     * for example url would be read into text.
     */
    protected Operator(Parcel in) {
        id = in.readString();
        name = in.readString();
        text = in.readString();
        url = in.readString();
        message = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        submit = in.readByte() != 0;
        recType = in.readInt();
    }

    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel in) {
            return new Operator(in);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(message);
        // No boolean write is used, so submit travels as a single byte.
        dest.writeByte((byte) (submit ? 1 : 0));
        dest.writeInt(recType);
    }
}
