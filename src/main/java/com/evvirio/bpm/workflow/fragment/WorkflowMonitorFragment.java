/*
 * Shows a list of workflow step-monitor entries. Once views are bound it asks WorkFlowServer for
 * step data using the fragment's url argument. It then waits on the event bus for a "getworkstep"
 * result, which either fills the list through WorkMonitorAdapter or shows the server's error
 * message.
 */
package com.evvirio.bpm.workflow.fragment;

import android.view.View;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.WorkMonitor;
import com.evvirio.bpm.workflow.adapter.WorkMonitorAdapter;
import com.evvirio.bpm.workflow.server.WorkFlowServer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 工作流 步骤监控列表
 *
 */
@EFragment(R.layout.fragment_workflow_monitor)
public class WorkflowMonitorFragment extends BaseFragment {
    @ViewById(R.id.list)
    public ListView list;
    @ViewById(R.id.pbWaiting)
    public View pbWaiting;

    @FragmentArg("url")
    public String url;

    private WorkFlowServer mServer;

    @AfterViews
    public void afterViews() {
        mServer = new WorkFlowServer();
        // The UI mode parameter is joined with '&', so url is expected to already carry a query
        // string.
        mServer.getWorkStep(url + "&UIMode=UI.WF.StepMode");
    }

    @Override
    public void onEventMainThread(EventData event) {
        // Events with any other op are ignored here, so this fragment reacts only to the step-list
        // reply.
        if (event.getOp().equals("getworkstep")) {
            showData((ListRetModel<WorkMonitor>) event.get("result"));
        }
    }

    private void showData(ListRetModel<WorkMonitor> retInfo) {
        // The progress view is hidden before checking success, so it disappears on both the error
        // path and the data path.
        pbWaiting.setVisibility(View.GONE);
        if (!retInfo.isSuccess()) {
            showError(retInfo.getMessage());
        } else {
            WorkMonitorAdapter adapter = new WorkMonitorAdapter(getActivity(), retInfo.getData());
            list.setAdapter(adapter);
        }
    }
}
