/*
 * Shows one object's form with a bar of operator buttons, runs the chosen operator on the server
 * and reacts to the reply. Operator clicks go through execOperator, which opens a loading dialog
 * and posts the operator URL through ObjectServer. The reply comes back as an "OperatorResponse"
 * event handled in processOperator, which may open a form activity, a button dialog, a follow-up
 * request or a workflow screen, or just show a message. After a completed operator,
 * onAfterOperator uses the name kept in currentOp to delete the record and close, or to reload the
 * form through refreshForm, whose "viewObject" event resets the form layout.
 */
package com.evvirio.bpm.object.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.widget.ColorFilterStateListDrawable;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.object.server.ObjectServer;
import com.evvirio.bpm.workflow.WorkflowUtil;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * Implements FormInterface so the form layout can hand back a replaced FormObject through
 * setFormObject, and acts as the shared click listener for every inline operator button.
 */
@EFragment(R.layout.fragment_object_view)
public class ViewObjectFragment extends BaseFragment implements View.OnClickListener, FormInterface {
    /**
     * Request code that lets onActivityResult recognise the result of FormActivity.
     */
    public static final int RQEUEST_FORM = 1001;
    @ViewById(resName = "lyBar")
    public LinearLayout popBar;
    /**
     * Object id; when set it is appended to every operator URL as "&" plus the id, and it is the
     * record removed from the parent list after a Delete.
     */
    @FragmentArg("id")
    public String id;
    @FragmentArg("formObject")
    public FormObject formObject;
    @FragmentArg("operators")
    public ArrayList<Operator> operators;
    /**
     * Address posted by refreshForm to reload the form after an operator finishes.
     */
    @FragmentArg("url")
    public String url;
    @ViewById(resName = "form")
    public FormLayout formLayout;
    private ObjectServer mObjectServer;

    /**
     * Created on the first click of the more icon, filled with the overflow buttons at that time,
     * and reused on later clicks.
     */
    private OperatorPopWindow mOperatorPopWindow;

    @AfterViews
    public void afterView() {
        mNavigatorTitle.setTitle(formObject.getTitle());
        formLayout.setup(formObject, this);

        // With more than five operators only the first four get inline buttons and the rest go
        // into the popup behind a more icon; with five or fewer all are shown inline. For example
        // 7 operators give 4 buttons plus the icon, with operators 4 to 6 in the popup, while
        // exactly 5 give 5 buttons and no icon.
        if (operators != null && !operators.isEmpty()) {
            popBar.setVisibility(View.VISIBLE);
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            boolean hasMore = operators.size() > 5;
            int i = 0;
            for (; hasMore ? i < 4 : i < operators.size(); i++) {
                Operator operator = operators.get(i);
                AutofitTextView v = (AutofitTextView) mInflater.inflate(R.layout.operator_item, popBar, false);
                v.setText(operator.getText());
                v.setOnClickListener(this);
                // The tag carries the operator so the shared onClick can tell which one was
                // pressed.
                v.setTag(operator);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 20;
                lp.rightMargin = 20;
                lp.weight = 1;
                popBar.addView(v, lp);

            }
            if (hasMore) {
                //显示更多按钮
                bindMore();
            }
        } else {
            popBar.setVisibility(View.GONE);
        }

        // Used by doOperator and by the waiting branch of processOperator to send follow-up
        // requests.
        mObjectServer = new ObjectServer();
    }

