/*
 * A column whose value is a list of GenObjItem entries, with a second list of related objects
 * looked up by object name. getValue replaces the base value with the entries' genValue strings
 * joined by semicolons, and the Parcel form appends both lists after the Column fields.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * GenValue列对应控件类型的关联对象
 */
public class GenObjColumn extends Column {

	private List<GenObjItem> values = new ArrayList<GenObjItem>(0);
	private List<GenObjItem> objects = new ArrayList<GenObjItem>(0);

	public GenObjColumn() {
	}

	public List<GenObjItem> getValues() {
		return values;
	}

	public void setValues(List<GenObjItem> values) {
		this.values = values;
	}

	public List<GenObjItem> getObjects() {
		return objects;
	}

	public void setObjects(List<GenObjItem> objects) {
		this.objects = objects;
	}

	@Override
	public String getValue() {
		// A semicolon goes only between items: genValue "a" and "b" give "a;b", a single item
		// gives "a", and an empty list gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.values.size(); i++) {
			if (i > 0) {
				sb.append(";");
			}
			GenObjItem item = this.values.get(i);
			sb.append(item.getGenValue());
		}
		return sb.toString();
	}

	/**
	 * Returns the first object whose getObject equals the argument; a null argument or no match
	 * gives null.
	 */
	public GenObjItem getObjectItem(String object) {
		if (object != null) {
			for (GenObjItem item : this.objects) {
				if (object.equals(item.getObject())) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(this.values);
		dest.writeList(this.objects);
	}

	protected GenObjColumn(Parcel in) {
		super(in);
		this.values = new ArrayList<GenObjItem>();
		// The lists are read in the order they were written, values before objects, each into a
		// fresh list using GenObjItem's class loader.
		in.readList(this.values, GenObjItem.class.getClassLoader());
		this.objects = new ArrayList<GenObjItem>();
		in.readList(this.objects, GenObjItem.class.getClassLoader());
	}

	public static final Parcelable.Creator<GenObjColumn> CREATOR = new Parcelable.Creator<GenObjColumn>() {
		@Override
		public GenObjColumn createFromParcel(Parcel source) {
			return new GenObjColumn(source);
		}

		@Override
		public GenObjColumn[] newArray(int size) {
			return new GenObjColumn[size];
		}
	};
}
