/*
 * Native module registered to JS as "LBAndroid" that lets React Native code show toasts and
 * dialogs, scan QR codes, start activities and issue GET requests. Every dialog and activity
 * launch goes through the LBReactProvider given to the constructor, which supplies the hosting
 * BaseFragmentActivity. Results return to JS through Callback arguments, each invoked at most once
 * per request. getConstants exports the toast durations and flag numbers that JS passes back into
 * showToast.
 */
package com.evvirio.bpm.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.evvirio.bpm.app.ActivityUtil;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.scan.zbar.ScanActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 提供给JS调用的原生接口：Toast、对话框、等待框、扫码、页面跳转及网络请求等。
 *
 * @deprecated
 */
@Deprecated
public class LBReactModule extends ReactContextBaseJavaModule {

    /**
     * Source of the base activity used as the context for every dialog and as the launcher for
     * activities.
     */
    private LBReactProvider reactProvider;

    /***-------------------------------Toast常量Start-------------------------------**/
    //DURATION_SHORT_KEY和DURATION_LONG_KEY为后续js函数的第三个参数传值用，具体可看下方的ShowToast函数
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    /**
     * The flag constants map to 0, 1 and 2 in getConstants, matching the cases in showToast's
     * switch.
     */
    public static final String FLAG_FAIL_KEY = "FAIL";
    public static final String FLAG_OK_KEY = "OK";
    public static final String FLAG_WARNING_KEY = "WARNING";

    /***-------------------------------Toast常量End-------------------------------**/

    public LBReactModule(ReactApplicationContext reactContext, LBReactProvider provider) {
        super(reactContext);
        this.reactProvider = provider;
    }

    /**
     * 作用:返回被识别出的JS组件的名字
     * @return
     */
    @Override
    public String getName() {
        return "LBAndroid";
    }

