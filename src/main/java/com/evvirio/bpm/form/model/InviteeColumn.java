/*
 * A multi-option column that also holds a ChooseUserList. The list is parcelled after every
 * MultiOptColumn field, so the reading constructor can call super(in) first and then read it.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvirio.bpm.workflow.model.ChooseUserList;

/*
 * InviteeColumn
 *
 */

public class InviteeColumn extends MultiOptColumn {
	private ChooseUserList chooseUserList;

    public ChooseUserList getChooseUserList() {
        return chooseUserList;
    }

    public void setChooseUserList(ChooseUserList chooseUserList) {
        this.chooseUserList = chooseUserList;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        // Written as a nested Parcelable with its class, so a null list reads back as null and the
        // reader needs ChooseUserList's class loader.
        dest.writeParcelable(this.chooseUserList, 0);
	}

	public InviteeColumn() {
	}

	protected InviteeColumn(Parcel in) {
		super(in);
        this.chooseUserList = (ChooseUserList) in.readParcelable(ChooseUserList.class.getClassLoader());
	}

	public static final Parcelable.Creator<InviteeColumn> CREATOR = new Parcelable.Creator<InviteeColumn>() {
		@Override
		public InviteeColumn createFromParcel(Parcel source) {
			return new InviteeColumn(source);
		}

		@Override
		public InviteeColumn[] newArray(int size) {
			return new InviteeColumn[size];
		}
	};
}
