/*
 * Runs form network calls on a new thread and handles their results on the Android main thread,
 * acting on the form through the FormLayout that created it. Each call's subscription goes into
 * mSubscribtion, which comes from EventSourceOperator, so close can cancel them together.
 * processEventSource is the dispatcher for event results. Failures become error toasts, and
 * EventResponse types 0 to 2 trigger a form reload, a partial column update or a dialog event.
 * DialogEvent results go to processDialogEvent, and a DataRetModel carrying a FormObject replaces
 * the whole form.
 */
package com.evvirio.bpm.form.view;

import android.content.Intent;

import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.model.DialogEvent;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FormOperator extends EventSourceOperator {

    private FormContext formContext;
    private FormLayout formLayout;

    public FormOperator(FormContext formContext, FormLayout formLayout) {
        super(formContext);
        this.formContext = formContext;
        this.formLayout = formLayout;

    }

    public void submitEventSource(FormObject formObject, String column) {
        // An error dismisses the loading dialog before the base observer handles it; a success
        // goes through processEventSource, which dismisses the dialog itself.
        mSubscribtion.add(FormServer.submitEventSource(formObject, column)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onError(Throwable e) {
                        formContext.dismissDialogFragment(WrapDialogFragment.LOADING);
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        processEventSource(retModel);
                    }
                }));
    }

    @Override
    public void processEventSource(RetModel retModel) {
        // Dismissed on every path, then shown again only for the follow-up requests of types 0 and
        // 2.
        formContext.dismissDialogFragment(WrapDialogFragment.LOADING);
        if (retModel != null) {
            if (!retModel.isSuccess())
                formLayout.showError(retModel.getMessage());
            else {
                // Checked in this order; a successful result of any other class, or a DataRetModel
                // whose data is not a FormObject, does nothing further.
                if (retModel instanceof EventResponse) {
                    EventResponse eventResponse = (EventResponse) retModel;
                    if (eventResponse.getType() == 0) {
                        // For example, action URL "p?id=7" and parameters "step=2" reload from
                        // "p?id=7&step=2".
                        String url = formContext.getFormObject().getActionUrl() + "&" + eventResponse.getParameters();
                        formContext.showDialogFragment(WrapDialogFragment.LOADING);
                        submitReloadForm(url);
                    } else if (eventResponse.getType() == 1) {
                        formLayout.resetFormPart(eventResponse);
                    } else if (eventResponse.getType() == 2) {
                        int confirm = eventResponse.getOption().getType();
                        formContext.showDialogFragment(WrapDialogFragment.LOADING);
                        submitDialogEvent(eventResponse.getUrl(), confirm);
                    }
                } else if (retModel instanceof DialogEvent) {
                    processDialogEvent((DialogEvent) retModel);
                }else if(retModel instanceof DataRetModel){
                    Object data = ((DataRetModel) retModel).getData();
                    if(data instanceof  FormObject){
                        formLayout.resetForm((FormObject) data);
                    }
                }
            }
        }
    }

    public void getObjectDetail(String objectName, String objectId) {
        formContext.showDialogFragment(WrapDialogFragment.LOADING);
        // Table "Order" and id "42" give "/OperateProcessor?Table=Order&operate=View&ID=42", which
        // is passed through getTargetUrl before the request.
        String url = String.format("/OperateProcessor?Table=%s&operate=View&ID=%s", objectName, objectId);
        mSubscribtion.add(FormServer.getObjectDetail(getTargetUrl(url))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        // Completion and error both dismiss the loading dialog, so it closes
                        // whatever the outcome.
                        formContext.dismissDialogFragment(WrapDialogFragment.LOADING);
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        formContext.dismissDialogFragment(WrapDialogFragment.LOADING);
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        if (!retModel.isSuccess()) formLayout.showError(retModel.getMessage());
                        else {
                            // A successful result is cast to ObjectUILayout, and its form opens in
                            // the view activity with type 1 and the object fragment's class name.
                            ObjectUILayout objectUILayout = (ObjectUILayout) retModel;
                            FormObject formObject = objectUILayout.getForm();
                            Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
                            intent.putExtra("formObject", formObject);
                            intent.putExtra("type", 1);
                            intent.putExtra("className", "com.evvirio.bpm.object.fragment.ViewObjectFragment_");
                            formContext.startActivity(intent);
                        }
                    }
                }));
    }

    public void close() {
        // Unsubscribes every pending call while keeping the composite reusable, so later calls can
        // still be added.
        mSubscribtion.clear();
    }
}
