package com.evvirio.bpm.workflow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds four string fields that describe a signature choice and lets them travel through an
 * Android Parcel. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in
 * that same order through the setters into a freshly built instance.
 */
public class SignSelection implements Parcelable{

	private String signImg;
	/**
	 * Kept as a plain string; nothing in this class interprets its value.
	 */
	private String isPwd;
	private String signAdmin;
	private String signId;
	
	public String getSignImg() {
		return signImg;
	}
	public void setSignImg(String signImg) {
		this.signImg = signImg;
	}
	public String getIsPwd() {
		return isPwd;
	}
	public void setIsPwd(String isPwd) {
		this.isPwd = isPwd;
	}
	public String getSignAdmin() {
		return signAdmin;
	}
	public void setSignAdmin(String signAdmin) {
		this.signAdmin = signAdmin;
	}
	public String getSignId() {
		return signId;
	}
	public void setSignId(String signId) {
		this.signId = signId;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel. Because every field is a string, a mismatch
		// would silently swap values instead of failing.
		dest.writeString(signImg);
		dest.writeString(isPwd);
		dest.writeString(signAdmin);
		dest.writeString(signId);
	}
	
	public static final Parcelable.Creator<SignSelection> CREATOR = new Parcelable.Creator<SignSelection>()
    {
        @Override
        public SignSelection createFromParcel(Parcel source)
        {
            // Built empty with the default constructor, then filled through the setters.
            SignSelection selection = new SignSelection();  
            selection.setSignImg(source.readString());
            selection.setIsPwd(source.readString());
            selection.setSignAdmin(source.readString());
            selection.setSignId(source.readString());
            return selection;
        }

        @Override
        public SignSelection[] newArray(int size)
        {
            // Returns an array of nulls of the requested size, as Parcelable arrays require.
            return new SignSelection[size];
        }
    };
}
