/*
 * A column that selects among sections: it keeps the chosen indexes and an Option of values and
 * item labels. getSelectedIndexes exposes only the first chosen index, and getControlKey only the
 * first option value, the column key for child nodes. Both fields travel through a Parcel after
 * the Column fields.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
 * SelectSectionColumn
 */
public class SelectSectionColumn extends Column {

	private ArrayList<Integer> selectedIndexes;
	private Option option;

	public void setSelectedIndexes(ArrayList<Integer> selectedIndexes) {
		this.selectedIndexes = selectedIndexes;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	/**
	 * 当前选中的 index 值
	 * @return index
	 */
	public int getSelectedIndexes() {
		// Returns -99 when nothing is selected, whether the list is null or empty; otherwise it
		// returns the first index, so [2, 5] gives 2.
		if (selectedIndexes == null || selectedIndexes.size() == 0) {
			return -99;
		}
		return selectedIndexes.get(0);
	}

	public Option getOption() {
		return option;
	}

	/**
	 * 子节点控制列名
	 *
	 * @return Column key
	 */
	public String getControlKey() {
		// An Option with values ["status", "type"] gives "status"; a null Option, or null or empty
		// values, gives an empty string.
		if (option != null && (option.getValues() != null && option.getValues().size() != 0)) {
			return option.getValues().get(0);
		}
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Holds values and item labels as two string lists that each start empty; the Parcel
	 * constructor replaces them with newly created lists.
	 */
	public static class Option implements Parcelable {
		private ArrayList<String> values = new ArrayList<>();
		private ArrayList<String> items = new ArrayList<>();

		public Option() {

		}

		public void setValues(ArrayList<String> values) {
			this.values = values;
		}

		public void setItems(ArrayList<String> items) {
			this.items = items;
		}

		public ArrayList<String> getValues() {
			return values;
		}

		public ArrayList<String> getItems() {
			return items;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeStringList(this.values);
			dest.writeStringList(this.items);
		}

		protected Option(Parcel in) {
			this.values = in.createStringArrayList();
			this.items = in.createStringArrayList();
		}

		public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
			@Override
			public Option createFromParcel(Parcel source) {
				return new Option(source);
			}

			@Override
			public Option[] newArray(int size) {
				return new Option[size];
			}
		};
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// selectedIndexes goes through writeList, so each Integer is written as a tagged value and
		// read back into a new list with Integer's class loader.
		dest.writeList(this.selectedIndexes);
		dest.writeParcelable(this.option, 0);
	}

	public SelectSectionColumn() {
	}

	protected SelectSectionColumn(Parcel in) {
		super(in);
		this.selectedIndexes = new ArrayList<>();
		in.readList(this.selectedIndexes, Integer.class.getClassLoader());
		this.option = (Option) in.readParcelable(Option.class.getClassLoader());
	}

	public static final Parcelable.Creator<SelectSectionColumn> CREATOR = new Parcelable.Creator<SelectSectionColumn>() {
		@Override
		public SelectSectionColumn createFromParcel(Parcel source) {
			return new SelectSectionColumn(source);
		}

		@Override
		public SelectSectionColumn[] newArray(int size) {
			return new SelectSectionColumn[size];
		}
	};
}
