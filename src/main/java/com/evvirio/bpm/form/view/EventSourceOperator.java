/*
 * Base handler that sends form event requests to the server and acts on the replies. Each request
 * runs on a new thread, and its RetModel is delivered on the main thread to processEventSource.
 * processEventSource then sends it to dialog handling or to the processEventResponse and
 * processReloadForm hooks. Replies from follow-up requests (confirm-dialog URLs, reloads, dialog
 * responses) re-enter processEventSource, so one reply can lead to another. Subclasses override
 * the hooks and getTargetUrl.
 */
package com.evvirio.bpm.form.view;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.event.DialogEventBuilder;
import com.evvirio.bpm.form.event.EventFormActivity;
import com.evvirio.bpm.form.event.EventMultSelectActivity_;
import com.evvirio.bpm.form.model.DialogEvent;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.model.UIOption;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.RetModel;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EventSourceOperator {
    /**
     * Supplies the Activity and startActivityForResult used to open dialogs and selection screens.
     */
    FormContext formContext;
    /**
     * Every request subscription made by this class is added here.
     */
    protected CompositeSubscription mSubscribtion = new CompositeSubscription();
    public EventSourceOperator(FormContext formContext){
        this.formContext=formContext;
    }
    public void submitEventSource(String url, RequestParams params){

        // Unlike the other submit methods, the url is used as given and is not passed through
        // getTargetUrl.
        mSubscribtion.add(FormServer.executeEventSource(url,params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onNext(RetModel retModel) {
                        processEventSource(retModel);
                    }
                }));


    }
    /**
     * A null model is ignored. A failed model only shows its message as a toast. A successful
     * model is routed by its runtime class, and any other class does nothing.
     */
    protected void processEventSource(RetModel model){
        if(model!=null){
            if(!model.isSuccess()){
                RxToast.success( model.getMessage());
            }else{
                if(model instanceof EventResponse){
                    EventResponse eventResponse=(EventResponse)model;
                    processEventResponse(eventResponse);
                }else if(model instanceof DialogEvent){
                    processDialogEvent((DialogEvent)model);
                }else if(model instanceof DataRetModel){
                    //把表单重新放回到formView中
                    DataRetModel data=(DataRetModel)model;
                    // A DataRetModel whose data is not a FormObject does nothing.
                    if(data.getData() instanceof  FormObject){
                        processReloadForm((FormObject)data.getData());
                    }
                }

            }
        }
    }

    //处理event返回的数据
    protected void processEventResponse(EventResponse eventResponse){
        //子类对该方法处理
    }

    protected void processReloadForm(FormObject formObject){
        //子类对该方法处理
    }
    //处理dialog
    protected void processDialogEvent(final DialogEvent event){
        // Compared with the UIOption codes. A type that matches no branch opens nothing.
        int dialogType=event.getDialogType();
        if(dialogType== UIOption.TYPE_CONFIRM_DIALOG){
            // Confirm dialogs need JSONObject data, and any other data does nothing. The URL the
            // dialog returns goes through submitConfigDialogEvent, so its reply comes back into
            // processEventSource.
            if(event.getData() instanceof JSONObject){
                JSONObject json=(JSONObject) event.getData();
                DialogEventBuilder.createDialog(json, formContext, new OnDialogEventListener() {
                    @Override
                    public void onDialogEvent(String url) {

                        submitConfigDialogEvent(url);
                    }
                });
            }
        }else if(dialogType== UIOption.TYPE_OBJ_MODALDIALOG) {
            if (event.getData() instanceof FormObject){
                FormObject formObject=(FormObject) event.getData();
                Intent intent = new Intent();
                intent.setClass(formContext.getActivity(), EventFormActivity.class);
                intent.putExtra("form", formObject);
                // All dialogs start with request code RQEUEST_FORM, so the result handler cannot tell them
                // apart by code.
                formContext.startActivityForResult(intent, FormContext.RQEUEST_FORM);
            }
        }else if(dialogType== UIOption.TYPE_DICT_SINGLE_SELECT
                ||dialogType== UIOption.TYPE_DICT_MULTI_SELECT
                ||dialogType== UIOption.TYPE_OBJ_SINGLE_SELECT
                ||dialogType== UIOption.TYPE_OBJ_MULTI_SELECT){
            // Event data must be a String here, or the cast throws ClassCastException. Single
            // selection is set only for the single-select codes. For example, type 6 gives
            // single=true and type 7 gives single=false.
            EventMultSelectActivity_.intent(formContext.getActivity()).
                    object(((String)event.getData())).
                    actionUrl(event.getActionUrl()).
                    single(dialogType== UIOption.TYPE_DICT_SINGLE_SELECT||dialogType== UIOption.TYPE_OBJ_SINGLE_SELECT).
                    startForResult(FormContext.RQEUEST_FORM);


        }else if(dialogType== UIOption.TYPE_DATASET_SINGLE_SELECT
                ||dialogType== UIOption.TYPE_DATASET_MULTI_SELECT
                ){
            // Same screen as above but without actionUrl. Type 2 gives single=true and type 3
            // gives single=false.
            EventMultSelectActivity_.intent(formContext.getActivity()).
                    object(((String)event.getData())).
                    single(dialogType== UIOption.TYPE_DATASET_SINGLE_SELECT?true:false).
                    startForResult(FormContext.RQEUEST_FORM);

        }
    }
    /**
     * Runs the URL chosen in a confirm dialog and feeds the reply back through processEventSource.
     */
    private void submitConfigDialogEvent(String url){
        mSubscribtion.add(FormServer.executeConfigDialogEvent(getTargetUrl(url))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onNext(RetModel retModel) {
                        processEventSource(retModel);
                    }
                }));
    }

    /**
     * For subclasses. The reply goes through processEventSource, so a FormObject reply reaches
     * processReloadForm.
     */
    protected void submitReloadForm(String url){
        mSubscribtion.add(FormServer.executeReloadForm(getTargetUrl(url))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onNext(RetModel retModel) {
                        processEventSource(retModel);
                    }
                }));
    }

    /**
     * For subclasses. Sends a dialog result together with the dialog type code and handles the
     * reply like any other event source.
     */
    protected void submitDialogEvent(String url,int dialogType){
        mSubscribtion.add(FormServer.executeDialogResponse(getTargetUrl(url),dialogType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onNext(RetModel retModel) {
                        processEventSource(retModel);
                    }
                }));

    }

    //提交表单工具条自定义按钮
    public void submitExtendButtonEvent(FormObject formObject,String columnName,String eventName){
        String url=formObject.getActionUrl();
        // Starts from the form's full parameters, then adds the event fields.
        RequestParams params= FormServer.buildFormParams(formObject);
        params.add("EVENT_SOURCE",eventName);
        // "0" marks the event as a button event.
        params.add("EVENT_TYPE","0");//button
        params.add("extResponse","true");
        // isNotEmpty is false for both null and "", so the overload below sends no Column and no
        // action.
        if(StringUtils.isNotEmpty(columnName)){
            params.add("Column",columnName);
            params.add("action","addsubmit");
        }

        mSubscribtion.add(FormServer.executeEventSource(getTargetUrl(url),params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onNext(RetModel retModel) {
                        processEventSource(retModel);
                    }
                }));
    }
    //提交表单工具条自定义按钮
    public void submitExtendButtonEvent(FormObject formObject,String eventName){
        // Button event with no column.
        submitExtendButtonEvent(formObject,null,eventName);
    }
    /**
     * The caller subscribes and chooses schedulers. This subscription is not added to
     * mSubscribtion.
     */
    public Observable<String> submitEventForm(FormObject formObject){
        RequestParams params= FormServer.buildFormParams(formObject);
        return RxUtils.post(getTargetUrl(formObject.getActionUrl()),params);
    }

    /**
     * Uses the url unchanged, without getTargetUrl, and posts only action=cancel.
     */
    public Observable<String> cancelEventForm(String url){
        RequestParams params=new RequestParams();
        params.add("action","cancel");
        return RxUtils.post(url,params);
    }
    /**
     * Identity in this class. Subclasses can override it to rewrite every URL except those in
     * submitEventSource and cancelEventForm.
     */
    protected String getTargetUrl(String url){
        return url;
    }
}
