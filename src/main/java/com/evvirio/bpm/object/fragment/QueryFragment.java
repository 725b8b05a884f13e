/*
 * Shows a query form for a FormObject inside a parent fragment, submits it, and hands the parsed
 * result back to that parent. doQuery validates the form, shows a progress dialog that cannot be
 * cancelled and posts the form parameters to the form's action URL. The response handler wraps the
 * parsed RetModel, or a failure RetModel if parsing throws, in a "queryList" event posted through
 * EventHelper. onEventMainThread hides the dialog. On success it passes the model to a parent
 * implementing QueryInterface and pops the parent's child back stack; otherwise it shows the
 * message.
 */
package com.evvirio.bpm.object.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.object.server.ObjectDataParser;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EFragment(R.layout.fragment_query)
public class QueryFragment extends BaseFragment implements View.OnClickListener, FormInterface {

    @ViewById(R.id.form)
    public FormLayout formLayout;

    @ViewById(R.id.btnQuery)
    public Button btnQuery;

    @FragmentArg(value = "formObject")
    public FormObject formObject;
    /**
     * Decides what onBackPressed returns and whether a left menu click goes to the parent
     * fragment.
     */
    @FragmentArg(value = "closeDirect")
    public boolean closeDirect;

    /**
     * Created in afterView only when formObject exists, and set to null in onDestroyView.
     */
    private ProgressDialog dialog;

    public QueryFragment() {
        super();
    }

    @AfterViews
    public void afterView() {
        // Without a form object no listener, dialog or form is created, so doQuery must not run in
        // that case and events skip the dialog and the form.
        if (formObject != null) {
            mNavigatorTitle.setTitle(formObject.getTitle());
            formLayout.setup(formObject, this);
            btnQuery.setOnClickListener(this);
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        } else {
            showWarning("非报表对象");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnQuery) {
            doQuery();
        }
    }

    @Override
    public void onDestroyView() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Hides the soft keyboard before super.onDestroyView, while formLayout can still supply
        // its window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(formLayout.getWindowToken(), 0);

        super.onDestroyView();
    }

    @Override
    public void onEventMainThread(EventData event) {
        // Hides the dialog on any event, not only on "queryList".
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
        super.onEventMainThread(event);
        if (event.getOp().equals("queryList")) {
            // The handler in doQuery always puts a RetModel here, including the failure model used
            // when parsing throws.
            RetModel model = (RetModel) event.get("result");
            if (model.isSuccess()) {
                Fragment parent = getParentFragment();
                if (parent instanceof QueryInterface) {
                    ((QueryInterface) parent).setQueryResult(model);
                }
                // Pops even when the parent is not a QueryInterface. ReportFragment.showQuery adds
                // this fragment with addToBackStack, so the pop removes it.
                getParentFragment().getChildFragmentManager().popBackStack();
            } else {
                showError(model.getMessage());
            }
        }
        // formLayout is set up only when formObject exists, so form events are forwarded only
        // then.
        if (formObject != null) {
            formLayout.onEventMainThread(event);
        }
    }

    public void doQuery() {
        formLayout.onEidtFinish(getActivity());
        //1 验证
        String error = formObject.validateForm();
        // A null or empty string from validateForm means the form passed. Any other text is shown
        // and nothing is sent.
        if (StringUtils.isNotEmpty(error)) {
            showError(error);
        } else {
            //2 提交
            dialog.setMessage("正在查询...");
            dialog.show();

            RequestParams params = FormServer.buildFormParams(formObject);
            HttpServer httpServer = AppSession.getInstance().getHttpServer();
            httpServer.post(formObject.getActionUrl(), params, new BaseResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    // The UI is not touched here; the event carries the result to
                    // onEventMainThread.
                    EventData data = new EventData("queryList");
                    try {
                        RetModel model = ObjectDataParser.parserObject(responseString);
                        data.put("result", model);
                    } catch (Exception e) {
                        data.put("result", new RetModel(false, "数据异常"));
                    }
                    EventHelper.post(data);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // The return value is the negation of closeDirect: true when closeDirect is false, false
        // when it is true.
        getParentFragment().getChildFragmentManager().popBackStack();
        return !closeDirect;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        formLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setFormObject(FormObject formObject) {
        // Only stores the reference; the form is laid out from formObject in afterView.
        this.formObject = formObject;
    }

    @Override
    public void onMenuLeftClick(View v) {
        // With closeDirect set, the parent, cast to BaseFragment, handles the click instead of
        // this fragment.
        if(closeDirect){
            ((BaseFragment)getParentFragment()).onMenuLeftClick(v);
        }else{
            super.onMenuLeftClick(v);
        }
    }
}
