/*
 * Holds a description, a URL, a UI mode and an action flag, and lets them travel between Android
 * components as a Parcel. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order, three strings then the flag, or the values land in the wrong fields.
 */
package com.evvirio.bpm.pfm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PfmInfo implements Parcelable {
    private String describe;
    private String url;
    private String uiMode;
    private boolean isAction;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(describe);
        parcel.writeString(url);
        parcel.writeString(uiMode);
        // The flag goes into the parcel as an int, 1 for true and 0 for false.
        parcel.writeInt(isAction? 1 : 0);
    }

    public static final Parcelable.Creator<PfmInfo> CREATOR = new Parcelable.Creator<PfmInfo>() {
        @Override
        public PfmInfo createFromParcel(Parcel in) {
            PfmInfo model = new PfmInfo();
            model.setDescribe(in.readString());
            model.setUrl(in.readString());
            model.setUiMode(in.readString());
            // Only an exact 1 reads back as true; any other int becomes false.
            model.setAction(in.readInt() == 1);
            return model;
        }

        @Override
        public PfmInfo[] newArray(int size) {
            return new PfmInfo[size];
        }
    };

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUiMode() {
        return uiMode;
    }

    public void setUiMode(String uiMode) {
        this.uiMode = uiMode;
    }

    public boolean isAction() {
        return isAction;
    }

    public void setAction(boolean action) {
        isAction = action;
    }
}
