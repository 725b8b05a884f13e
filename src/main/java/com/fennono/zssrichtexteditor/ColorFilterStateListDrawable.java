/*
 * Tints a single drawable by view state. The same drawable is registered for every state, and
 * onStateChange picks the color filter: pressed wins over checked, and checked wins over the
 * enabled and disabled colors.
 */
package com.fennono.zssrichtexteditor;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

@SuppressWarnings("deprecation")
public class ColorFilterStateListDrawable extends StateListDrawable {
	private int mSelectionColor, mDefaultColor, mCheckedColor, mEnabledColor;

	public ColorFilterStateListDrawable(Drawable drawable, int selectionColor,
			int checkedColor, int defaultColor, int enabledColor) {
		mSelectionColor = selectionColor;
		mDefaultColor = defaultColor;
		mCheckedColor = checkedColor;
		mEnabledColor = enabledColor;
		addState(new int[] { android.R.attr.state_checked }, drawable);
		addState(new int[] { android.R.attr.state_pressed }, drawable);
		addState(new int[] { android.R.attr.state_enabled }, drawable);
		addState(new int[] {}, drawable);

	}

	/**
	 * Examples: states {enabled, checked} give mCheckedColor, {enabled} gives mDefaultColor, and
	 * {} gives mEnabledColor. When mDefaultColor is 0, any state that is neither pressed nor
	 * checked clears the filter. SRC_ATOP keeps the drawable's alpha shape and replaces its color.
	 */
	protected boolean onStateChange(int[] states) {
		boolean isPress = false;
		boolean isChecked = false;
		boolean isEnable = false;
		for (int state : states) {
			if (state == android.R.attr.state_pressed) {
				isPress = true;
			} else if (state == android.R.attr.state_checked) {
				isChecked = true;
			} else if (state == android.R.attr.state_enabled) {
				isEnable = true;
			}

		}
		if (isPress) {
			super.setColorFilter(mSelectionColor, PorterDuff.Mode.SRC_ATOP);
		} else if (isChecked) {
			super.setColorFilter(mCheckedColor, PorterDuff.Mode.SRC_ATOP);
		} else if (mDefaultColor != 0) {
			if (isEnable) {
				super.setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_ATOP);
			} else {
				super.setColorFilter(mEnabledColor, PorterDuff.Mode.SRC_ATOP);
			}
		} else {
			super.clearColorFilter();
		}
		return super.onStateChange(states);
	}

	/**
	 * Reporting stateful makes the hosting view pass its drawable state in, and that state drives
	 * onStateChange.
	 */
	public boolean isStateful() {
		return true;
	}
}
