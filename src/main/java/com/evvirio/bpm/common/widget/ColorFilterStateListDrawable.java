/*
 * Tints one drawable by view state. Pressed uses the selection colour, checked uses the checked
 * colour, and any other state uses the default colour, or no tint when the default is 0.
 */
package com.evvirio.bpm.common.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorFilterStateListDrawable extends StateListDrawable {
	private int mSelectionColor, mDefaultColor,mCheckedColor;

	public ColorFilterStateListDrawable(Drawable drawable, int selectionColor, int defaultColor) {
		this(drawable,selectionColor,selectionColor,defaultColor);
	}

	public ColorFilterStateListDrawable(Drawable drawable, int selectionColor,int checkedColor, int defaultColor) {
		mSelectionColor = selectionColor;
		mDefaultColor = defaultColor;
		mCheckedColor = checkedColor;
		// The same drawable is registered for checked, pressed and the empty catch-all state, so
		// the state list always finds a match and only the colour filter changes.
		super.addState(new int[] { android.R.attr.state_checked }, drawable);
		super.addState(new int[] { android.R.attr.state_pressed }, drawable);
		super.addState(new int[]{}, drawable);
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean isPress = false;
		boolean isChecked = false;
		for (int state : states) {
			if (state == android.R.attr.state_pressed) {
				isPress = true;
			}else if(state == android.R.attr.state_checked){
				isChecked = true;
			}
		}
		// Pressed wins over checked, so a checked item that is being pressed shows the selection
		// colour.
		if (isPress) {
			super.setColorFilter(mSelectionColor, PorterDuff.Mode.SRC_ATOP);
		} else if(isChecked){
			super.setColorFilter(mCheckedColor, PorterDuff.Mode.SRC_ATOP);
		}else{
			if(mDefaultColor != 0){
				super.setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_ATOP);
			}else{
				super.clearColorFilter();
			}
		}
		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		// Reporting itself as stateful makes the owning view pass state changes in, which is what
		// calls onStateChange.
		return true;
	}
}
