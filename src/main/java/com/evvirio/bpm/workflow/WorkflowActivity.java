/*
 * Hosts one workflow task: it reads the task's form, operators, url and workflow id from the
 * launching intent, shows one of three pages (steps, detail, live graph) picked from a title
 * popup, and lists the operators as buttons behind the right title button. Choosing an operator
 * may first ask for confirmation, then validates the form where needed and queries sign
 * information. Replies handled here arrive as EventData on the main thread and are dispatched by
 * their op. An operator response either refreshes the step page in place, opens a form,
 * user-chooser or result-chooser activity, shows a button dialog, or closes the task with a
 * broadcast. onActivityResult sends the values those activities return back to the server.
 */
package com.evvirio.bpm.workflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.Utils;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.operator.OperatorResponse;
import com.evvirio.bpm.operator.OperatorServer;
import com.evvirio.bpm.workflow.fragment.WorkflowLivegraphFragment_;
import com.evvirio.bpm.workflow.fragment.WorkflowMonitorFragment_;
import com.evvirio.bpm.workflow.fragment.WorkflowStepFragment;
import com.evvirio.bpm.workflow.fragment.WorkflowStepFragment_;
import com.evvirio.bpm.workflow.model.ChooseResult;
import com.evvirio.bpm.workflow.model.ChooseUserList;
import com.evvirio.bpm.workflow.model.SignSelection;
import com.evvirio.bpm.workflow.server.WorkFlowServer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Serves as its own listener for all three title bar actions: back arrow, title tap and right
 * button.
 */