    private void bindMore() {
        ImageView v = new ImageView(getActivity());
        ColorFilterStateListDrawable res = new ColorFilterStateListDrawable(ContextCompat.getDrawable(getContext(), R
                .drawable.menu_more), ContextCompat.getColor(getContext(), R.color.main_default_color), ContextCompat
                .getColor(getContext(), R.color.main_press_color));
        v.setClickable(true);
        v.setImageDrawable(res);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperatorPopWindow == null) {
                    mOperatorPopWindow = new OperatorPopWindow(getActivity());
                    initOperatorPop();
                }
                mOperatorPopWindow.show();
            }

        });
        // The icon gets a fixed width from resources and fills the bar's height, unlike the
        // weighted operator buttons.
        int padding = getResources().getDimensionPixelSize(R.dimen.menu_more_padding);
        int sizeWidth = getResources().getDimensionPixelSize(R.dimen.menu_more_width);
        v.setPadding(padding, 0, padding, 0);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizeWidth, LinearLayout.LayoutParams
                .MATCH_PARENT);
        popBar.addView(v, lp);

    }

    private void initOperatorPop() {
        int number = operators.size();
        // Starts at index 4 to take exactly the operators that afterView left out of the inline
        // bar.
        for (int i = 4; i < number; i++) {
            final Operator operator = operators.get(i);
            Button item = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
            item.setText(operator.getText());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popup, then runs the operator just as an inline button would.
                    mOperatorPopWindow.dismiss();
                    execOperator(operator);
                }
            });
            mOperatorPopWindow.bindButton(item);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Operator) {
            execOperator((Operator) v.getTag());
        }
    }


    private String currentOp;

    /**
     * Keeps the operator name in currentOp because onAfterOperator, reached later from the reply
     * or from the form activity, decides from it. A URL u with id 42 is posted as u&42.
     */
    public void execOperator(Operator operator) {
        showDialog(getString(R.string.doing));
        String url = operator.getUrl();
        if (id != null) {
            url += "&" + id;
        }
        currentOp = operator.getName();
        new ObjectServer().execOperator(url);
    }

    /**
     * The loading dialog (id 12) is dismissed on every event that reaches this fragment, before
     * dispatching on the event name.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        dismissDialogFragment(12);
        if (event.getOp().equals("OperatorResponse")) {
            processOperator(event);
        } else if (event.getOp().equals("viewObject")) {
            // Sent by refreshForm; a reply without a "form" key leaves result unset and the
            // current form is kept.
            FormObject formObject = (FormObject) event.get("result");
            if (formObject != null) {
                mNavigatorTitle.setTitle(formObject.getTitle());
                formLayout.resetForm(formObject);
            }
        } else if (event.getOp().equals("getobjectdetail")) {
            formLayout.onEventMainThread(event);
        }
    }

    private void processOperator(EventData event) {
        dismissDialogFragment(12);
        // Unboxes the flag directly; ObjectServer.processOperatorResponse puts "success" on both
        // its normal and its error path.
        boolean success = (boolean) event.get("success");
        if (!success) {
            showError((String) event.get("message"));
        } else {
            String type = (String) event.get("type");
            // The type set by ObjectServer chooses the reaction; types it can send that are not
            // listed here, such as "submit" and "objectList", fall to the last branch and only
            // show the message.
            if ("form".equals(type)) {
                FormObject formObject = (FormObject) event.get("result");
                Intent intent = new Intent();
                intent.setClass(getActivity(), FormActivity.class);
                intent.putExtra("form", formObject);
                // The form activity reports back through onActivityResult with RQEUEST_FORM.
                startActivityForResult(intent, RQEUEST_FORM);
            } else if ("dialog".equals(type)) {
                JSONObject json = (JSONObject) event.get("result");
                Bundle args = new Bundle();
                args.putString("title", json.getString("title"));
                args.putString("message", json.getString("message"));
                // Buttons from the reply fill the slots in order, first positive, second neutral,
                // third negative, and each click listener is stored three keys later under the
                // matching _click key read by onCreateDialogFramgent.
                String[] keys = {"postive", "neutral", "negative", "postive_click", "neutral_click",
                        "negative_click"};
                final String actionUrl = json.getString("actionUrl");
                JSONArray array = json.getJSONArray("buttons");
                if (array != null) {
                    int size = array.size();
                    for (int i = 0; i < size; i++) {
                        final JSONObject btnJson = array.getJSONObject(i);
                        args.putString(keys[i], btnJson.getString("text"));
                        args.putParcelable(keys[i + 3], new OnDialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String url = btnJson.getString("url");
                                // A non-empty actionUrl is put in front, so actionUrl a and button
                                // url b become a&b.
                                if (StringUtils.isNotEmpty(actionUrl)) {
                                    url = actionUrl + "&" + url;
                                }
                                doOperator(url);
                            }
                        });
                    }
                }

                showDialogFragment(11, args);
            } else if ("waiting".equals(type)) {
                String message = (String) event.get("message");
                String target = (String) event.get("target");
                //直接调用该目标
                showDialog(message);

                // The target is posted at once; its reply arrives as another OperatorResponse
                // event, which closes the loading dialog just opened.
                mObjectServer.execOperator(target);
            } else if ("result".equals(type)) {
                showMessage((String) event.get("message"));
                String currentId = (String) event.get("currentId");
                onAfterOperator(currentId);
            } else if ("step".equals(type)) {
                RetModel ret = (RetModel) event.get("result");
                // ObjectDataParser yields an ObjectUILayout only for a successful reply; otherwise
                // the event's message is shown instead of a workflow.
                if (ret instanceof ObjectUILayout) {
                    ObjectUILayout model = (ObjectUILayout) ret;
                    WorkflowUtil.showWorkflow(getActivity(), model);
                } else {
                    showMessage((String) event.get("message"));
                }
            } else {
                showMessage((String) event.get("message"));
            }
        }
    }

    private void doOperator(String url) {
        mObjectServer.execOperator(url);
    }

    @Override
    public boolean onBackPressed() {
        // Back pops the parent's child back stack, so this fragment must be hosted as a child
        // fragment.
        getParentFragment().getChildFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a form that finished with RESULT_OK counts as a completed operator, and its
        // returned currentId is passed on.
        if (requestCode == RQEUEST_FORM && resultCode == Activity.RESULT_OK) {
            String currentId = data.getStringExtra("currentId");
            onAfterOperator(currentId);
        }
    }


    public void onAfterOperator(String currentId) {
        // currentOp holds the last operator run from this screen and is null before any, which
        // takes the default branch. Delete casts the parent to ObjectFragment directly, so the
        // parent must be one there.
        if ("Delete".equals(currentOp)) {
            ((ObjectFragment) getParentFragment()).deleteRecord(id);
            getParentFragment().getChildFragmentManager().popBackStack();
        } else if ("Update".equals(currentOp)) {
            refreshForm();
        } else {
            //刷新表单
            refreshForm();
            //刷新列表
            if (getParentFragment() instanceof ObjectFragment) {
                ((ObjectFragment) getParentFragment()).refreshRecords();
            }
        }
    }

    public void refreshForm() {
        // The reply is posted as a "viewObject" event rather than applied here, and
        // onEventMainThread resets the form from it.
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData event = new EventData("viewObject");

                JSONObject json = JSON.parseObject(responseString);

                boolean success = json.getBooleanValue("success");
                String message = json.getString("message");
                event.put("success", success);
                event.put("message", message);

                if (json.containsKey("form")) {
                    FormObject form = FormDao.parserForm(json.getJSONObject("form"));
                    event.put("result", form);
                }

                EventHelper.post(event);
            }

        });
    }

    public void refreshData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void setFormObject(FormObject formObject) {
        // Called through FormInterface; it only swaps the stored object and does not redraw the
        // layout.
        this.formObject = formObject;
    }

    /**
     * Opens the non-cancelable loading dialog under id 12, which onEventMainThread dismisses.
     */
    private void showDialog(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        showDialogFragment(12, args);
    }

    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
        // Id 12 is the loading dialog and id 11 the confirm dialog built from the reply buttons; a
        // slot not filled by the reply reads null text and a null listener from the Bundle.
        if (id == 12) {
            WrapDialogFragment dialog = new WrapDialogFragment();
            dialog.setType(WrapDialogFragment.LOADING).setDialogCancelable(false);
            dialog.setMessage(args.getString("message"));
            return dialog;
        } else if (id == 11) {
            return new WrapDialogFragment().setType(WrapDialogFragment.CONFIRM).setDialogCancelable(false)
                    .setMessage(args.getString("message")).setDialogTitle(args.getString("title"))
                    .setNeutralButton(args.getString("neutral"), (OnDialogClickListener) args.getParcelable
                            ("neutral_click"))
                    .setPositiveButton(args.getString("postive"), (OnDialogClickListener) args.getParcelable
                            ("postive_click"))
                    .setNegativeButton(args.getString("negative"), (OnDialogClickListener) args.getParcelable
                            ("negative_click"));
        } else
            return super.onCreateDialogFramgent(id, args);
    }
}
