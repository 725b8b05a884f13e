/*
 * Hosts a native form inside a React dialog and links it to JavaScript. The first setForm wraps an
 * LBReactProvider and ReactContext in a ReactFormInterface, which turns form actions into JS
 * events and forwards activity and dialog calls to the provider. It then calls the second setForm,
 * which sets up the layout, the title and the navigation buttons. The first entry of items
 * supplies the right button's title and action. reload swaps in a new form sent from JavaScript,
 * and the back button removes the view from its dialog.
 */
package com.evvirio.bpm.react.form;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.form.LBCellViewFactory;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.react.LBRCTDialogInterface;
import com.evvirio.bpm.react.LBReactProvider;
import com.evvirio.bpm.react.ReactDialogViewGroup;
import com.evvirio.bpm.react.ReactUtils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "activity_form")
public class LBRCTFormView extends FrameLayout implements LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick, LBRCTDialogInterface {
    @ViewById(resName = "winhead")
    public LBNavigatorTitle mNavigatorTitle;
    @ViewById(resName = "form")
    public FormLayout formLayout;
    private FormObject formObject;
    /**
     * JSON strings for the right menu; only the first entry is read, for "title" and "actionFn".
     */
    private List<String> items;
    public LBRCTFormView(Context context) {
        super(context);
    }
    @Override
    public View getView() {
        return this;
    }
    public void setForm(FormObject formObject, List<String> items, final ReactContext reactContext, final LBReactProvider provider){
        setForm(formObject, items, new ReactFormInterface() {
            @Override
            public void onReactAction(String actionName) {
                // Form actions reach JavaScript as device events named by the action, with no
                // payload.
                provider.sendJSEvent(reactContext,actionName, null);
            }

            @Override
            public BaseFragmentActivity getBaseActivity() {
                return provider.getBaseActivity();
            }
            @Override
            public void startActivityForResult(Intent intent, int requestCode){
                provider.startActivityForResult(intent,requestCode);
            }
            @Override
            public void startActivity(Intent intent){
                provider.startActivity(intent);
            }
            @Override
            public void setFormObject(FormObject formObject) {
                LBRCTFormView.this.setFormObject(formObject);
            }
            @Override
            public void dismissDialogFragment(int id) {
                provider.getBaseActivity().dismissDialogFragment(id);
            }

            @Override
            public void showDialogFragment(int id) {
                provider.getBaseActivity().showDialogFragment(id);
            }
        });
    }

    public void setForm(FormObject formObject, List<String> items, ReactFormInterface formInterface){
        this.formObject = formObject;
        this.items = items;
        // Registering the button cell before setup lets QButtonElement columns in this form render
        // as LBReactQButtonCell.
        LBCellViewFactory.getInstance().register(LBReactQButtonCell.TYPE,LBReactQButtonCell.class);
        formLayout.setup(formObject, formInterface);
        mNavigatorTitle.setTitle(formObject.getTitle());
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
        // The right button gets its text and click listener only when items has an entry, which
        // onMenuRightClick relies on.
        if(items!=null&&!items.isEmpty()){
            String j = items.get(0);
            JSONObject json = JSON.parseObject(items.get(0));
            mNavigatorTitle.setRightBtnText(json.getString("title"), this);
        }
    }

    public void setFormObject(FormObject formObject){
        this.formObject = formObject;
    }
    /**
     * Assumes the parent is a ReactDialogViewGroup; any other parent makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onMenuLeftClick(View v) {
        ((ReactDialogViewGroup)getParent()).removeView(this);
    }

    @Override
    public void onMenuRightClick(View v) {
        // The cast expects the form interface held by formLayout to be the ReactFormInterface
        // passed to setForm.
        String j = items.get(0);
        JSONObject json = JSON.parseObject(items.get(0));
        ((ReactFormInterface)formLayout.getFormContext().getFormInterface()).onReactAction(json.getString("actionFn"));
    }

    @Override
    public void reload(ReadableMap json){
        // Without a "form" key nothing changes; otherwise the map is converted to a fastjson
        // object, parsed, and applied to the field, the layout and the title.
        if(json.hasKey("form")) {
            ReadableMap formJson = json.getMap("form");
            JSONObject temp = ReactUtils.toJsonObject(formJson);
            FormObject formObject = FormDao.parserForm(temp);
            setFormObject(formObject);
            formLayout.resetForm(formObject);
            mNavigatorTitle.setTitle(formObject.getTitle());
        }
    }
    public void sendJSEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