public class WorkflowActivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick,
        LBNavigatorTitle.MenuRightClick, LBNavigatorTitle.TitleClick {
    /**
     * Fragments already added to flBody, keyed 0 = steps, 1 = detail, 2 = live graph. Each is
     * created on its first show and after that is only hidden or shown.
     */
    private ArrayMap<Integer, BaseFragment> fMap;

    private TitlePopWindow mTitlePopWindow;
    private OperatorPopWindow mOperatorPopWindow;

    /**
     * Task state is read from the intent in onCreate and replaced by onUpdate when the server
     * returns a new layout. reloadForm posts to url, and the live graph page is built from url.
     */
    public String taskDescribe;
    public FormObject formObject;
    public ArrayList<Operator> operators;
    public String wfId;
    public String url;
    private String clj_sign_data = null;

    private WorkFlowServer workFlowServer;
    private OperatorServer mOperatorServer;

    /**
     * The same object as fMap entry 0. It is set only when showStep first builds the page, and the
     * operator and result handlers use it to reach the form.
     */
    private WorkflowStepFragment stepFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow);

        // Every field used later, fMap included, is set only inside this block.
        if (getIntent() != null) {
            mOperatorServer = new OperatorServer();
            workFlowServer = new WorkFlowServer();
            // The activity handles the back arrow and the title tap itself.
            mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
            mNavigatorTitle.setTitle(R.string.workflow_step, R.drawable.commentorlikebeginimg, this);

            mTitlePopWindow = new TitlePopWindow(this);
            // Popup order is steps, detail, live graph; each button switches the body page and the
            // title text.
            mTitlePopWindow.addButton(getString(R.string.workflow_step), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showStep();
                }
            });

            mTitlePopWindow.addButton(getString(R.string.workflow_detail), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDetail();
                }
            });
            mTitlePopWindow.addButton(getString(R.string.workflow_livegraph), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLivegraph();
                }
            });

            // The intent extras supply the starting task state; onUpdate later overwrites the same
            // fields.
            taskDescribe = getIntent().getStringExtra("taskDescribe");
            formObject = getIntent().getParcelableExtra("formObject");
            operators = getIntent().getParcelableArrayListExtra("operators");
            url = getIntent().getStringExtra("url");
            wfId = getIntent().getStringExtra("wfId");
            // initOperator needs both operators and mNavigatorTitle in place, so it runs after the
            // extras are read.
            initOperator();

            // fMap must be created before showStep, which reads it.
            fMap = new ArrayMap<Integer, BaseFragment>(3);

            // The steps page is always the first one shown.
            showStep();
        }
    }

    /**
     * Hides every visible fragment and, in the same transaction, either adds the step page on the
     * first call or shows the cached one, so only one page is visible at a time. The first build
     * also stores the page in stepFragment.
     */
    private void showStep() {
        mNavigatorTitle.setTitle(R.string.workflow_step, R.drawable.commentorlikebeginimg, this);

        BaseFragment fragment = fMap.get(0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);

        if (fragment == null) {
            fragment = stepFragment = WorkflowStepFragment_.builder().formObject(formObject).taskDescribe(taskDescribe)
                    .build();

            // Each first add goes on the back stack, but onBackPressed is overridden to finish, so
            // Back does not pop it.
            ft.add(R.id.flBody, fragment).addToBackStack(null);
            fMap.put(0, fragment);
        } else {
            ft.show(fragment);
        }

        ft.commit();
    }

    /**
     * Works the same way as showStep, using key 1. The monitor page is built from formObject's
     * action url as it was at first open and is not rebuilt after onUpdate.
     */
    private void showDetail() {
        mNavigatorTitle.setTitle(R.string.workflow_detail, R.drawable.commentorlikebeginimg, this);

        BaseFragment fragment = fMap.get(1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);

        if (fragment == null) {
            fragment = WorkflowMonitorFragment_.builder().url(formObject.getActionUrl()).build();

            ft.add(R.id.flBody, fragment).addToBackStack(null);
            fMap.put(1, fragment);
        } else {
            ft.show(fragment);
        }

        ft.commit();
    }

    /**
     * Works the same way as showStep, using key 2. The page keeps the url value from its first
     * open.
     */
    private void showLivegraph() {
        mNavigatorTitle.setTitle(R.string.workflow_livegraph, R.drawable.commentorlikebeginimg, this);

        BaseFragment fragment = fMap.get(2);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);

        if (fragment == null) {
            fragment = WorkflowLivegraphFragment_.builder().url(url).build();

            ft.add(R.id.flBody, fragment).addToBackStack(null);
            fMap.put(2, fragment);
        } else {
            ft.show(fragment);
        }

        ft.commit();
    }

    /**
     * Hides from the fragment manager's full list rather than only from fMap, so any fragment
     * still visible is covered. Null entries in that list are skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!(fragments == null || fragments.isEmpty())) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }
        }
    }

    @Override
    public void onTitleClick(View v) {
        // Shows the page-switch popup anchored under the title bar.
        mTitlePopWindow.show(mNavigatorTitle);
    }

    /**
     * Tells the step form layout that editing is finished before the operator list opens. Tapping
     * an operator then goes through execOperator.
     */
    @Override
    public void onMenuRightClick(View v) {

        stepFragment.formLayout.onEidtFinish(WorkflowActivity.this);
        mOperatorPopWindow.show();
    }

    @Override
    public void onMenuLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole task screen instead of switching between the stacked pages.
        finish();
    }

    /**
     * When the operator carries a message, the user confirms first in dialog id 11, built in
     * onCreateDialogFramgent, whose positive listener runs doOperator. Without a message the
     * operator runs at once.
     */
    public void execOperator(final Operator operator) {
        if (StringUtils.isNotEmpty(operator.getMessage())) {
            Bundle args = new Bundle();
            args.putString("title", operator.getText());
            args.putString("message", operator.getMessage());
            args.putParcelable("postive_click", new OnDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doOperator(operator);
                }
            });
            showDialogFragment(11, args);
        } else {
            doOperator(operator);
        }
    }

    /**
     * Operators whose name ends in .type.ToCommStart, .type.InCommStart or .approveSign skip form
     * validation and go to signWork with no form. For example, a name such as x.approveSign goes
     * straight to signWork(operator, null). All other operators send the step form, but only after
     * it passes validation.
     */
    public void doOperator(Operator operator) {
        if (operator.getName().endsWith(".type.ToCommStart") || operator.getName().endsWith(".type.InCommStart")
                || operator.getName().endsWith(".approveSign")) {
            showDialog(1);
            signWork(operator, null);
            return;
        }

        // validateForm returns error text; an empty or null result means the form is valid.
        String error = stepFragment.getFormObject().validateForm();
        if (StringUtils.isNotEmpty(error)) {
            showError(error);
        } else {
            // Loading dialog id 1 is removed when the next event reaches onEventMainThread.
            showDialog(1);
            signWork(operator, stepFragment.getFormObject());
        }
    }

    /**
     * Clears both loading indicators on every event, then dispatches by op. getsignsuccess comes
     * from signWork, reloadForm and reloadUrl come from the methods of those names, and
     * submitComment runs the comment-submit operator. Any other op is handled only by the
     * superclass.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);

        removeDialog(1);
        dismissDialogFragment(WrapDialogFragment.LOADING);

        String op = event.getOp();

        if (op.equals("getsignsuccess")) {
            getSignBack(event);
        }

        // execAction and execOperator events carry success, a message on failure, and an
        // OperatorResponse as result.
        if (op.equals("execAction") || op.equals("execOperator")) {
            hideRXDialog();
            boolean success = (Boolean) event.get("success");
            if (!success) {
                showError((String) event.get("message"));
            } else {
                // After any successful operator, the session's getCurrentIm() object is flagged
                // with setRender(true), the same as close does.
                AppSession.getInstance().getCurrentIm().setRender(true);
                OperatorResponse response = (OperatorResponse) event.get("result");
                onOperatorResponse(response);
            }
        } else if (op.equals("reloadUrl") || event.getOp().equals("reloadForm")) {
            boolean success = (Boolean) event.get("success");
            if (!success) {
                showError((String) event.get("message"));
            } else {
                ObjectUILayout model = (ObjectUILayout) event.get("result");
                if (model != null) {
                    onUpdate(model);
                }
            }
        } else if (event.getOp().equals("submitComment")) {
            // If no operator ends in .type.InCommSubmit, the event is ignored.
            Operator operator = getSubmitCommOperator();
            if (operator != null) {
                execOperator(operator);
            }
        }
    }

    /**
     * Picks a follow-up by the response type string; a null response or an unlisted type does
     * nothing. Activities started here return to onActivityResult with code 1001 for the form
     * types, 1002 for ChooseUser and 1003 for LBChooseResult.
     */
    private void onOperatorResponse(final OperatorResponse response) {
        if (response != null) {
            String type = response.getType();
            switch (type) {
                case "step": {
                    // Shows the server message, and refreshes the task in place only when the data
                    // is an ObjectUILayout that has a form.
                    RetModel model = (RetModel) response.getData();
                    showMessage(model.getMessage());

                    if (model instanceof ObjectUILayout) {
                        if (((ObjectUILayout) model).getForm() != null) {
                            onUpdate((ObjectUILayout) model);
                        }
                    }
                }
                break;
                case "form": {
                    FormObject formObject = (FormObject) response.getData();
                    // For the two communication-start operators, the invitee column is switched to
                    // the invitee control type before the form opens.
                    if (response.getOperator() != null
                            && (response.getOperator().endsWith(".type.InCommStart") || response.getOperator()
                            .endsWith(".type.ToCommStart"))) {
                        Column col = formObject.getColumn("invitee");
                        if (col != null) {
                            col.setType(ControlType.LBCommuicationInviteeElement.name());
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("form", formObject);
                    intent.putExtra("operator", response.getOperator());
                    intent.putExtra("workflow", true);
                    intent.setClass(this, FormActivity.class);
                    startActivityForResult(intent, 1001);
                }
                break;
                // Opens the form the same way as the form case, but without the invitee change.
                case "dialogForm": {
                    FormObject formObject = (FormObject) response.getData();

                    Intent intent = new Intent();
                    intent.putExtra("form", formObject);
                    intent.putExtra("operator", response.getOperator());
                    intent.putExtra("workflow", true);
                    intent.setClass(this, FormActivity.class);
                    startActivityForResult(intent, 1001);
                }
                break;
                case "ChooseUser": {
                    ChooseUserList model = (ChooseUserList) response.getData();

                    Intent intent = new Intent();
                    intent.putExtra("model", model);
                    intent.setClass(this, ChooseUserActivity_.class);
                    startActivityForResult(intent, 1002);
                }
                break;
                case "LBChooseResult": {
                    Intent intent = new Intent(this, ChooseResultActivity_.class);
                    intent.putExtra("model", (ChooseResult) response.getData());
                    startActivityForResult(intent, 1003);

                }
                break;
                // For operator #WFCommand: a data object with a non-empty url reloads from that
                // url, and missing data reloads the current task url. For other operators: data
                // with hasMessage true and a url reloads from it, and anything else closes the
                // task with the response's success flag. For example, data {hasMessage:false}
                // closes, while {hasMessage:true, url:""} does nothing.
                case "json": {
                    JSONObject json = (JSONObject) response.getData();
                    showMessage(response.getMessage());
                    if ("#WFCommand".equals(response.getOperator())) {
                        JSONObject jsData = json.getJSONObject("data");
                        if (jsData != null) {
                            if (StringUtils.isNotEmpty(jsData.getString("url"))) {
                                reloadUrl(jsData.getString("url"));
                            }
                        } else {
                            reloadForm();
                        }
                    } else {
                        JSONObject jsData = (JSONObject) json.getJSONObject("data");
                        if (jsData != null && jsData.getBooleanValue("hasMessage")) {
                            if (StringUtils.isNotEmpty(jsData.getString("url"))) {
                                reloadUrl(jsData.getString("url"));
                            }
                        } else {
                            close(response.isSuccess(), wfId);
                        }
                    }
                }
                break;
                // Builds one dialog button per entry in buttons. Each click re-runs the operator
                // against that button's url, prefixed by actionUrl and "&" when actionUrl is
                // non-empty. For example, actionUrl "a?x=1" with url "b=2" gives "a?x=1&b=2".
                case "dialog": {
                    JSONObject json = (JSONObject) response.getData();
                    final String actionUrl = json.getString("actionUrl");

                    String[] buttons = null;
                    OnDialogClickListener[] listeners = null;
                    JSONArray array = json.getJSONArray("buttons");
                    // With no buttons array, both arrays stay null and are put into the bundle as
                    // null.
                    if (array != null) {
                        int length = array.size();
                        buttons = new String[length];
                        listeners = new OnDialogClickListener[length];
                        for (int i = 0; i < length; i++) {
                            // btnJson is a fresh final variable on each pass, so every listener
                            // keeps its own button's url.
                            final JSONObject btnJson = array.getJSONObject(i);
                            buttons[i] = btnJson.getString("text");
                            listeners[i] = new OnDialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    String url = btnJson.getString("url");
                                    if (StringUtils.isNotEmpty(actionUrl)) {
                                        url = actionUrl + "&" + url;
                                    }
                                    mOperatorServer.execOperator(url, response.getOperator());
                                }
                            };
                        }
                    }

                    Bundle args = new Bundle();
                    args.putString("title", json.getString("title"));
                    args.putString("message", json.getString("message"));
                    args.putStringArray("buttons", buttons);
                    args.putParcelableArray("buttons_click", listeners);
                    showDialogFragment(14, args);
                }
                break;
                // Shows the loading dialog and immediately re-runs the operator against the target
                // url carried in data.
                case "waiting": {
                    showProgressDialog();
                    String target = (String) response.getData();
                    mOperatorServer.execOperator(target, response.getOperator());
                }
                break;
                // Same launch as the form case, except the form's action mode is set to 1 first.
                case "ChooseCommUser": {
                    FormObject formObject = (FormObject) response.getData();
                    formObject.setActionMode(1);
                    Intent intent = new Intent();
                    intent.putExtra("form", formObject);
                    intent.putExtra("operator", response.getOperator());
                    intent.putExtra("workflow", true);
                    intent.setClass(this, FormActivity.class);
                    startActivityForResult(intent, 1001);
                }
                break;
            }
        }
    }

    /**
     * Makes three independent checks on each result. Codes 1001 to 1003 with RESULT_OK send the
     * returned values to the server behind a loading dialog. RQEUEST_FORM is handled as noted
     * below. Code 102 runs the action with the form and operator returned by the sign screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if ((requestCode == 1001 || requestCode == 1002 || requestCode == 1003) && resultCode == RESULT_OK) {
            // The loading dialog is dismissed in onEventMainThread when the next event arrives.
            showDialogFragment(WrapDialogFragment.LOADING);
            if (requestCode == 1001) {
                String operator = intent.getStringExtra("operator");
                FormObject formObject = (FormObject) intent.getParcelableExtra("formObject");
                workFlowServer.submitForm(formObject, operator);
            } else if (requestCode == 1002) {
                String url = intent.getStringExtra("url");
                String approve = intent.getStringExtra("approve");
                workFlowServer.doAction(url, approve);
            } else if (requestCode == 1003) {
                String url = intent.getStringExtra("url");
                String value = intent.getStringExtra("value");
                workFlowServer.doChooseResult(url, value);
            }
        }

        // Request RQEUEST_FORM does not check resultCode. Any returned Intent is parsed and passed to the
        // step fragment.
        if (requestCode == FormContext.RQEUEST_FORM && intent != null) {
            String response = intent.getStringExtra("response");
            EventResponse eventResponse = FormDao.parseEventResponse(response);
            stepFragment.processEventRespose(eventResponse);
        }
        // 102 is the request code getSignBack uses to launch WfSignImageActivity.
        if (requestCode == 102 && resultCode == RESULT_OK && intent != null) {
            /**************** CA签章后的回调 ****************/
            FormObject clj_form = intent.getParcelableExtra("form");
            Operator clj_operator = intent.getParcelableExtra("operator");

            workFlowServer.execAction(clj_operator, clj_form);
        }

    }

    /**
     * Same loading indicator as onActivityResult uses; onEventMainThread dismisses it.
     */
    private void showProgressDialog() {
        showDialogFragment(WrapDialogFragment.LOADING);
    }

    /**
     * Posts to the task url and turns the reply into a reloadForm event. The event carries success
     * from the JSON and the result parsed by ObjectDataParser, or success false with the exception
     * message if parsing throws. onEventMainThread then passes the layout to onUpdate.
     */
    public void reloadForm() {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, new BaseResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data = new EventData("reloadForm");

                try {
                    JSONObject json = JSONObject.parseObject(responseString);
                    data.put("success", json.getBooleanValue("success"));
                    data.put("result", ObjectDataParser.parserObject(json));

                } catch (Exception e) {
                    data.put("success", false);
                    data.put("message", e.getMessage());
                }

                EventHelper.post(data);
            }
        });
    }

    /**
     * Works the same way as reloadForm, but posts to the given url and tags the event reloadUrl.
     */
    public void reloadUrl(String url) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, new BaseResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data = new EventData("reloadUrl");

                try {
                    JSONObject json = JSONObject.parseObject(responseString);
                    data.put("success", json.getBooleanValue("success"));
                    data.put("result", ObjectDataParser.parserObject(json));

                } catch (Exception e) {
                    data.put("success", false);
                    data.put("message", e.getMessage());
                }

                EventHelper.post(data);
            }
        });

    }

    /**
     * With a workflow id, sets RESULT_OK and broadcasts the WorkResult action carrying success and
     * the id as workid. With an empty or null id it only finishes, so the caller keeps the default
     * canceled result.
     */
    public void close(boolean success, String wfId) {
        if (StringUtils.isNotEmpty(wfId)) {
            Intent intent = new Intent();
            intent.setAction("com.evvirio.bpm.app.action.WorkResult");
            intent.putExtra("success", success);
            intent.putExtra("workid", wfId);
            setResult(RESULT_OK);
            AppSession.getInstance().getCurrentIm().setRender(true);
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Replaces the form, operators, task description and url from the layout, rebuilds the
     * operator buttons, then lets the step page refresh. Layouts without a form leave everything
     * unchanged.
     */
    public void onUpdate(ObjectUILayout model) {
        if (model.getForm() != null) {
            operators = model.getOperators();
            formObject = model.getForm();
            this.taskDescribe = model.getTaskDescribe();
            this.operators = model.getOperators();
            this.url = model.getUrl();
            initOperator();
            stepFragment.onUpdate(model);
        }
    }

    /**
     * Rebuilds the operator popup from operators. The right button gets the approve icon, and the
     * popup gets one inflated button per operator, in list order; each button dismisses the popup
     * and calls execOperator. The popup is created once and cleared on every call, so repeated
     * calls do not stack buttons. With no operators, the right button stays visible with empty
     * text and a null listener.
     */
    public void initOperator() {
        if (operators != null && !operators.isEmpty()) {
            mNavigatorTitle.showRightBtn();
            mNavigatorTitle.setRightBtnDrawable(R.drawable.approve_action, this);

            if (mOperatorPopWindow == null) {
                mOperatorPopWindow = new OperatorPopWindow(this);
            }
            mOperatorPopWindow.removeChildren();
            for (int i = 0; i < operators.size(); i++) {
                final Operator operator = operators.get(i);
                Button item = (Button) View.inflate(this, R.layout.operator_list_info, null);
                item.setText(operator.getText());
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOperatorPopWindow.dismiss();
                        execOperator(operator);
                    }
                });
                mOperatorPopWindow.bindButton(item);
            }
        } else {
            mNavigatorTitle.showRightBtn();
            mNavigatorTitle.setRightBtnText("", null);
        }
    }

    /**
     * Returns the first operator whose name ends in .type.InCommSubmit. Returns null when
     * operators is null or nothing matches; names that are null are skipped.
     */
    private Operator getSubmitCommOperator() {
        if (operators != null) {
            for (Operator operator : operators) {
                if (operator.getName() != null && operator.getName().endsWith(".type.InCommSubmit")) {
                    return operator;
                }
            }
        }
        return null;
    }

    /**
     * Builds dialogs by id. Id 11 is a confirm dialog with cancel and confirm buttons, where
     * confirm runs the listener stored under postive_click. Id 14 is a non-cancelable button list
     * built from buttons and buttons_click. Every other id goes to the superclass.
     */
    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
        if (id == 11) {
            return new WrapDialogFragment().setType(WrapDialogFragment.CONFIRM)
                    .setResources(getResources()).setDialogTitle(args.getString("title"))
                    .setMessage(args.getString("message")).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, (OnDialogClickListener) args.getParcelable("postive_click"));
        } else if (id == 14) {
            return new WrapDialogFragment().setType(WrapDialogFragment.BUTTONLIST).setDialogCancelable(false)
                    .setDialogTitle(args.getString("title")).setMessage(args.getString("message"))
                    .setButtons(args.getStringArray("buttons"),
                            (OnDialogClickListener[]) args.getParcelableArray("buttons_click"));
        } else {
            return super.onCreateDialogFramgent(id, args);
        }
    }

    // 功能：判断签章状态
    // success == true && isSign == true  -> 1
    // success == true && isSign == false -> 2
    // success == false                   -> 0
    public int signCase(JSONObject json) {
        // The three checks run in order, and a later match overrides an earlier one. A missing
        // success key counts as false and gives 0 whatever data holds. A missing data object or
        // isSign key also counts as false, so {success:true, data:{}} gives 2.
        int staus = 0;
        boolean success = false;
        if (json.containsKey("success")) {
            success = json.getBooleanValue("success");
        }

        JSONObject json_data = null;
        if (json.containsKey("data")) {
            json_data = (JSONObject) json.getJSONObject("data");
        }
        boolean isSign = false;
        if (json_data != null && json_data.containsKey("isSign")) {
            isSign = json_data.getBoolean("isSign");
        }
        if (BooleanUtils.isTrue(success) && BooleanUtils.isTrue(isSign)) {
            staus = 1;
        }
        if (BooleanUtils.isTrue(success) && BooleanUtils.isFalse(isSign)) {
            staus = 2;
        }
        if (BooleanUtils.isFalse(success)) {
            staus = 0;
        }

        return staus;
    }

    // 功能：电子签章逻辑判断
    private void signWork(final Operator operator, final FormObject formObject) {
        // Asks the server's plugin endpoint for sign information, sending the operator's url
        // Base64-encoded as info. The reply is forwarded in a getsignsuccess event together with
        // the operator and the form, which is null for the sign-only operators; getSignBack then
        // decides what happens next.
        String signUrl = AppSession.getInstance().getServerUrl() + "/plugin/app.do";
        RequestParams params = new RequestParams();
        params.add("action", "getSignInfos");
        params.add("info", Utils.encodeBase64(operator.getUrl()));

        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(signUrl, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // An empty reply parses to null and is passed on as a failed result; a reply that
                // cannot be parsed throws, and BaseResponseHandler posts network_error for it.
                JSONObject result_json = JSONObject.parseObject(responseString);
                if (result_json == null) {
                    result_json = new JSONObject();
                    result_json.put("success", false);
                }

                EventData event = new EventData("getsignsuccess");
                event.put("objects", result_json);
                event.put("operator", operator);
                event.put("formObject", formObject);
                EventHelper.post(event);

            }
        });
    }

    /**
     * 获取接口数据 跳转签章界面 或者 直接执行步骤
     *
     * @param event 携带接口返回数据的事件
     */
    private void getSignBack(EventData event) {
        JSONObject result_json = (JSONObject) event.get("objects");
        Operator operator = (Operator) event.get("operator");

        FormObject formObject = (FormObject) event.get("formObject");

        // The case numbers are the ones signCase returns.
        switch (signCase(result_json)) {
            case 1: {

                // Each entry in signs becomes one SignSelection: the image url prefixed with the
                // server url, the signer text, the id, and isNeedPass as a string. A missing
                // isNeedPass becomes the string "null", because String.valueOf receives a null
                // Boolean.
                JSONObject json_data = result_json.getJSONObject("data");
                JSONArray sign_array = json_data.getJSONArray("signs");

                ArrayList<SignSelection> signList = new ArrayList<SignSelection>();
                String signAdmin = null;
                String sign_img_url = null;
                String isPwd = null;
                for (Object js : sign_array) {

                    SignSelection selection = new SignSelection();
                    JSONObject sign_json = (JSONObject) js;
                    // 图片路径
                    sign_img_url = AppSession.getInstance().getServerUrl() + sign_json.getString("url");
                    // 签章用户
                    signAdmin = sign_json.getString("text");
                    // 签章Id
                    String signId = sign_json.getString("id");
                    // 是否需要密码
                    Boolean isNeedPass = sign_json.getBoolean("isNeedPass");
                    isPwd = String.valueOf(isNeedPass);
                    // 数据保存
                    selection.setSignImg(sign_img_url);
                    selection.setSignAdmin(signAdmin);
                    selection.setIsPwd(isPwd);
                    selection.setSignId(signId);

                    signList.add(selection);

                }

                // 跳转签章界面，结果在 onActivityResult 中处理
                Intent intent = new Intent(this, WfSignImageActivity.class);
                // Passes stepID, actionID and workID from data along with the form and operator.
                intent.putParcelableArrayListExtra("signList", signList);
                intent.putExtra("stepID", json_data.getString("stepID"));
                intent.putExtra("actionID", json_data.getString("actionID"));
                intent.putExtra("workID", json_data.getString("workID"));
                intent.putExtra("form", formObject);
                intent.putExtra("operator", operator);

                startActivityForResult(intent, 102);

                break;
            }
            case 2: {
                // 调用正常流转接口
                workFlowServer.execAction(operator, formObject);
                // onEventMainThread calls hideRXDialog when an execAction or execOperator event
                // arrives.
                showRXDialog(null);

                break;
            }

            // showError receives null when the reply has no message, for example an empty reply
            // that signWork replaced with success false.
            case 0:
                String message = null;
                if (result_json.containsKey("message")) {
                    message = result_json.getString("message");
                }
                showError(message);
                break;
        }
    }
}
