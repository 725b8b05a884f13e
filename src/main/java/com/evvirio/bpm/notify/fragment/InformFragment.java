/*
 * Lists the notifications of one NotifyType, read from NotifyDao. The list reloads on resume and
 * whenever a "zhihuidatachange" or "notify_ok" event arrives on the main thread. A tapped item
 * arrives as an "infoClick" event. Workflow types either start a load through WorkFlowServer
 * behind a progress dialog or open through ObjectViewManager, and "News" opens its detail page. A
 * "getWorkDetail" event with a successful result passes the form, operators, task text and url to
 * WorkflowActivity.
 */
package com.evvirio.bpm.notify.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.notify.NotifyType;
import com.evvirio.bpm.notify.adapter.InformAdapter;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.db.model.NotifyModel;
import com.evvirio.bpm.webview.ObjectViewManager;
import com.evvirio.bpm.workflow.WorkflowActivity;
import com.evvirio.bpm.workflow.server.WorkFlowServer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.notify_zhihui)
public class InformFragment extends BaseFragment{


    @ViewById(R.id.tvNodata)
    public TextView tvNodata;

    @ViewById(R.id.pull_refresh_list)
    public ListView pulllist;

    /**
     * Must be supplied as a fragment argument: afterViews, infoClick and showData all dereference
     * it.
     */
    @FragmentArg("notifyType")
    public NotifyType notifyType;

    private InformAdapter informAdapter;

    private ProgressDialog dialog;

    /**
     * Created in afterViews, which AndroidAnnotations runs once the view exists and so before
     * onResume first calls showData.
     */
    private NotifyDao mNotifyDao;
    @AfterViews
    public void afterViews() {
        mNotifyDao=new NotifyDao();
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
        mNavigatorTitle.setTitle(notifyType.getDescribe());

        informAdapter = new InformAdapter(getActivity());
        pulllist.setAdapter(informAdapter);

        dialog = new ProgressDialog(getActivity());
    }

    @Override
    public void onEventMainThread(EventData eventData){

        // Every incoming event hides the dialog, whatever its op. The only time it is shown is by
        // showWorkflow while it waits for a result.
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }

        String op=eventData.getOp();
        if(op.equals("zhihuidatachange")||op.equals("notify_ok")) {
            showData();
        }else if(op.equals("infoClick")){
            infoClick(eventData);
        }else if(op.equals("getWorkDetail")) {
            RetModel retModel = (RetModel) eventData.get("result");
            if (retModel.isSuccess()) {
                // The cast assumes a successful result under "result" is an ObjectUILayout. A
                // failed result only shows its message.
                ObjectUILayout objectUILayout = (ObjectUILayout)retModel;
                Intent intent = new Intent();
                intent.setClass(getActivity(), WorkflowActivity.class);
                intent.putExtra("formObject", objectUILayout.getForm());
                intent.putParcelableArrayListExtra("operators",objectUILayout.getOperators());
                intent.putExtra("taskDescribe", objectUILayout.getTaskDescribe());
                intent.putExtra("url", objectUILayout.getUrl());
                startActivity(intent);

            }else{
                showError(retModel.getMessage());
            }
        }
    }

    private void infoClick(EventData eventData) {

        // The branch depends on the fragment's own notifyType, not on the event; the event
        // supplies only the OperateParams query string. Types not listed here do nothing.
        String type=notifyType.getType();

        String OperateParams=(String)eventData.get("OperateParams");

        switch (type){
            case "WorkflowNotify":
            case "WorkflowUrged":
            case "WorkflowIntervene":
            case "Workflow":
                // Example: OperateParams "id=7" gives "/ShowWorkflow?id=7".
                String url = "/ShowWorkflow?" + OperateParams;
                // App mode 0 loads the workflow through WorkFlowServer and shows the loading
                // dialog. Any other mode hands the url straight to ObjectViewManager.
                if(LiveBosApplication.getApplication().getAppMode() == 0) {
                    showWorkflow(url);
                }else{
                    ObjectViewManager.getInstance().showWorkflowDetail(getActivity(), url);
                }
                break;
            case "News":
                ObjectViewManager.getInstance().showNewsDetails(getActivity(), OperateParams);
                break;
        }
    }

    private void showWorkflow(String url) {

        dialog.setMessage("正在加载中...");
        dialog.show();

        WorkFlowServer workFlowServer = new WorkFlowServer();
        workFlowServer.startWorkflow(url);
    }

    private void showData() {
        List<NotifyModel> mData = mNotifyDao.getInform(notifyType.getType());
        informAdapter.showData(mData);
    }

    @Click(R.id.ibLeft)
    public void clickSendMessage() {
        // Back pops the parent fragment's child back stack, so this fragment has to be hosted as a
        // child fragment.
        getParentFragment().getChildFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();

        showData();
    }

    @Override
    public void onDestroyView() {

        // Dismissing and clearing the dialog here means a later event finds it null and skips
        // hide.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroyView();
    }
}
