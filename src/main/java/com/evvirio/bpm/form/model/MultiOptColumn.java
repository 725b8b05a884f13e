/*
 * A column holding several OptionItem choices plus a link type and object name. getValue builds
 * its result from the chosen items and falls back to Column's own value only when the list is
 * null. The Parcel form stores the list and then the two strings after the Column fields.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/*
 * MultiOptColumn
 */

public class MultiOptColumn extends Column {

	private String linkType;
	private String objectName;

	private List<OptionItem> values = new ArrayList<>(0);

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

	public List<OptionItem> getValues() {
		return values;
	}

	public void setValues(List<OptionItem> values) {
		this.values = values;
	}

	@Override
	public String getValue() {
        // Every item is followed by a semicolon, including the last: values "1" and "2" give
        // "1;2;", and an empty list gives an empty string rather than the base value.
        if (this.values != null) {
            StringBuilder sb = new StringBuilder();
            for (OptionItem item : this.values) {
                sb.append(item.getValue());
                sb.append(";");
            }
            return sb.toString();
        } else {
            return super.getValue();
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(this.values);
		dest.writeString(this.linkType);
		dest.writeString(this.objectName);
	}

	public MultiOptColumn() {
	}

	protected MultiOptColumn(Parcel in) {
		super(in);
		// The read order mirrors writeToParcel: the list, then linkType, then objectName.
		this.values = new ArrayList<OptionItem>();
		in.readList(this.values, OptionItem.class.getClassLoader());
		this.linkType = in.readString();
		this.objectName = in.readString();

	}

	public static final Parcelable.Creator<MultiOptColumn> CREATOR = new Parcelable.Creator<MultiOptColumn>() {
		@Override
		public MultiOptColumn createFromParcel(Parcel source) {
			return new MultiOptColumn(source);
		}

		@Override
		public MultiOptColumn[] newArray(int size) {
			return new MultiOptColumn[size];
		}
	};
}
