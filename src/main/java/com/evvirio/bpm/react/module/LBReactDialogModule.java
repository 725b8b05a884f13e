/*
 * Implements the React Native module "LBRCTDialog", which opens dialogs at JavaScript's request
 * and reports each close through the "onLBDialogClose" device event. Every showDialog call takes
 * the next id and routes on the "type" or "form" keys. A form payload becomes an in-process
 * FormReactDialog, kept in the dialogs map until it is dismissed. "operator" and "workflow"
 * requests first fetch data over HTTP on a new thread, then start an activity for result and
 * register a listener that removes itself on its request code and emits the close event with the
 * same id. The progress HUD module is shown before each fetch and dismissed when the result or
 * error arrives.
 */
package com.evvirio.bpm.react.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.LBToast;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.FormSession;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.operator.OperatorActionProcess;
import com.evvirio.bpm.operator.OperatorResponse;
import com.evvirio.bpm.react.ReactUtils;
import com.evvirio.bpm.react.module.dialog.FormReactDialog;
import com.evvirio.bpm.workflow.WorkflowUtil;
import com.evvirio.bpm.workflow.server.WorkflowApi;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 远程RN模块控制
 *
 */

public class LBReactDialogModule extends ReactContextBaseJavaModule {

    /**
     * Request code for the workflow activity; WorkflowActivityEventListener reacts only to results
     * carrying this code.
     */
    public static final int REQ_CODE_WF = 5001;
    /**
     * Next dialog id. It starts at 1 and only increases, so the -1 that closeDialog and
     * reloadDialog ignore is not an id this counter hands out.
     */
    private int dialogID = 1;

    /**
     * Holds only form dialogs, keyed by their id. Entries are removed by the dismiss listener or
     * by closeDialog; operator and workflow ids never appear here.
     */
    private ArrayMap<Integer, Dialog> dialogs = new ArrayMap<>();

    /**
     * Optional host hook. When set, showOperatorDialog starts FormActivity through it instead of
     * through the React context. It is cleared when the catalyst instance is destroyed.
     */
    private LBReactInterface reactInterface;

    public LBReactDialogModule(ReactApplicationContext reactContext, LBReactInterface reactInterface) {
        super(reactContext);
        this.reactInterface = reactInterface;
    }

    /**
     * Without a host hook, every activity start goes through the React application context.
     */
    public LBReactDialogModule(ReactApplicationContext reactContext) {
        this(reactContext, null);
    }

    @Override
    public String getName() {
        return "LBRCTDialog";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Drops the host reference so the module no longer points at it after the bridge is torn
        // down.
        if (reactInterface != null) {
            reactInterface = null;
        }
        super.onCatalystInstanceDestroy();
    }

    /**
     * A null or empty url is ignored. Otherwise the same url becomes both the form session server
     * and the app's current server.
     */
    @ReactMethod
    public void configServerURL(String url) {
        if (!StringUtils.isEmpty(url)) {
            FormSession.getInstance().setServerUrl(url);
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setUrl(url);
            AppSession.getInstance().setCurrentServer(serverInfo);
        }
    }

    @ReactMethod
    public void showDialog(final ReadableMap json, final Callback callback) {
        // Post-increment: the first call uses id 1 and leaves 2 for the next. The id is consumed
        // even when no branch below opens anything.
        final int dlgId = dialogID++;
        // "type" wins over "form". An unknown type, or a map with neither key, opens nothing and
        // never invokes the callback.
        if (json.hasKey("type")) {
            String dlgType = json.getString("type");
            if ("operator".equals(dlgType)) {
                showOperatorDialog(dlgId, json, callback);
            } else if ("workflow".equals(dlgType)) {
                showWorkflowDialog(dlgId, json, callback);
            }
        } else if (json.hasKey("form")) {
            showFormDialog(dlgId, json, callback);
        }
    }

