/*
 * Shows one FormObject in a FormLayout and runs its edit-and-submit cycle. onCreate reads the form
 * and the mode from the launching Intent, and the right menu button runs submitForm. submitForm
 * validates the form, then either hands it straight back to the caller (workflow mode) or sends it
 * through FormServer. The server's answer comes back as a "submitForm" EventData in
 * onEventMainThread, which reloads the form, returns a result to the caller, or opens a confirm
 * dialog whose buttons post follow-up URLs. Other events and activity results are passed on to the
 * FormLayout.
 */
package com.evvirio.bpm.object;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.object.server.ObjectServer;

import org.apache.commons.lang.StringUtils;

public class FormActivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick, FormInterface {
    /**
     * Shared with FormLayout through setFormObject; submitForm validates whatever instance is held
     * here at that moment.
     */
    private FormObject formObject;
    private FormLayout formLayout;
    /**
     * Passed back to the caller unchanged in every result Intent; the value "View" also forces
     * read-only mode.
     */
    private String operator;
    private boolean mIsWorkFlow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        formLayout = (FormLayout) findViewById(R.id.form);
        if(getIntent() != null)
        {
            // Without a "form" extra nothing below runs, so formObject stays null and the layout
            // is never set up.
            if (getIntent().hasExtra("form"))
            {
                mIsWorkFlow = getIntent().getBooleanExtra("workflow",false);
                formObject = getIntent().getParcelableExtra("form");
                mNavigatorTitle.setTitle(formObject.getTitle());
                operator = getIntent().getStringExtra("operator");
                formLayout.setup(formObject, this);
                // The form is read-only when its action mode is 0 or the operator is "View": only
                // a back arrow is shown, so submitForm cannot be reached from the title bar.
                if (formObject.getActionMode() == 0 || "View".equals(operator)) {
                    mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
                    mNavigatorTitle.hiddenRightBtn();
                } else {
                    mNavigatorTitle.setLeftBtnText(R.string.cancel, this);
                    mNavigatorTitle.setRightBtnText(R.string.confirm, this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The loading dialog is dismissed before dispatch, whatever request produced this result.
        dismissDialogFragment(WrapDialogFragment.LOADING);
        // Results for request code 1111 carry a server "response" string handled here; every other
        // code goes to the form's own controls.
        if(requestCode==1111){
            doFormAction(intent);
        } else {
            formLayout.onActivityResult(requestCode, resultCode, intent);
        }
    }


    private void doFormAction(Intent intent){
        // A null Intent, as when the started activity returns no data, is ignored.
        if(intent!=null){
            String response = intent.getStringExtra("response");
            EventResponse eventResponse = FormDao.parseEventResponse(response);
            formLayout.processEventSource(eventResponse);
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        // The form's edits are discarded before leaving, so cancelling never submits anything.
        formLayout.discardForm();
        onBackPressed();
    }

    private void submitForm() {
        // Ends editing of the current control before validateForm reads the form.
        formLayout.onEidtFinish(this);
        String error = formObject.validateForm();
        // validateForm returns an error text; any non-empty text stops submission and nothing is
        // sent.
        if (StringUtils.isNotEmpty(error)) {
            showError(error);
        } else {
            // Dialog 12 is built in onCreateDialogFramgent as a non-cancelable loading dialog;
            // onEventMainThread dismisses it.
            showDialogFragment(12);
            // In workflow mode nothing is sent from here: the edited FormObject and the operator
            // go back to the caller with RESULT_OK.
            if (mIsWorkFlow){
                Intent it = new Intent();
                it.putExtra("formObject",formObject);
                it.putExtra("operator", operator);
                setResult(RESULT_OK,it);
                finish();
            }else {
                FormServer.submitForm(formObject);
            }
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        // Both dialogs are dismissed for every event, including events that are not about
        // submission.
        dismissDialogFragment(12);
        dismissDialogFragment(WrapDialogFragment.LOADING);
        if (event.getOp().equals("submitForm")) {
            boolean success = (Boolean) event.get("success");
            // The message is shown either way; success only decides whether it is shown as an
            // error.
            if (!success) {
                showError((String) event.get("message"));
            } else {
                showMessage((String) event.get("message"));
            }
            // Only one branch runs, checked in this order: a returned FormObject reloads the form
            // in place and the activity stays open; a "currentId" ends the activity with a result;
            // a "config" JSON opens a confirm dialog.
            if (event.get("result")  instanceof FormObject) {
                formObject = (FormObject) event.get("result");
                formLayout.resetForm(formObject);
            } else if (event.get("currentId") != null) {
                String currentId = (String) event.get("currentId");
                Intent intent = new Intent();
                intent.putExtra("currentId", currentId);
                intent.putExtra("operator", operator);
                intent.putExtra("response",(String)event.get("response"));
                setResult(RESULT_OK, intent);
                finish();
            } else if (event.get("config") != null) {
                JSONObject json = (JSONObject) event.get("config");
                Bundle args = new Bundle();
                args.putString("title", json.getString("title"));
                args.putString("message", json.getString("message"));
                // Button i gets its text under keys[i] and its listener under keys[i + 3]; for
                // example the second button (i = 1) fills "neutral" and "neutral_click". These
                // spellings must match the lookups in onCreateDialogFramgent.
                String[] keys = {"postive", "neutral", "negative", "postive_click", "neutral_click", "negative_click"};
                final String actionUrl = json.getString("actionUrl");
                final JSONArray array = json.getJSONArray("buttons");
                if (array != null) {
                    int len = array.size();
                    for (int i = 0; i < len; i++) {
                        final JSONObject btnJson = array.getJSONObject(i);
                        args.putString(keys[i], btnJson.getString("text"));
                        args.putParcelable(keys[i + 3], new OnDialogClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String url = btnJson.getString("url");
                                // When the dialog config has an actionUrl, the button url is
                                // appended to it with "&": actionUrl "op?id=7" and url "act=ok"
                                // give "op?id=7&act=ok".
                                if (StringUtils.isNotEmpty(actionUrl)) {
                                    url = actionUrl + "&" + url;
                                }
                                submitDialogUrl(url);
                            }
                        });
                    }
                }
                // Dialog 11 is shown even when "buttons" is absent, with only the title and the
                // message.
                showDialogFragment(11, args);
            }
        } else {
            // Events other than "submitForm" reach both the base activity and the form's controls.
            super.onEventMainThread(event);
            formLayout.onEventMainThread(event);
        }
    }

    /**
     * Hands the URL to ObjectServer.execOperator; any answer arrives later as an event, not as a
     * return value.
     */
    public void submitDialogUrl(String url) {
        new ObjectServer().execOperator(url);
    }

    @Override
    public void onMenuRightClick(View v) {
        submitForm();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return this;
    }

    @Override
    public void setFormObject(FormObject formObject) {
        this.formObject = formObject;
    }

    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
        DialogFragment fragment;
        // Dialog 11 is filled from the args built in onEventMainThread; Bundle.getString and
        // getParcelable return null for any button that was not supplied.
        if(id==12){
            fragment = new WrapDialogFragment();
            ((WrapDialogFragment)fragment).setType(WrapDialogFragment.LOADING).setDialogCancelable(false).setResources(getResources()).setMessage(R.string.updating);
        }else if (id == 11) {
            fragment = new WrapDialogFragment().setType(WrapDialogFragment.CONFIRM)
                    .setDialogCancelable(false)
                    .setMessage(args.getString("message"))
                    .setDialogTitle(args.getString("title"))
                    .setNeutralButton(args.getString("neutral"), (OnDialogClickListener) args.getParcelable("neutral_click"))
                    .setPositiveButton(args.getString("postive"), (OnDialogClickListener) args.getParcelable("postive_click"))
                    .setNegativeButton(args.getString("negative"), (OnDialogClickListener) args.getParcelable("negative_click"));
        } else {
            fragment = super.onCreateDialogFramgent(id, args);
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
