/*
 * The host contract FormContext relies on: the activity, form replacement, starting activities for
 * results, and numbered dialogs.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;

import com.evvirio.bpm.form.model.FormObject;

public interface FormInterface {
	Activity getBaseActivity();

	void setFormObject(FormObject formObject);

    void startActivity(Intent intent);

	void startActivityForResult(Intent intent, int requestCode);

	void showDialogFragment(int id);

	void dismissDialogFragment(int id);
}
