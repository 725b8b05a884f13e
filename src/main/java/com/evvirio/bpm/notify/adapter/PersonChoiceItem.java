/*
 * Shows chosen persons as text chips inside a FlowLayout, keyed by person id in a SparseArray. The
 * layout's last child is never a chip: chips are inserted before it and clearing keeps it. A
 * clicked chip becomes the selected one (choiceIndex) and is styled; removeChoicePerson drops it
 * from both the layout and the array. getListStringWithMy joins every chosen person plus the
 * current user into a comma list of names or ids.
 */
package com.evvirio.bpm.notify.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.Person;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apmem.tools.layouts.FlowLayout;

public class PersonChoiceItem implements OnClickListener {
	private FlowLayout mFlowLayout;
	private SparseArray<Person> mPersonList;
	private LayoutInflater mInflater;
	/**
	 * Layout index of the selected chip, or -1 when none is selected.
	 */
	public int choiceIndex = -1;


	public PersonChoiceItem(Context c, FlowLayout flSender) {
		mFlowLayout = flSender;
		mPersonList = new SparseArray<Person>();
		mInflater = LayoutInflater.from(c);
	}

	public void addPerson(Person person) {
		// A person whose id is already present is ignored, so each id gets one chip.
		if(mPersonList.get(person.getId()) == null) {
			TextView tv = (TextView) mInflater.inflate(R.layout.person_item,
					mFlowLayout, false);
			tv.setText(person.getName() + ",");
			tv.setOnClickListener(this);
			tv.setTag(R.id.personmodel, person);

			// Inserts just before the trailing child. With two chips and the trailing view (3
			// children), the new chip lands at index 2.
			mFlowLayout.addView(tv, mFlowLayout.getChildCount() - 1);
			mPersonList.put(person.getId(), person);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the chip that is already selected does nothing.
		if (choiceIndex != mFlowLayout.indexOfChild(v)) {
			// The old index is saved first because choiceIndex is overwritten before the old chip
			// is restyled.
			int oldindex = choiceIndex;
			setChoiceStype(v, true);
			choiceIndex = mFlowLayout.indexOfChild(v);
			if (oldindex != -1) {
				setChoiceStype(mFlowLayout.getChildAt(oldindex), false);
			}
		}
	}

	public void removeChoicePerson() {
		if (choiceIndex != -1) {
			// The chip carries its person; the SparseArray is sorted by id, not in chip order.
			mPersonList.remove(((Person) mFlowLayout.getChildAt(choiceIndex).getTag(R.id.personmodel)).getId());
			mFlowLayout.removeViewAt(choiceIndex);
			choiceIndex = -1;
		}
	}

	public void setLastChoice() {
		// Needs at least one chip besides the trailing child; childCount - 2 is then the last
		// chip.
		if (mFlowLayout.getChildCount() >= 2) {
			choiceIndex = mFlowLayout.getChildCount() - 2;
			setChoiceStype(mFlowLayout.getChildAt(choiceIndex), true);
		}
	}

	private void setChoiceStype(View v, boolean c) {

		TextView tv = (TextView) v;
		if (c) {
			tv.setBackgroundResource(R.drawable.bg_choiceperson);
			tv.setTextColor(Color.WHITE);
		} else {

			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(LiveBosApplication.getApplication().getResources()
					.getColor(R.color.text_color));
		}
	}

	public String getListStringWithMy(String type) {
		// Works on a clone so adding the current user does not change the chosen list.
		SparseArray<Person> temp = mPersonList.clone();
		Person myself = new Person();
		// A uid that is not a number gives id -1.
		myself.setId(NumberUtils
				.toInt(AppSession.getInstance().getUser().getUid(), -1));
		myself.setUserid(AppSession.getInstance().getUser().getUserId());
		myself.setName(AppSession.getInstance().getUser().getUserName());
		
		// If the user's id is already chosen, that entry is replaced, so the user appears once.
		temp.append(myself.getId(), myself);
		String[] uid = new String[temp.size()];
		// Any type other than "name" yields ids. Entries come out in ascending id order: chosen
		// ids 5 and 12 plus user 9 give "5,9,12".
		for (int i = 0; i < uid.length; i++) {
			if (type.equals("name")) {
				uid[i] = temp.valueAt(i).getName();
			} else {
				uid[i] = temp.valueAt(i).getId() + "";
			}
		}

		return StringUtils.join(uid, ",");
	}

	public boolean hasChoice() {
		return choiceIndex != -1;
	}
	
	
	public int size(){
		return mPersonList.size();
	}

	public SparseArray<Person> getCheckPersons(){
		return mPersonList;
	}
	
	public void bindPerson(SparseArray<Person> person){
		clearPerson();
		int count = person.size();
		// addPerson skips duplicate ids, so the result has one chip per id in the given array.
		for(int i=0;i<count;i++){
			addPerson(person.valueAt(i));
		}
	}

	private void clearPerson(){
		mPersonList.clear();
		choiceIndex = -1;
		// Removes every child except the last, always at index 0, so the trailing view survives.
		int count = mFlowLayout.getChildCount()-1;
		for(int i=0;i<count;i++){
			mFlowLayout.removeViewAt(0);
		}
	}
}