    /**
     * The form and its right-hand buttons are parsed on the calling thread. The Dialog itself is
     * built in a runnable, because Android views must be created on the UI thread.
     */
    private void showFormDialog(final int dlgId, final ReadableMap json, final Callback callback) {
        ReadableMap formJson = json.getMap("form");
        JSONObject temp = ReactUtils.toJsonObject(formJson);
        final FormObject formObject = FormDao.parserForm(temp);
        final ArrayList<String> items = new ArrayList<>();
        if (json.hasKey("navigationItem")) {
            ReadableMap navigationItem = json.getMap("navigationItem");
            if (navigationItem.hasKey("rightButtons")) {
                ReadableArray rightButtons = navigationItem.getArray("rightButtons");
                // Each button map is stored as a JSON string, in array order.
                for (int i = 0; i < rightButtons.size(); i++) {
                    ReadableMap map = rightButtons.getMap(i);
                    items.add(ReactUtils.toJsonString(map));
                }
            }
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FormReactDialog formReactDialog = new FormReactDialog(getCurrentActivity(), formObject, items, dlgId, getReactApplicationContext());
                formReactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog emits the close event itself. Removing the map entry here
                        // means a later closeDialog for this id finds nothing to dismiss.
                        formReactDialog.sendJSEvent("onLBDialogClose");
                        // 删除当前的对话框
                        dialogs.remove(dlgId);
                    }
                });
                formReactDialog.show();
                // JavaScript receives the id right after the dialog is shown; the map entry is
                // added later in the same runnable.
                callback.invoke(dlgId);

                dialogs.put(dlgId, formReactDialog);
            }
        });
    }

    /**
     * Requires a non-empty "url" and throws IllegalArgumentException otherwise. An absolute http
     * or https url is also recorded as the current server.
     */
    private void showWorkflowDialog(final int dlgId, final ReadableMap json, final Callback callback) {
        String url = "";
        final RequestParams params = new RequestParams();
        if (json.hasKey("url")) {
            url = json.getString("url");
        }
        if (StringUtils.isEmpty(url))
            throw new IllegalArgumentException("url参数错误");
        // 配置服务根地址
        if (url.startsWith("http:") || url.startsWith("https:")) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setUrl(url);
            AppSession.getInstance().setCurrentServer(serverInfo);
        }

        if (json.hasKey("parameters")) {
            ReadableMap parameters = json.getMap("parameters");
            JSONObject jsonObject = ReactUtils.toJsonObject(parameters);
            params.add(jsonObject);
        }

        // The workflow detail is fetched by URL alone, so the parameters travel as a query string
        // appended to the url.
        url = url + params.buildToUrl();
        showProgressDialog();

        // The request runs on a new thread, and its results are observed on the main thread, where
        // toasts and activity starts are made.
        WorkflowApi.getWorkflowDetail(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(RetModel result) {
                        dismissProgressDialog();
                        if (result.isSuccess()) {
                            // The cast relies on successful results from getWorkflowDetail being
                            // ObjectUILayout instances.
                            ObjectUILayout model = (ObjectUILayout) result;
                            Intent intent = WorkflowUtil.createWorkflow(getReactApplicationContext(), model, null);
                            getReactApplicationContext().startActivityForResult(intent, REQ_CODE_WF, null);
                            // Each successful fetch registers its own listener, bound to this
                            // dlgId, to report the workflow activity's result. The callback is
                            // invoked only on this success path.
                            getReactApplicationContext().addActivityEventListener(new WorkflowActivityEventListener(dlgId));
                            // 回调产生的dialogid
                            callback.invoke(dlgId);
                        } else {
                            // On a failed result, only a toast is shown and the callback is never
                            // invoked.
                            showError(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Waits for REQ_CODE_WF, unregisters itself on the first matching result, then reports the
     * close for the dialog id it was created with.
     */
    class WorkflowActivityEventListener implements ActivityEventListener {

        private int dialogId;

        public WorkflowActivityEventListener(int dialogId) {
            this.dialogId = dialogId;
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
            if (requestCode == REQ_CODE_WF) {
                getReactApplicationContext().removeActivityEventListener(this);
                JSONObject json = null;
                // "options" is sent only for RESULT_OK with an intent; its "success" defaults to
                // false when the extra is absent. Otherwise the event carries just the dialog id.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    json = new JSONObject();
                    json.put("success", data.getBooleanExtra("success", false));
                }
                sendDilaogCloseEvent(dialogId, json);
            }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    }

    /**
     * Event payload: "dialogId" always, plus "options" converted from the JSON object when it is
     * not null.
     */
    public void sendDilaogCloseEvent(int dlgId, JSONObject data) {
        WritableMap params = Arguments.createMap();
        params.putInt("dialogId", dlgId);
        if (data != null) {
            params.putMap("options", ReactUtils.toWritableMap(data));
        }
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onLBDialogClose", params);
    }

    /**
     * Same url checks as the workflow path, and an absolute url also sets the form session server.
     * Here the parameters are posted as the body rather than appended to the url. The reply must
     * be a successful OperatorResponse whose data is a FormObject before FormActivity is opened.
     */
    private void showOperatorDialog(final int dlgId, final ReadableMap json, final Callback callback) {
        String url = "";
        final RequestParams params = new RequestParams();
        if (json.hasKey("url")) {
            url = json.getString("url");

        }
        if (StringUtils.isEmpty(url))
            throw new IllegalArgumentException("url参数错误");
        // 配置服务根地址
        if (url.startsWith("http:") || url.startsWith("https:")) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setUrl(url);
            AppSession.getInstance().setCurrentServer(serverInfo);

            FormSession.getInstance().setServerUrl(url);
        }

        if (json.hasKey("parameters")) {
            ReadableMap parameters = json.getMap("parameters");
            JSONObject jsonObject = ReactUtils.toJsonObject(parameters);
            params.add(jsonObject);
        }

        showProgressDialog();

        execOperator(url, params).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(RetModel result) {
                        dismissProgressDialog();
                        // The instanceof check guards the cast below. A failed result from
                        // execOperator is a plain RetModel and falls through to the error toast.
                        if (result.isSuccess() && (result instanceof OperatorResponse)) {
                            OperatorResponse response = (OperatorResponse) result;
                            if ((response.getData() instanceof FormObject)) {
                                FormObject formObject = (FormObject) response.getData();
                                // Unlike the workflow path, the id is returned before the activity
                                // is started.
                                callback.invoke(dlgId);
                                Intent intent = new Intent();
                                intent.putExtra("form", formObject);
                                intent.setClass(getReactApplicationContext(), FormActivity.class);
                                // The listener is registered before the start, so it is in place
                                // for the REQ_FORM result.
                                getReactApplicationContext().addActivityEventListener(new OnFormCloseEventListener(dlgId));
                                if (reactInterface != null) {
                                    reactInterface.startActivityForResult(intent, OnFormCloseEventListener.REQ_FORM, null);
                                } else {
                                    getReactApplicationContext().startActivityForResult(intent, OnFormCloseEventListener.REQ_FORM, null);
                                }
                            } else {
                                LBToast.makeText(getReactApplicationContext(), Toast.LENGTH_SHORT, "不是表单类型.").show();
                            }
                        } else {
                            // A null or empty server message falls back to the default error text.
                            LBToast.makeText(getReactApplicationContext(), Toast.LENGTH_SHORT, StringUtils.defaultIfEmpty(result.getMessage(), "出错了")).show();
                        }
                    }
                });
    }

    /**
     * Short toast for errors; showMessage below uses the long duration.
     */
    private void showError(String error) {
        LBToast.makeText(getReactApplicationContext(), Toast.LENGTH_SHORT, error).show();
    }

    private void showMessage(String message) {
        LBToast.makeText(getReactApplicationContext(), Toast.LENGTH_LONG, message).show();
    }

    /**
     * Waits for REQ_FORM. On RESULT_OK it parses the "response" string extra into "options" and
     * sets success to true; any other result code sets success to false. Unlike the workflow close
     * event, "success" sits at the top level of the payload. It unregisters itself after emitting.
     */
    class OnFormCloseEventListener implements ActivityEventListener {
        public static final int REQ_FORM = 10001;
        int dlgId;

        public OnFormCloseEventListener(int id) {
            this.dlgId = id;
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == REQ_FORM) {
                WritableMap params = Arguments.createMap();
                if (resultCode == Activity.RESULT_OK) {
                    params.putMap("options", ReactUtils.toWritableMap(data.getStringExtra("response")));
                    params.putBoolean("success", true);
                } else {
                    params.putBoolean("success", false);
                }
                params.putInt("dialogId", dlgId);
                sendJsEvent(getReactApplicationContext(), "onLBDialogClose", params);
                getReactApplicationContext().removeActivityEventListener(this);
            }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    }

    private void sendJsEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * The HUD is looked up as a registered native module on each call, so this does nothing when
     * none is registered.
     */
    public void showProgressDialog() {
        LBProgressHUD progressHUD = getReactApplicationContext().getNativeModule(LBProgressHUD.class);
        if (progressHUD != null)
            progressHUD.show();
    }

    public void dismissProgressDialog() {
        LBProgressHUD progressHUD = getReactApplicationContext().getNativeModule(LBProgressHUD.class);
        if (progressHUD != null)
            progressHUD.dismiss();
    }

    /**
     * Cold Observable: the POST runs only on subscription, on the subscriber's thread, which is a
     * new thread in showOperatorDialog. A non-success HTTP status becomes a failed RetModel rather
     * than an error. Exceptions from the request or from JSON parsing go to onError.
     */
    public Observable<RetModel> execOperator(final String url, final RequestParams params) {
        return Observable.create(new Observable.OnSubscribe<RetModel>() {
            @Override
            public void call(Subscriber<? super RetModel> subscriber) {
                HttpServer httpServer = FormServer.getHttpServer();
                try {
                    Response response = httpServer.executePost(url, params);
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        OperatorResponse model = OperatorActionProcess.processOperator(JSON.parseObject(responseString), "operator");
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onNext(new RetModel(false, "获取数据失败!"));
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Only form dialogs can be closed here; ids of operator or workflow dialogs are not in the
     * map, so nothing happens for them. Dismissing fires the dialog's own dismiss listener, which
     * sends the close event, so the removal below may repeat one already done.
     */
    @ReactMethod
    public void closeDialog(final int dlgId, final boolean flag, final Callback callback) {
        if (dlgId != -1) {
            Dialog dialog = dialogs.get(dlgId);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialogs.remove(dlgId);
        }
    }

    @ReactMethod
    public void fetchValue(final int dlgId, final Callback callback) {

    }

    @ReactMethod
    public void reloadDialog(final int dlgId, final ReadableMap config) {
        if (dlgId != -1) {
            Dialog dialog = dialogs.get(dlgId);
        }
    }

    /**
     * Hook through which showOperatorDialog starts FormActivity when one was passed to the
     * constructor.
     */
    public interface LBReactInterface {
        void startActivityForResult(Intent intent, int requestCode, Bundle options);
    }


    /**
     * Returning true lets this module replace another native module registered under the same
     * name.
     */
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
