/*
 * Maps request codes issued by nested fragments to parent-level codes, so a result delivered to
 * the parent can be forwarded to the right child with its original code. register records the
 * child's id, tag and code under a new parent code. dispatch looks that entry up and calls the
 * child's onActivityResult. The table is saved to and restored from the Bundle under one key.
 */
package com.evvirio.bpm.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

public class ChildFragmentEvent {
	private SparseArray<ChildFragmentItem> childFragments;
	private final Fragment parentFragment;

	public ChildFragmentEvent(Fragment parentFragment, Bundle savedInstanceState) {
		this.parentFragment = parentFragment;
		if (savedInstanceState != null) {
			// Restores the table written by onSaveInstanceState under the same key.
			childFragments = savedInstanceState.getSparseParcelableArray("childFragments");
		} else {
			childFragments = new SparseArray<ChildFragmentItem>();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putSparseParcelableArray("childFragments", childFragments);
	}

	public int register(int requestCode, Fragment t) {
		/*
		 * 为了防止子fragment用同样的requestcode
		 */
		int parentRequestCode = childFragments.size() + 1;
		// Codes count up from the table size, so two registered entries make the next code 3;
		// entries are never removed.
		childFragments.put(parentRequestCode, new ChildFragmentItem(requestCode, t.getId(), t.getTag()));
		return parentRequestCode;
	}

	public void dispatch(int parentRequestCode, int resultCode, Intent data) {
		ChildFragmentItem item = childFragments.get(parentRequestCode);
		if (item != null) {
			Fragment fragment = null;
			// A non-zero id is tried first and the tag lookup is the fallback for fragments
			// added without a container.
			if (item.getId() != null && item.getId() != 0) {
				fragment = parentFragment.getChildFragmentManager().findFragmentById(item.getId());
			} else if (item.getTag() != null) {
				fragment = parentFragment.getChildFragmentManager().findFragmentByTag(item.getTag());
			}
			if (fragment != null) {
				// The child receives its own requestCode back, not the parent code.
				fragment.onActivityResult(item.getRequestCode(), resultCode, data);
			}
		}
	}

	public interface IStartActivityBehavior {
		void startActivityForResult(Intent intent, int requestCode, Fragment fragment);
	}

	/**
	 * Parcelable record of one request; id is boxed so it can be written with writeValue and read
	 * back as an Integer.
	 */
	private static class ChildFragmentItem implements Parcelable {
		int requestCode;
		Integer id;
		String tag;

		public ChildFragmentItem(int requestCode, int id, String tag) {
			this.requestCode = requestCode;
			this.id = id;
			this.tag = tag;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public Integer getId() {
			return id;
		}

		public String getTag() {
			return tag;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written and read back in the same order: code, id, tag.
			dest.writeInt(this.requestCode);
			dest.writeValue(this.id);
			dest.writeString(this.tag);
		}

		private ChildFragmentItem(Parcel in) {
			this.requestCode = in.readInt();
			this.id = (Integer) in.readValue(Integer.class.getClassLoader());
			this.tag = in.readString();
		}

		public static final Parcelable.Creator<ChildFragmentItem> CREATOR = new Parcelable.Creator<ChildFragmentItem>() {
			@Override
			public ChildFragmentItem createFromParcel(Parcel source) {
				return new ChildFragmentItem(source);
			}

			@Override
			public ChildFragmentItem[] newArray(int size) {
				return new ChildFragmentItem[size];
			}
		};
	}
}
