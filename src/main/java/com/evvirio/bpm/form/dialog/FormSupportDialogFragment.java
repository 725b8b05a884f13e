/*
 * Support-library dialog fragment tagged as IDialogFragment so that FormDialogBuilder.build can
 * return it.
 */
package com.evvirio.bpm.form.dialog;

import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;

public class FormSupportDialogFragment extends WrapDialogFragment implements IDialogFragment {
}
