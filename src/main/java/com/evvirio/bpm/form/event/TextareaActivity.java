/*
 * Activity that adds no behaviour of its own; onCreate only defers to BaseFragmentActivity.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;

import com.evvirio.bpm.common.activity.BaseFragmentActivity;

public class TextareaActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
