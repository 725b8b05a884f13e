/*
 * Click listener base that is also Parcelable, so WrapDialogFragment can store listeners in its
 * argument Bundle; subclasses supply onClick.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class OnDialogClickListener implements DialogInterface.OnClickListener, Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {

	}
}
