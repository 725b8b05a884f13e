/*
 * Holds one contact line, four strings and five boolean flags, and passes it through a Parcel by
 * hand. writeToParcel writes vcardKey, name, desc and value, then each flag as an int 1 or 0, and
 * CREATOR reads them back in that exact order through the no-argument constructor and setters.
 */
package com.evvirio.bpm.model.mould;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfo implements Parcelable{

    private String vcardKey;
    private String name;
    private String desc;

    private String value;

    private boolean isRender;
    private boolean isRenderDesc;

    private boolean isDial;
    private boolean isNote;
    private boolean isEMail;

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel( Parcel in) {
            // Reads must follow the write order in writeToParcel one for one; a field added or
            // moved on only one side shifts every later value.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setVcardKey(in.readString());
            contactInfo.setName(in.readString());
            contactInfo.setDesc(in.readString());
            contactInfo.setValue(in.readString());

            // Only 1 means true, matching the 1-or-0 encoding on the writing side.
            contactInfo.setRender(in.readInt() == 1);
            contactInfo.setRenderDesc(in.readInt() == 1);

            contactInfo.setDial(in.readInt() == 1);
            contactInfo.setNote(in.readInt() == 1);
            contactInfo.setEMail(in.readInt() == 1);
            return contactInfo;
        }

        @Override
        public ContactInfo[] newArray(int i) {
            // Array of the given length filled with null.
            return new ContactInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int i) {
        parcel.writeString(vcardKey);
        parcel.writeString(name);
        parcel.writeString(desc);
        parcel.writeString(value);
        parcel.writeInt(isRender ? 1 : 0);
        parcel.writeInt(isRenderDesc ? 1 :0);

        parcel.writeInt(isDial ? 1 : 0);
        parcel.writeInt(isNote ? 1 :0);
        parcel.writeInt(isEMail ? 1 : 0);
    }

    public String getVcardKey() {
        return vcardKey;
    }

    public void setVcardKey(String vcardKey) {
        this.vcardKey = vcardKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isRender() {
        return isRender;
    }

    public void setRender(boolean render) {
        // Setters drop the is prefix of their field; CREATOR calls them under these names.
        isRender = render;
    }

    public boolean isRenderDesc() {
        return isRenderDesc;
    }

    public void setRenderDesc(boolean renderDesc) {
        isRenderDesc = renderDesc;
    }

    public boolean isDial() {
        return isDial;
    }

    public void setDial(boolean dial) {
        isDial = dial;
    }

    public boolean isNote() {
        return isNote;
    }

    public void setNote(boolean note) {
        isNote = note;
    }

    public boolean isEMail() {
        return isEMail;
    }

    public void setEMail(boolean EMail) {
        isEMail = EMail;
    }
}