    /**
     * 作用:用来导出常量相关，这里如果你声明了，那么就可以在js那边通过LBAndroid.SHORT,就拿到对应的常量值
     *
     * @return
     */
    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Durations are exported as milliseconds: SHORT is 2000 and LONG is 4000.
        constants.put(DURATION_SHORT_KEY, 2000);
        constants.put(DURATION_LONG_KEY, 4000);
        constants.put(FLAG_FAIL_KEY, 0);
        constants.put(FLAG_OK_KEY, 1);
        constants.put(FLAG_WARNING_KEY, 2);
        return constants;
    }

    @ReactMethod
    public void showToast(int flag, String msg, int duration) {
        // 0 shows an error toast, 1 a success toast and 2 a warning toast; any other flag shows
        // nothing.
        switch (flag) {
            case 0:
                RxToast.error(msg, duration);
                break;
            case 1:
                RxToast.success(msg, duration);
                break;
            case 2:
                RxToast.warning(msg, duration);
                break;
            default:
                break;
        }
    }

    /**
     * 简单Toast
     * @param msg
     * @param duration
     */
    @ReactMethod
    public void showToastMessage(String msg, int duration) {
        // Always uses the success style whatever the message.
        RxToast.success(msg, duration);
    }

    /**
     * 显示简单对话框
     * //复杂的对话框，可以使用DialogFragment来做
     */
    @ReactMethod
    public void showAlertDialog() {
        // Title, message and button text are fixed, and the button closes the dialog without
        // telling JS.
        AlertDialog.Builder builder = new AlertDialog.Builder(reactProvider.getBaseActivity());
        builder.setTitle("对话框");
        builder.setMessage("hello!");
        builder.setPositiveButton("确定", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showDialog() {

    }

    /**
     * Builds an alert from the config map: a missing title becomes a fixed default and a missing
     * message becomes empty. The ok and cancel buttons appear only when their label keys are
     * present. With neither key the dialog has no buttons and can only be dismissed by cancelling.
     */
    @ReactMethod
    public void showDialog(ReadableMap config, Callback okCallback, Callback cancelCallback) {
        String title = null;
        String message = null;

        if (config.hasKey("title")) {
            title = config.getString("title");
        }
        if (config.hasKey("message")) {
            message = config.getString("message");
        }

        if (title == null) {
            title = "对话框";
        }
        if (message == null) {
            message = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(reactProvider.getBaseActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        if (config.hasKey("ok")) {
            // The button is added even when its callback is null; it then just dismisses the
            // dialog.
            builder.setPositiveButton(config.getString("ok"), okCallback != null ? new ReactDialogOnClickListener(okCallback) : null);
        }
        if (config.hasKey("cancel")) {
            builder.setNegativeButton(config.getString("cancel"), cancelCallback != null ? new ReactDialogOnClickListener(cancelCallback) : null);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     *
     * @param config 单选数据
     * @param callback
     */
    @ReactMethod
    public void showSingleChoiceDialog(ReadableMap config, Callback callback) {
        String title = null;
        if (config.hasKey("title")) {
            title = config.getString("title");
        }

        List<String> items = new ArrayList();
        // Only an array under "items" yields choices; for a map the values are read but none are
        // added, so the list stays empty.
        if (config.hasKey("items")) {
            ReadableArray readArray = config.getArray("items");
            if(readArray != null) {
                for(int i=0; i<readArray.size(); i++) {
                    items.add(readArray.getString(i));
                }
            } else {
                ReadableMap readMap = config.getMap("items");
                if(readMap != null) {
                    ReadableMapKeySetIterator keySetIterator = readMap.keySetIterator();
                    while (keySetIterator.hasNextKey()) {
                        String key = keySetIterator.nextKey();
                        String value = readMap.getString(key);
                    }
                }
            }
        }

        // -1 means no item starts selected.
        int checkedItem = -1;
        if (config.hasKey("checkedItem")) {
            checkedItem = config.getInt("checkedItem");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(reactProvider.getBaseActivity());
        builder.setCancelable(true);
        if (title != null) {
            builder.setTitle(title);
        }
        // Tapping an item goes to the callback listener; single-choice lists do not close the
        // dialog by themselves.
        builder.setSingleChoiceItems(items.toArray(new String[0]), checkedItem, callback != null ? new ReactDialogOnClickListener(callback) : null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @ReactMethod
    public void showDatePickerDialog(Callback callback) {
        // The picker opens on today's date.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(reactProvider.getBaseActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                if(callback != null) {
                    Calendar cc = Calendar.getInstance();
                    // The month from the picker is zero-based and the formatter writes it
                    // one-based, so monthOfYear 0 prints as 01.
                    cc.set(year, monthOfYear, dayOfMonth);
                    callback.invoke(new SimpleDateFormat("yyyy-MM-dd").format(cc.getTime()));
                }
            }}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel is swallowed so no date reaches JS; the other buttons go to the
                // superclass, which delivers onDateSet.
                if (which == BUTTON_NEGATIVE) {
                }else {
                    super.onClick(dialog, which);
                }
            }
            // The empty body keeps the superclass onStop from running when the dialog stops.
            @Override
            protected void onStop() {
                //不调用父类的super.onStop()
            }
        };
        dialog.setCancelable(true);
        // The dialog is its own listener for Cancel so that the overridden onClick above receives
        // that button.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dialog);
        dialog.show();
    }

    /**
     * 显示等待框
     */
    @ReactMethod
    public void showProgressDialog() {
        // Pairs with hideProgressDialog, which dismisses the same LOADING fragment.
        reactProvider.getBaseActivity().showDialogFragment(WrapDialogFragment.LOADING);
    }

    /**
     * 隐藏等待框
     */
    @ReactMethod
    public void hideProgressDialog() {
        reactProvider.getBaseActivity().dismissDialogFragment(WrapDialogFragment.LOADING);

    }

    /**
     * 扫描二维码
     * @param callback
     */
    @ReactMethod
    public void scanQrCode(final Callback callback) {
        // The intent is built against the current activity, but it is launched through the
        // provider so the result can be routed to reactCallBack.
        Intent intent = new Intent(getCurrentActivity(), ScanActivity.class);
        LBReactCallBack reactCallBack = new LBReactCallBack() {

            @Override
            public void onCallBack(int resultCode, Intent data) {
                // On success the scanned text is read from the "scan_result" extra and JS receives
                // (true, text); any other result code gives (false).
                if(Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("scan_result");
                    callback.invoke(true, scanResult);
                } else {
                    callback.invoke(false);
                }
            }
        };

        // Request code 1 is passed together with the callback, so the provider is the one that
        // delivers onCallBack.
        reactProvider.startActivityForResult(intent, 1, reactCallBack);
    }

    @ReactMethod
    public void relogin() {
        ActivityUtil.showLoginTicket(reactProvider.getBaseActivity());
    }

    @ReactMethod
    public void startActivity(ReadableMap config) {
        Intent intent = new Intent();
        // Both keys are optional: className targets an activity in the base activity's package,
        // and action sets an implicit action.
        if (config.hasKey("className")) {
            String className = config.getString("className");
            intent.setClassName(reactProvider.getBaseActivity(), className);
        }
        if (config.hasKey("action")) {
            String action = config.getString("action");
            intent.setAction(action);
        }
        reactProvider.startActivity(intent);
    }

    @ReactMethod
    public void get(String path, ReadableMap data, final Callback callback) {
        // The params built here are sent with the request.
        RequestParams params = buildRequestParams(data);

        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // JS receives (status, body) for every HTTP response, including error statuses, and (0,
        // message) when the call fails or the body cannot be read.
        httpServer.get(path, params, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.invoke(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = null;
                try {
                    // The body can be read only once, so it is read into a string before the
                    // callback is invoked.
                    responseString = response.body().string();
                    callback.invoke(response.code(), responseString);
                } catch (IOException e) {
                    callback.invoke(0, e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void notifyLifecycle(String componentKey, String action) {
    }

    /**
     * params在js端定义，其值在android中为ReadableMap，该类型中有许多的取值方法
     * @param path
     * @param data
     */
    public void post(String path, ReadableMap data) {

    }

    /**
     * Copies every entry of the JS map as a string value, so callers must pass string values; a
     * null map gives empty params.
     */
    private RequestParams buildRequestParams(ReadableMap data) {
        RequestParams requestParams = new RequestParams();
        if(data != null) {
            ReadableMapKeySetIterator keySetIterator = data.keySetIterator();
            while (keySetIterator.hasNextKey()) {
                String key = keySetIterator.nextKey();
                String value = data.getString(key);
                requestParams.add(key, value);
            }
        }
        return requestParams;
    }

}
