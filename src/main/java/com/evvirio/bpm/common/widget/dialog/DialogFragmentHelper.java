/*
 * Shows and dismisses dialog fragments by integer id for one activity or one fragment.
 * showDialogFragment asks the owner, acting as a CreateDialogFragment factory, for the fragment.
 * It keeps the fragment under the tag "tag" plus id and adds it through the activity's support
 * manager or the fragment's manager. dismissDialogFragment looks up the same tag to close it.
 * Which of mActivity and mFragment is set depends on the constructor used.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.fragment.BaseFragment;

import java.util.WeakHashMap;

public class DialogFragmentHelper {

    private CreateDialogFragment mCreateDialog;
    private WeakHashMap<String, DialogFragment> tempDialog;

    private BaseFragmentActivity mActivity;
    private BaseFragment mFragment;

    public DialogFragmentHelper(BaseFragmentActivity activity) {
        init();
        mActivity = activity;
        mCreateDialog = activity;
    }

    public DialogFragmentHelper(BaseFragment fragment) {
        init();
        mFragment = fragment;
        mCreateDialog = fragment;
    }

    private void init() {
        tempDialog = new WeakHashMap<>();
    }


    /**
     * Returns a loading WrapDialogFragment for WrapDialogFragment.LOADING and a non-cancelable
     * loading one with the loading text for 12; any other id gets null. Resources are set before
     * setMessage(int) because that overload reads them.
     */
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {

        WrapDialogFragment dialogFragment = null;
        if (WrapDialogFragment.LOADING == id) {
            dialogFragment = new WrapDialogFragment().setType(WrapDialogFragment.LOADING);
        } else if (id == 12) {
            // This branch reads resources from mActivity, or from mFragment when no activity was given.
            dialogFragment = new WrapDialogFragment().setType(WrapDialogFragment.LOADING).setDialogCancelable(false)
                    .setResources(mActivity != null ? mActivity.getResources() : mFragment.getResources())
                    .setMessage(R.string.loading);
        }

        return dialogFragment;

    }


    public void showDialogFragment(int id, Bundle args) {

        String key = "tag" + id;

        // The factory must return a WrapDialogFragment or null because of this cast; null shows
        // nothing.
        WrapDialogFragment dialog = (WrapDialogFragment) mCreateDialog.onCreateDialogFramgent(id, args);
        if (dialog != null) {

            // Showing the same id again replaces the stored entry, so dismissDialogFragment
            // reaches only the latest fragment for that id.
            tempDialog.put(key, dialog);

            if (mActivity != null) {
                dialog.show(mActivity.getSupportFragmentManager(), key);

            } else {
                dialog.show(mFragment.getFragmentManager(), key);
            }
        }
    }


    public void showDialogFragment(int id) {
        showDialogFragment(id, null);

    }

    public void dismissDialogFragment(int id) {

        DialogFragment fragment = tempDialog.get("tag" + id);
        if (fragment != null) {
            // Allowing state loss lets the dismissal go through even after the owner has saved its
            // state.
            fragment.dismissAllowingStateLoss();
            tempDialog.remove("tag" + id);
        }
    }
}
