package com.evvirio.bpm.react.module;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.react.LBReactCallBack;
import com.evvirio.bpm.react.LBReactProvider;
import com.evvirio.bpm.react.ReactUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

/**
 * Bridge module "LBRCTDialog"; opens native dialogs and form screens and reports results back to
 * JavaScript by ID.
 */
public class LBRCTDialogModule extends ReactContextBaseJavaModule {
    private LBReactProvider reactProvider;
    /**
     * IDs start at 1 and increase on every showDialog call, even when the call opens nothing.
     */
    private int dialogID = 1;

    public LBRCTDialogModule(ReactApplicationContext reactContext,LBReactProvider reactProvider) {
        super(reactContext);
        this.reactProvider = reactProvider;
    }

    @Override
    public String getName() {
        return "LBRCTDialog";
    }

    @ReactMethod
    public void showDialog(ReadableMap json, Callback callback) {
        // The ID is consumed before the type is checked, so an unknown type, or a map with neither
        // "type" nor "form", still uses one up and never invokes the callback.
        int dlgId = dialogID++;
        if(json.hasKey("type")){
            String dlgType = json.getString("type");
            if("operator".equals(dlgType)){
                showOperatorDialog(dlgId,json,callback);
            }else if("workflow".equals(dlgType)){
                showWorkflowDialog(dlgId,json,callback);
            }
        }else if(json.hasKey("form")){
            showFormDialog(dlgId,json,callback);
        }
    }

    private void showFormDialog(int dlgId,ReadableMap json, Callback callback) {
        ReadableMap formJson = json.getMap("form");
        JSONObject temp = ReactUtils.toJsonObject(formJson);
        FormObject formObject = FormDao.parserForm(temp);

        ArrayList<String> items = new ArrayList<>();
        if(json.hasKey("navigationItem")){
            ReadableMap navigationItem = json.getMap("navigationItem");
            if(navigationItem.hasKey("rightButtons")){
                ReadableArray rightButtons = navigationItem.getArray("rightButtons");
                for (int i = 0; i < rightButtons.size(); i++) {
                    ReadableMap map = rightButtons.getMap(i);
                    // Each right button is passed on as a JSON string, not as a map.
                    items.add(ReactUtils.toJsonString(map));
                }
            }
        }
        ArrayMap<String,Object> config = new ArrayMap<>();
        config.put("dialogID",dlgId);
        // Form dialogs are always sent with type 1 in the config map.
        config.put("type",1);
        config.put("form",formObject);
        config.put("items",items);
        reactProvider.showDialogView(getReactApplicationContext(),config,callback);
    }

    private void showOperatorDialog(final int dlgId,ReadableMap json, final Callback callback) {
        // With no "url" key the post is made to an empty URL.
        String url = "";
        RequestParams params = new RequestParams();
        if(json.hasKey("url")){
            url = json.getString("url");
        }
        if(json.hasKey("parameters")){
            ReadableMap parameters = json.getMap("parameters");
            ReadableMapKeySetIterator iterator = parameters.keySetIterator();
            while (iterator.hasNextKey()){
                // A parameter whose value cannot be read as a string is skipped silently, so the
                // rest are still sent.
                try{
                    String key = iterator.nextKey();
                    String value = parameters.getString(key);
                    params.add(key,value);
                }catch (Exception e){
                }
            }
        }
        // The progress fragment with ID 1 shown here is dismissed on success, on failure and on a
        // non-success response.
        reactProvider.getBaseActivity().showDialogFragment(WrapDialogFragment.LOADING);
        AppSession.getInstance().getHttpServer().post(url, params, new BaseResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The HTTP callback may run off the main thread, so the fragment is closed
                        // on the UI thread.
                        reactProvider.getBaseActivity().dismissDialogFragment(WrapDialogFragment.LOADING);
                    }
                });
                JSONObject json = JSON.parseObject(responseString);
                // A successful response without "form" sends nothing back: the callback is never
                // invoked and no event is fired.
                if(json.getBooleanValue("success")){
                    if(json.containsKey("form")){
                        FormObject formObject = FormDao.parserForm(json.getJSONObject("form"));
                        Intent intent = new Intent();
                        intent.putExtra("form",formObject);
                        intent.setClass(reactProvider.getBaseActivity(),FormActivity.class);
                        LBReactCallBack reactCallBack = new LBReactCallBack() {
                            @Override
                            public void onCallBack(int resultCode, Intent data) {
                                WritableMap params = Arguments.createMap();
                                if(resultCode==Activity.RESULT_OK) {
                                    // Only a RESULT_OK return carries "options" and "dialogId"; on
                                    // cancellation JavaScript receives just success=false, with no
                                    // dialog ID.
                                    params.putMap("options",ReactUtils.toWritableMap(data.getStringExtra("response")));
                                    params.putInt("dialogId",dlgId);
                                    params.putBoolean("success",true);
                                } else {
                                    params.putBoolean("success", false);
                                }
                                sendJsEvent(getReactApplicationContext(), "onLBDialogClose", params);
                            }
                        };
                        // JavaScript receives the dialog ID before the form activity starts, so it
                        // can match the later "onLBDialogClose" event to this dialog.
                        callback.invoke(dlgId);
                        reactProvider.startActivityForResult(intent, 1010,reactCallBack);
                    }
                }else{
                    // Falls back to a fixed error text when the server gives no message.
                    RxToast.error(StringUtils.defaultIfEmpty(json.getString("message"),"出错了"));
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reactProvider.getBaseActivity().dismissDialogFragment(WrapDialogFragment.LOADING);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call request, IOException e) {
                super.onFailure(request, e);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reactProvider.getBaseActivity().dismissDialogFragment(WrapDialogFragment.LOADING);
                    }
                });
            }
        });
    }

    private void showWorkflowDialog(int dlgId,ReadableMap json, Callback callback) {

    }

    @ReactMethod
    public void closeDialog(int dlgId,boolean v,Callback callback) {
        ArrayMap<String,Object> option = new ArrayMap<>();
        option.put("dialogID",dlgId);
        reactProvider.closeDialogView(getReactApplicationContext(),option);
    }

    @ReactMethod
    public void fetchValue(int dlgId,Callback callback){
    }

    @ReactMethod
    public void reloadDialog(int dlgId,ReadableMap config){
        reactProvider.reloadDialogView(dlgId,config);
    }

    private void sendJsEvent(ReactContext reactContext,String eventName, WritableMap params){
        // Sends a device event that JavaScript listens to through DeviceEventEmitter.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName,params);
    }
}
