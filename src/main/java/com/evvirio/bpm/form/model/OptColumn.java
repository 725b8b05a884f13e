/*
 * A single-option column that keeps a display text, a multi-display flag, sub-display values, a
 * link type and an object name next to the base Column value. It adds no logic beyond accessors
 * and Parcel handling.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * OptColumn
 */

public class OptColumn extends Column {
	
	private String linkType;
	private String objectName;
	private String displayValue;
	private boolean isMultiDisp;
	private String subDisplayValues;

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public boolean isMultiDisp() {
        return isMultiDisp;
    }

    public void setMultiDisp(boolean multiDisp) {
        isMultiDisp = multiDisp;
    }

    public String getSubDisplayValues() {
        return subDisplayValues;
    }

    public void setSubDisplayValues(String subDisplayValues) {
        this.subDisplayValues = subDisplayValues;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The Parcel order is displayValue, isMultiDisp, subDisplayValues, linkType, objectName,
		// which differs from the field declaration order; the reading constructor follows this
		// write order, so both must change together.
		dest.writeString(this.displayValue);
		// The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		dest.writeByte(this.isMultiDisp ? (byte) 1 : (byte) 0);
		dest.writeString(this.subDisplayValues);
		dest.writeString(this.linkType);
		dest.writeString(this.objectName);
	}

	public OptColumn() {
	}

	protected OptColumn(Parcel in) {
		super(in);
		this.displayValue = in.readString();
		this.isMultiDisp = in.readByte() != 0;
		this.subDisplayValues = in.readString();
		this.linkType = in.readString();
		this.objectName = in.readString();
	}

	public static final Parcelable.Creator<OptColumn> CREATOR = new Parcelable.Creator<OptColumn>() {
		@Override
		public OptColumn createFromParcel(Parcel source) {
			return new OptColumn(source);
		}

		@Override
		public OptColumn[] newArray(int size) {
			return new OptColumn[size];
		}
	};
}
