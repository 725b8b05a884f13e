/*
 * Factory contract that maps a numeric dialog code and optional arguments to a DialogFragment to
 * show.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public interface CreateDialogFragment {
	DialogFragment onCreateDialogFramgent(int code,Bundle data);

}
