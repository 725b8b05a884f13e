/*
 * Puts the form layout, the current form descriptor and the hosting FormInterface behind one
 * object. Calls that start activities, toggle dialogs or change the form are forwarded to either
 * the layout or the host. setFormInterface must therefore come before any of these calls except
 * setFormObject, which skips a missing host. The request code constants tag startActivityForResult
 * calls; FormActivity handles RQEUEST_FORM itself and hands every other code to FormLayout.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evvirio.bpm.form.descriptor.FormDescriptor;
import com.evvirio.bpm.form.dialog.IDialogFragment;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ExtendButton;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.Cell;
import com.evvirio.bpm.form.view.FormLayout;

import java.util.List;

public class FormContext {
	private FormDescriptor formDescriptor;
	private FormInterface formInterface;
	
	private FormLayout formLayout;

	/**
	 * Codes must stay distinct, since results are routed by code alone; 1111 is the one
	 * FormActivity handles itself.
	 */
	public static final int REQUEST_EVENT_SOURCE = 1000;
	public static final int REQUEST_OPTSEARCH = 1001;
	public static final int REQUEST_MULTISELECT = 1002;
	public static final int REQUEST_FILECHOOSER = 1003;
	public static final int RQUEST_TEXTAREA = 1004;
	public static final int RQEUEST_FORM = 1111;
	public static final int RQUEST_HYPOT = 1005;
	public static final int REQUEST_VIEWFILE = 1006;
	
	public FormContext(FormLayout formLayout) {
		this.formLayout = formLayout;
	}

	public void setFormDescriptor(FormDescriptor formDescriptor) {
		this.formDescriptor = formDescriptor;
	}

	public FormDescriptor getFormDescriptor() {
		return formDescriptor;
	}

	public void setFormInterface(FormInterface formInterface) {
		this.formInterface = formInterface;
	}

	public FormInterface getFormInterface() {
		return formInterface;
	}

	public Activity getActivity() {
		// Requires setFormInterface first; returns the host's base activity.
		return formInterface.getBaseActivity();
	}

	public void setFormObject(FormObject formObject) {
		if (formInterface != null) {
			formInterface.setFormObject(formObject);
		}
	}

	public FormObject getFormObject() {
		// Reads the form from the descriptor, not the host, so setFormDescriptor must come first;
		// the result can differ from the object last passed to setFormObject.
		return getFormDescriptor().getFormObject();
	}

	public void processExtendButton(ExtendButton extendButton, String column) {
		// Column-level extend buttons go through the layout with the column, unlike the bar
		// buttons FormActivity posts itself.
		formLayout.submitExtendButtonEvent(getFormObject(), column, extendButton.getEventName());
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		formInterface.startActivityForResult(intent, requestCode);
	}

	public void startActivity(Intent intent) {
		formInterface.startActivity(intent);
	}

	public void setSelectCell(Cell cell) {
		formLayout.setSelectCell(cell);
	}

	public void resetForm(FormObject formObject) {
		formLayout.resetForm(formObject);
	}

	public void updateColumns(List<Column> columns) {
		formLayout.updateColumns(columns);
	}

	public FormLayout getFormLayout() {
		return formLayout;
	}
//dialog控制
    public void  showDialogFragment(int id){
        formInterface.showDialogFragment(id);
    }

    public void  dismissDialogFragment(int id){
        formInterface.dismissDialogFragment(id);
    }

    public void show(IDialogFragment dialogFragment, String tag) {
        // Picks the fragment API to match the host: a FragmentActivity needs a support
        // DialogFragment, any other activity a framework one, and a mismatch throws
        // IllegalArgumentException. commitAllowingStateLoss lets the dialog be added even after
        // the activity saved its state, at the cost of it not being restored.
        if (formInterface.getBaseActivity() instanceof FragmentActivity) {
            if(dialogFragment instanceof DialogFragment) {
                FragmentActivity activity = (FragmentActivity)formInterface.getBaseActivity();
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.add((DialogFragment)dialogFragment, tag);
                ft.commitAllowingStateLoss();
            } else {
                throw new IllegalArgumentException("DialogFragment类型错误!");
            }
        } else {
            if (dialogFragment instanceof android.app.DialogFragment) {
                android.app.FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.add((android.app.DialogFragment) dialogFragment, tag);
                ft.commitAllowingStateLoss();
            } else {
                throw new IllegalArgumentException("DialogFragment类型错误!");
            }
        }
    }
}
