/*
 * Hosts a form passed in the launch intent, draws it through FormLayout, and lets the user submit
 * it, cancel it or fire extra server events. Confirm validates the form. It then either hands the
 * form back to the caller (workflow mode) or sends it to the server. Replies arrive as EventData
 * on onEventMainThread, which updates the form, closes the screen with a result, or opens a choice
 * dialog described by the server. Extend buttons in the bottom bar post the form with an event
 * name and feed the parsed reply back as an "eventSource" event. Activity results with
 * RQEUEST_FORM are handled here, and all others go to the form layout.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.ExtendButton;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;

import me.grantland.widget.AutofitTextView;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the FormInterface host for FormLayout, so the layout reaches this activity, its dialogs
 * and startActivityForResult through it.
 */
public class FormActivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick, FormInterface, View.OnClickListener {
    private FormLayout formLayout;
    private FormObject formObject;

    /**
     * True when launched with the "workflow" extra; confirm then returns the form to the caller
     * instead of submitting it.
     */
    private boolean mIsWorkFlow;
    /**
     * Taken from the launch "operator" extra. "View" forces the read-only nav bar, and the value
     * is copied into every result intent.
     */
    private String operator;

    public LinearLayout lyBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        formLayout = (FormLayout) findViewById(R.id.form);
        lyBar = (LinearLayout) findViewById(R.id.lyBar);
        // Everything below depends on the "form" extra; without it formObject stays null and
        // neither the nav buttons nor the bottom bar are set up.
        if (getIntent() != null && getIntent().hasExtra("form")) {
            mIsWorkFlow = getIntent().getBooleanExtra("workflow", false);

            formObject = getIntent().getParcelableExtra("form");
            mNavigatorTitle.setTitle(formObject.getTitle());
            operator = getIntent().getStringExtra("operator");
            // FormLayout gets this activity as its FormInterface so it can start activities and
            // show dialogs.
            formLayout.setup(formObject, this);
            //查看和追溯时无确定导航栏
            if (formObject.getActionMode() == 0 || "View".equals(operator)) {
                mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);

                mNavigatorTitle.hiddenRightBtn();
            } else {
                //表单按钮-取消，确定按钮
                mNavigatorTitle.setLeftBtnText(R.string.cancel, this);

                mNavigatorTitle.setRightBtnText(R.string.confirm, this);
            }
            // Runs in both modes, so extend buttons also appear on a read-only form.
            buildButtomBar();
        }
    }

    private void buildButtomBar() {

            if (formObject.getExtendButtons() != null && !formObject.getExtendButtons().isEmpty()) {
                lyBar.setVisibility(View.VISIBLE);
                LayoutInflater mInflater = LayoutInflater.from(this);
                AutofitTextView v;
                for (ExtendButton button : formObject.getExtendButtons()) {
                    v = (AutofitTextView) mInflater.inflate(R.layout.operator_item, lyBar, false);
                    v.setText(button.getText());
                    v.setOnClickListener(this);
                    // The ExtendButton is stored as the tag so onClick can read its event name
                    // back.
                    v.setTag(button);
                    // Width 0 with weight 1 gives each button an equal share, so three buttons
                    // each take a third of the bar.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    lyBar.addView(v, lp);
                }
            } else {
                lyBar.setVisibility(View.GONE);
            }
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //关闭进度对话框
        dismissDialogFragment(WrapDialogFragment.LOADING);
        // Any result closes the loading dialog first. For RQEUEST_FORM only the presence of data
        // is checked, not resultCode. Every other request code is forwarded to FormLayout together
        // with its result code.
        if (requestCode == FormContext.RQEUEST_FORM) {
            doFormAction(data);
        } else {
            formLayout.onActivityResult(requestCode, resultCode, data);
        }
    }
    //处理返回的行动响应
    private void doFormAction(Intent data) {
        // With null data, for example when the child finished without setting a result, nothing is
        // applied.
        if (data != null) {
            String response = data.getStringExtra("response");
            EventResponse eventResponse =  FormDao.parseEventResponse(response);
            formLayout.processEventSource(eventResponse);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without discarding; only the left nav button calls discardForm first.
        finish();
    }

    @Override
    public void onMenuLeftClick(View v) {
        formLayout.discardForm();
        onBackPressed();
    }

    private void submitForm() {
        // Pending cell edits are pushed into the form before validation, so validateForm sees the
        // latest input; a non-empty string from it is the error to show.
        formLayout.onEidtFinish(this);
        String error = formObject.validateForm();
        if (StringUtils.isNotEmpty(error)) {
            showError(error);
        } else {
            // Dialog 12 is the non-cancelable loading dialog built in onCreateDialogFramgent, and
            // onEventMainThread closes it on any event.
            showDialogFragment(12);
            // Workflow mode returns the edited form and operator with RESULT_OK and makes no
            // server call here.
            if (mIsWorkFlow) {
                Intent it = new Intent();
                it.putExtra("formObject", formObject);
                it.putExtra("operator", operator);
                setResult(Activity.RESULT_OK, it);
                finish();
            } else {
                FormServer.submitForm(formObject);
            }
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        // Both progress dialogs are closed for every event, whatever its op.
        dismissDialogFragment(12);
        dismissDialogFragment(WrapDialogFragment.LOADING);
        // A dialog button's operator (submitDialogUrl) answers as "OperatorResponse", read the same way.
        if (event.getOp().equals("submitForm") || event.getOp().equals("OperatorResponse")) {
            // The "success" flag is unboxed, so it must be present; the "message" is then shown as
            // an error or a plain message.
            boolean success = (Boolean) event.get("success");
            if (!success) {
                showError((String) event.get("message"));
            } else {
                showMessage((String) event.get("message"));
            }
            // The reply is checked in this order. A FormObject "result" replaces the form on
            // screen. Otherwise a "currentId" closes the screen with RESULT_OK, carrying
            // currentId, operator and the raw response. Otherwise a "config" opens a choice
            // dialog. With none of these, only the message is shown.
            if (event.get("result") instanceof FormObject) {
                formObject = (FormObject) event.get("result");
                formLayout.resetForm(formObject);
            } else if (event.get("currentId") != null) {
                String currentId = (String) event.get("currentId");
                Intent intent = new Intent();
                intent.putExtra("currentId", currentId);
                intent.putExtra("operator", operator);
                intent.putExtra("response",(String)event.get("response"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (event.get("config") != null) {
                final JSONObject json = (JSONObject) event.get("config");
                Bundle args = new Bundle();

                args.putString("title", json.getString("title"));
                args.putString("message", json.getString("message"));

                // Button i gets its text under keys[i] and its click handler under keys[i + 3];
                // for example, the second button uses "neutral" and "neutral_click". So the config
                // holds at most three buttons, in positive, neutral, negative order.
                String[] keys = new String[] {"postive", "neutral", "negative", "postive_click", "neutral_click", "negative_click"};

                final String actionUrl = json.getString("actionUrl");
                JSONArray array = json.getJSONArray("buttons");
                if (array != null) {
                    for (int i = 0, size = array.size(); i < size; i++) {
                        final JSONObject btnJson = array.getJSONObject(i);
                        args.putString(keys[i], btnJson.getString("text"));
                        args.putParcelable(keys[i + 3], new OnDialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String url = btnJson.getString("url");
                                if (StringUtils.isNotEmpty(actionUrl)) {
                                    // With an actionUrl, the button url is appended after "&":
                                    // actionUrl "a?x=1" and url "op=2" give "a?x=1&op=2". Without
                                    // one, the button url is used alone.
                                    url = actionUrl + "&" + url;
                                }
                                submitDialogUrl(url);
                            }
                        });
                    }
                }
                // Dialog 11 reads these args back in onCreateDialogFramgent.
                showDialogFragment(11, args);
            }
        } else {
            // "eventSource" events are posted by processExtButton; a null result shows the event's
            // message instead.
            if (event.getOp().equals("eventSource")) {
                EventResponse response = (EventResponse) event.get("result");
                if (response != null) {
                    formLayout.processEventSource(response);
                } else {
                    showError((String) event.get("message"));
                }
            } else {
                // Other events also go to the base activity and then the form layout; an
                // "eventSource" event is handled once, above.
                super.onEventMainThread(event);
                formLayout.onEventMainThread(event);
            }
        }
    }

    public void submitDialogUrl(String url) {
        FormServer.execOperator(url);
    }

    @Override
    public void onMenuRightClick(View v) {
        submitForm();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return this;
    }

    @Override
    public void setFormObject(FormObject formObject) {
        // Lets FormLayout replace the form object that submitForm validates and sends.
        this.formObject = formObject;
    }

    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
        DialogFragment fragment;
        // Id 12 builds a loading dialog that cannot be cancelled and shows the submit_successfully
        // text. Id 11 builds a confirm dialog from the args, reading each text and listener from
        // its paired keys; slots the config did not fill read as null. Other ids fall back to the
        // base activity.
        if (id == 12) {
            WrapDialogFragment submitFragment = new WrapDialogFragment();
            fragment = submitFragment;
            submitFragment.setType(WrapDialogFragment.LOADING)
                    .setDialogCancelable(false).setResources(getResources()).setMessage(R.string.submit_successfully);
        } else if (id == 11) {
            fragment = new WrapDialogFragment().setType(WrapDialogFragment.CONFIRM)
                    .setDialogCancelable(false).setMessage(args.getString("message"))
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

    @Override
    public void onClick(View v) {
        // Only views tagged with an ExtendButton, the bottom bar cells, react here.
        if (v.getTag() instanceof ExtendButton) {
            ExtendButton extendButton = (ExtendButton) v.getTag();
            processExtButton(extendButton.getEventName());
        }
    }

    public void processExtButton(final String extName) {
            // Posts the whole form, built by FormServer.buildFormParams, to the form's action URL,
            // adding EVENT_SOURCE set to the event name, EVENT_TYPE "0" and extResponse "true".
            // The success body is parsed into an EventResponse and posted as an "eventSource"
            // event, which onEventMainThread passes to FormLayout.processEventSource.
            String url = formObject.getActionUrl();
            RequestParams params = FormServer.buildFormParams(formObject);
            params.add("EVENT_SOURCE", extName);
            params.add("EVENT_TYPE", "0");

            params.add("extResponse", "true");

            HttpServer httpServer = HttpServer.getInstance();
            httpServer.post(url, params, new BaseResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    EventResponse model = FormDao.parseEventResponse(responseString);
                    EventData data = new EventData("eventSource");
                    data.put("result", model);
                    EventHelper.post(data);
                }
            });
    }

}
