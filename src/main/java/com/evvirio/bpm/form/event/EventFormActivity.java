/*
 * Activity that shows a form passed in the "form" intent extra and either submits it or cancels it
 * on the server. Confirm submits the form, and cancel or back cancels it; each runs off the main
 * thread through EventSourceOperator while a loading dialog with id 12 is shown. After the server
 * answers, the activity shows its message, returns the raw response as "response" with RESULT_OK
 * and finishes. onActivityResult passes results back to the form layout.
 */
package com.evvirio.bpm.form.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.EventSourceOperator;
import com.evvirio.bpm.form.view.FormLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventFormActivity extends BaseFragmentActivity implements
        LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick,
        FormInterface {

    private FormObject formObject;
    private FormLayout formLayout;

    /**
     * Built from the form layout's context, so it exists only after the layout is set up in
     * onCreate.
     */
    EventSourceOperator eventOperator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_form);
        this.formLayout = (FormLayout) findViewById(R.id.form);

        // Title, buttons, layout and operator are set up only when the "form" extra is present.
        if (getIntent() != null && getIntent().hasExtra("form")) {
            this.formObject = (FormObject) getIntent().getParcelableExtra("form");
            this.mNavigatorTitle.setTitle(this.formObject.getTitle());
            this.mNavigatorTitle.setLeftBtnText(R.string.cancel, this);
            this.mNavigatorTitle.setRightBtnText(R.string.confirm, this);
            this.formLayout.setup(formObject, this);

            this.eventOperator = new EventSourceOperator(this.formLayout.getFormContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes every activity result to the form layout, so fields that launched other
        // activities can receive their answers.
        formLayout.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onMenuLeftClick(View v) {
        // Shows a loading dialog by its LOADING id before cancelForm shows dialog 12. Only dialog
        // 12 is dismissed in cancelForm's callbacks.
        showDialogFragment(WrapDialogFragment.LOADING);
        cancelForm();
    }

    private void submitForm() {
        showDialogFragment(12);
        // The request runs on a new thread and its callbacks run on the main thread, so they can
        // touch views.
        eventOperator.submitEventForm(formObject).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<String>() {
            @Override
            public void onError(Throwable e) {
                dismissDialogFragment(12);
                super.onError(e);
            }

            @Override
            public void onCompleted() {
                dismissDialogFragment(12);
                super.onCompleted();
            }

            // The reply is JSON with "success" and "message". The message is shown as an error or
            // as a notice, and the activity finishes either way.
            @Override
            public void onNext(String s) {
                JSONObject json = JSON.parseObject(s);
                boolean flag = json.getBooleanValue("success");
                String msg = json.getString("message");
                if (!flag) {
                    showError(msg);
                } else {
                    showMessage(msg);
                }
                doFinishResponse(s);
            }
        });
    }

    private void cancelForm() {
        showDialogFragment(12);
        eventOperator.cancelEventForm(this.formObject.getActionUrl())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissDialogFragment(12);
                        super.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        dismissDialogFragment(12);
                        super.onCompleted();
                    }

                    @Override
                    public void onNext(String s) {
                        JSONObject json = JSON.parseObject(s);
                        boolean flag = json.getBooleanValue("success");
                        String msg = json.getString("message");
                        if (!flag) {
                            showError(msg);
                        } else {
                            showMessage(msg);
                        }
                        doFinishResponse(s);
                    }
                });
    }

    /**
     * Returns RESULT_OK even when the server reported failure. The caller must read "success" from
     * the "response" extra.
     */
    private void doFinishResponse(String response) {
        Intent it = new Intent();
        it.putExtra("response", response);
        this.setResult(RESULT_OK, it);
        this.finish();
    }

    @Override
    public void onMenuRightClick(View v) {
        submitForm();
    }

    /**
     * Back cancels the form on the server instead of just closing the screen.
     */
    @Override
    public void onBackPressed() {
        // back cancels the form instead of calling super.onBackPressed()
        onMenuLeftClick(null);
    }

    /**
     * Replaces the form object only; the form layout set up in onCreate is not rebuilt.
     */
    public void setFormObject(FormObject formObject) {
        this.formObject = formObject;
    }

    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
        DialogFragment dialog;
        // Id 12 is the non-cancelable "updating" loading dialog used around submit and cancel.
        // Other ids go to the base activity.
        if (id == 12) {
            WrapDialogFragment dialogFragment = new WrapDialogFragment();
            dialogFragment.setType(WrapDialogFragment.LOADING)
                    .setDialogCancelable(false).setResources(this.getResources())
                    .setMessage(R.string.updating);
            dialog = dialogFragment;
        } else
            dialog = super.onCreateDialogFramgent(id, args);
        return dialog;
    }
}
