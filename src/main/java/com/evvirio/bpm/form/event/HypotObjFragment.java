/*
 * Shows one record's form read-only, with a bottom bar of delete, edit and extra actions, inside a
 * host that it casts to DataListActivity and calls for every server operation. Edit and delete go
 * through the host's execOperator, and the replies come back as events to onEventMainThread. A
 * successful edit reply opens the edit screen for request 1002, and that screen's result refreshes
 * the form and the host's record. A successful delete removes the host's record and then this
 * fragment. While the view exists, the host activity is kept unregistered from EventHelper, and
 * onDestroyView registers it again.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.model.DataListColumn;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.ExtendButton;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "form_hypotobj")
public class HypotObjFragment extends BaseFragment implements
        View.OnClickListener, LBNavigatorTitle.MenuLeftClick, FormInterface {
    @ViewById(resName = "form")
    public FormLayout formLayout;
    @ViewById(resName = "ivDelete")
    public ImageView ivDelete;
    @ViewById(resName = "tvEdit")
    public Button tvEdit;
    @ViewById(resName = "lyButton")
    public ViewGroup lyButton;
    @ViewById(resName = "lyExtButtons")
    public LinearLayout lyExtButton;
    /**
     * Filled from the fragment's arguments before afterViews runs; formObject and column are
     * dereferenced there without checks, so both must be supplied.
     */
    @FragmentArg("formObject")
    public FormObject formObject;

    @FragmentArg("actionUrl")
    public String actionUrl;

    @FragmentArg("column")
    public DataListColumn column;

    @FragmentArg("id")
    public String id;

    public String data;

    /**
     * Runs once the views are bound: the title comes from formObject, and setup receives this
     * fragment as its FormInterface.
     */
    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
        mNavigatorTitle.setTitle(formObject.getTitle());
        formLayout.setup(formObject, this);
        buildButtomBar();
    }

    /**
     * hasOp records whether any action was added, so the whole bar can be hidden when there is
     * nothing to press.
     */
    private void buildButtomBar() {
        boolean hasOp = false;
        if (column.getExtendButtons() != null) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            for (ExtendButton button : column.getExtendButtons()) {
                // Only extend buttons with recType 1 get a view; any other button is skipped and
                // does not count toward hasOp.
                if (button.getRecType() == 1) {
                    AutofitTextView v = (AutofitTextView) mInflater.inflate(R.layout.operator_item, lyExtButton, false);
                    v.setText(button.getText());
                    v.setOnClickListener(this);
                    v.setTag(button);
                    // Width 0 with weight 1 splits lyExtButton evenly, so three shown buttons each
                    // take a third of its width.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    lyExtButton.addView(v, lp);
                    hasOp = true;
                }
            }
        }
        if (column.isAllowDelete()) {
            ivDelete.setOnClickListener(this);
            hasOp = true;
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        if (column.isAllowEdit()) {
            tvEdit.setOnClickListener(this);
            hasOp = true;
        } else {
            tvEdit.setVisibility(View.GONE);
        }
        // Example: no recType 1 buttons and neither delete nor edit allowed leaves hasOp false,
        // and the bar is GONE.
        lyButton.setVisibility(hasOp ? View.VISIBLE : View.GONE);
    }

    /**
     * The op names match those passed to execOperator below; each reply is expected to carry a
     * Boolean under "success", except "eventSource", which is judged by a non-null result and
     * handed back to the host.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if (event.getOp().equals("ModifyHypotObj")) {
            boolean success = (boolean) event.get("success");
            if (success) {
                FormObject formObject = (FormObject) event.get("result");
                // The modify reply carries the editable FormObject, and request code 1002 is what
                // onActivityResult checks for.
                HypotObjEditActivity_.intent(this).type(DataListActivity.TYPE_EDIT).formObject(formObject).responseForm(true).startForResult(1002);
            } else
                showError((String) event.get("message"));
        } else if (event.getOp().equals("RemoveHypotObj")) {
            boolean success = (boolean) event.get("success");
            if (success) {
                showMessage((String) event.get("message"));
                // The host drops the record by the id in the reply, and only then does this
                // fragment remove itself.
                String id = (String) event.get("result");
                ((DataListActivity) getActivity()).deleteRecord(id);
                close();
            } else
                showError((String) event.get("message"));
        } else if(event.getOp().equals("eventSource")){
            EventResponse response = (EventResponse) event.get("result");
            if(response != null)
                ((DataListActivity)getActivity()).processEventRespose(response);
            else
                showError((String) event.get("message"));
        }
    }

    /**
     * Only the 1002 edit result with RESULT_OK is handled; either extra may be absent, and each
     * one is applied on its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("formObject")) {
                FormObject formObject = data.getParcelableExtra("formObject");
                if (formObject != null) {
                    // Storing the new object keeps formObject in step with what the form shows.
                    this.formObject = formObject;
                    formLayout.resetForm(formObject);
                }
            }
            if (data.hasExtra("record")) {
                String record = data.getStringExtra("record");
                ((DataListActivity)getActivity()).updateRecord(record);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; any other view counts as an extend button only if its tag
        // is one, as set in buildButtomBar.
        if (v == ivDelete)
            showDialogFragment(11);
        else if (v == tvEdit) {
            eidtHypotObj();
        } else if (v.getTag() instanceof ExtendButton) {
            ExtendButton extendButton = (ExtendButton)v.getTag();
            ((DataListActivity)getActivity()).processExtButton(extendButton.getEventName());
        }

    }

    /**
     * Reached only from the confirm dialog's positive button; the reply arrives as a
     * "RemoveHypotObj" event.
     */
    private void deleteHypotObj() {
        ((DataListActivity) getActivity()).execOperator(actionUrl, column.getKey(), "RemoveHypotObj", id);
    }

    /**
     * Asks the host to fetch the record for editing; the edit screen opens only after the
     * "ModifyHypotObj" reply succeeds.
     */
    private void eidtHypotObj() {
        ((DataListActivity) getActivity()).execOperator(actionUrl, column.getKey(), "ModifyHypotObj", id);
    }

    @Override
    public void onMenuLeftClick(View v) {
        close();
    }

    /**
     * A plain commit runs the removal asynchronously; onDestroyView then registers the host again.
     */
    private void close() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    // The host activity stops receiving events while this fragment is attached
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventHelper.unregister(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host registers again each time it resumes, e.g. back from the edit screen.
        EventHelper.unregister(getActivity());
    }

    /**
     * Restores the host's EventHelper registration once this view is gone, balancing the
     * unregister calls in onAttach and onResume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventHelper.register(getActivity());
    }

    /**
     * FormInterface callback; it only replaces the stored object and does not redraw the form.
     */
    @Override
    public void setFormObject(FormObject formObject) {
        this.formObject = formObject;
    }

    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
        // Id 11 is the one onClick passes for delete; every other id falls back to the base class.
        if (id == 11)
            return new WrapDialogFragment().setType(WrapDialogFragment.CONFIRM).setResources(getResources()).setDialogTitle(R.string.tishi)
                    .setMessage(R.string.sure_delete_message).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new OnDialogClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the delete request is sent; the
                            // cancel button has no listener and just closes the dialog.
                            dialog.dismiss();
                            deleteHypotObj();
                        }
                    });
        return super.onCreateDialogFramgent(id, args);
    }
}
