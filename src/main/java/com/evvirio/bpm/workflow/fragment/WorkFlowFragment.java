/*
 * Main workflow list with four categories chosen from a pop-up under the title: to-do, initiated,
 * participated and communicate. Each category pages through results from WorkFlowServer, filtered
 * by a search key. Requests come from onRefresh and onScrollWaiting, and also follow a workflow
 * screen that returns OK. Replies arrive in onEventMainThread, which moves the page counter on,
 * sets whether more pages exist and fills the adapter, or else opens detail screens or shows
 * errors. A broadcast receiver, registered in afterViews and unregistered in onDestroyView,
 * removes a finished item and updates its notification. The token from each list reply goes into
 * later list and detail requests.
 */
package com.evvirio.bpm.workflow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.WorkFlow;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.server.NotifyServer;
import com.evvirio.bpm.webview.ObjectViewManager;
import com.evvirio.bpm.workflow.WorkFlowStartActivity_;
import com.evvirio.bpm.workflow.WorkflowActivity;
import com.evvirio.bpm.workflow.adapter.WorkFlowAdapter;
import com.evvirio.bpm.workflow.server.WorkFlowServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EFragment(R.layout.activity_personchoice)
public class WorkFlowFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        LBListView.OnScrollWaitingListener, AdapterView.OnItemClickListener, LBSearch.SearchTextListener,
        LBNavigatorTitle.MenuRightClick, LBNavigatorTitle.TitleClick {
    @ViewById(R.id.pull_refresh_list)
    public LBListView lvList;
    @ViewById(R.id.lbsearch)
    public LBSearch etSearch;
    @FragmentArg("title")
    public String title;


    private WorkFlowAdapter mWorkFlowAdapter;
    private WorkFlowServer mWorkFlowServer;
    private TitlePopWindow mTitlePopWindow;
    private NotifyServer mNotifyServer;
    private NotifyDao mNotifyDao;

    private BroadcastReceiver receiver;
    /**
     * Current search text. It is reset to empty whenever the category changes.
     */
    private String mKey = "";
    /**
     * The search text before the last change. It lets requests tell the server that a filter was
     * just cleared, and is emptied after each page-1 request.
     */
    private String lastKey = "";
    private String mType;
    /**
     * Empty until the first list reply, after which showData keeps it up to date.
     */
    private String mToken = "";
    // The page last asked for. The list's page follows it once that page arrives.
    private int mPage = 1;

    @AfterViews
    public void afterViews() {
        mWorkFlowServer = new WorkFlowServer();
        mNotifyServer = new NotifyServer();
        mNotifyDao = new NotifyDao();

        // The right button and the title both report back to this fragment, through
        // onMenuRightClick and onTitleClick.
        mNavigatorTitle.setRightBtnDrawable(R.mipmap.addb, this);
        mNavigatorTitle.setTitle(getString(R.string.workflow_daibang), R.drawable.commentorlikebeginimg, this);
        mTitlePopWindow = new TitlePopWindow(getActivity());

        mWorkFlowAdapter = new WorkFlowAdapter(getActivity());
        lvList.setAdapter(mWorkFlowAdapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        etSearch.setOnSearchTextListener(this);
        lvList.setOnItemClickListener(this);
        initTitlePopButton();
        // Must run before any request, because it sets mType and starts the first load.
        resetList("todo");


        // The AsyncTask's background step returns the flag unchanged, so updateList runs from
        // onPostExecute, which Android runs on the main thread.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    boolean success = intent.getBooleanExtra("success", false);
                    final String workid = intent.getStringExtra("workid");
                    new AsyncTask<Boolean, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Boolean... params) {
                            return params[0];
                        }

                        @Override
                        protected void onPostExecute(Boolean b) {
                            updateList(b, workid);
                        }
                    }.execute(success);

                }
            }
        };
        // Registered on the activity, so onDestroyView has to unregister it on that same activity.
        getActivity().registerReceiver(receiver, new IntentFilter("com.evvirio.bpm.app.action.WorkResult"));
    }

    /**
     * Each of the four buttons only switches the category through resetList.
     */
    private void initTitlePopButton() {
        mTitlePopWindow.addButton(getString(R.string.workflow_daibang), R.drawable.process, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList("todo");
            }
        });
        mTitlePopWindow.addButton(getString(R.string.workflow_faqi), R.drawable.ic_flag_20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList("initiated");
            }
        });
        mTitlePopWindow.addButton(getString(R.string.workflow_canyu), R.drawable.ic_extended_circles_24, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList("participate");
            }
        });
        mTitlePopWindow.addButton(getString(R.string.workflow_communicate), R.drawable.workflow_communicate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetList("communicate");
            }
        });
    }

    /**
     * Switching category resets the page and clears the search. The old key is kept in lastKey, so
     * the next page-1 request flags a cleared filter.
     */
    private void resetList(String type) {

        mType = type;
        lvList.resetPage();

        lastKey = mKey;
        mKey = "";
        // The listener is detached while the text is cleared, so onTextChanged does not fire and
        // start a second reload.
        etSearch.setOnSearchTextListener(null);
        etSearch.setText(mKey);
        etSearch.setOnSearchTextListener(this);

        // An unknown type leaves the title unchanged and posts 0 as the icon.
        int res = 0;
        if (type.equals("todo")) {
            mNavigatorTitle.setTitle(R.string.workflow_daibang);
            res = R.drawable.process;
        } else if (type.equals("initiated")) {
            mNavigatorTitle.setTitle(R.string.workflow_faqi);
            res = R.drawable.ic_flag_20;
        } else if (type.equals("participate")) {
            mNavigatorTitle.setTitle(R.string.workflow_canyu);
            res = R.drawable.ic_extended_circles_24;
        }else if (type.equals("communicate")) {
            mNavigatorTitle.setTitle(R.string.workflow_communicate);
            res = R.drawable.workflow_communicate;
        }


        // Entering the refreshing state calls onRefresh, which requests page 1 of the new
        // category.
        lvList.setRefreshing(false);
        EventData event = new EventData("changeworkflowicon");
        event.put("workflowicon", res);
        EventHelper.post(event);
    }

    @Override
    public void onEventMainThread(EventData event) {
        // The loading dialog is closed for every event, whatever its op.
        hideRXDialog();
        super.onEventMainThread(event);
        String op = event.getOp();
        if (op.equals("getworkflow_ok")) {
            // Both list replies and network errors stop the refresh and waiting indicators before
            // anything else.
            resetListView();
            getWorkflowOK(event);
        } else if (op.equals("getworkflow_fail")) {
            resetListView();
            showError((String) event.get("message"));
        } else if (op.equals("network_error")) {
            resetListView();
        } else if (op.equals("getworkflowdetail_ok")) {
            ObjectViewManager.getInstance().showWorkflowDetail(getActivity(), (String) event.get("result"));
        } else if (op.equals("getworkflowdetail_fail")) {
            showError((String) event.get("message"));
        } else if (op.equals("pushworkflow")) {
            // A pushed workflow reloads the current category from page 1 and clears the search.
            resetList(mType);
        } else if (op.equals("getWorkDetail")) {
            showWorkflow(event);
        }
    }

    private void resetListView(){
        lvList.onRefreshComplete();
        lvList.reset();
    }

    private void showWorkflow(EventData event) {
        RetModel result = (RetModel) event.get("result");
        // On success, the form, operators, task description and url go to WorkflowActivity.
        // Request code 1002 makes onActivityResult reload the list when that screen returns OK.
        if (result.isSuccess()) {
            ObjectUILayout model = (ObjectUILayout) result;
            Intent intent = new Intent();
            intent.setClass(getActivity(), WorkflowActivity.class);
            intent.putExtra("formObject", model.getForm());
            intent.putParcelableArrayListExtra("operators",model.getOperators());
            intent.putExtra("taskDescribe",model.getTaskDescribe());
            intent.putExtra("url", model.getUrl());

            WorkFlow workFlow = (WorkFlow)event.get("model");
            // wfId is sent only when the event carries the WorkFlow that was tapped.
            if( workFlow != null ){
                intent.putExtra("wfId", getWfId(workFlow));
            }
            startActivityForResult(intent, 1002);
        } else {
            showError(result.getMessage());
        }
    }

    private void getWorkflowOK(EventData event) {
        ListRetModel<WorkFlow> result = (ListRetModel<WorkFlow>) event.get("result");
        // Example: the list is on page 1 and a scroll asked for page 2. Because 2 differs from 1,
        // the list moves to page 2 and showData appends rows, since the page is no longer 1.
        if (mPage != lvList.getPage()) {
            lvList.pageIncrease();
        }
        showData(result);
        lvList.setReadyMore(true);
    }

    private void showData(ListRetModel<WorkFlow> result) {
        PageInfo pageInfo = result.getPageInfo();
        mToken = result.getToken();

        ArrayList<WorkFlow> data = result.getData();
        // An empty page ends paging even if the server reports more, so scrolling stops asking for
        // empty pages.
        lvList.setHasMore(data.size()==0?false:pageInfo.isHasMore());
        mWorkFlowAdapter.notifyDataSetChanged(data,lvList.getPage() == 1);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        lvList.resetPage();
        mPage = 1;
        // The last flag is true only when a key was set before and none is set now. For example,
        // lastKey "abc" with mKey "" gives true, while lastKey "" gives false. lastKey is then
        // emptied, so the next refresh sends false.
        mWorkFlowServer.getWorkFlow(lvList.getPage(), mType, mKey, mToken,true
                ,org.apache.commons.lang.StringUtils.isNotEmpty(lastKey) && org.apache.commons.lang.StringUtils.isEmpty(mKey));
        lastKey = "";
    }

    @Override
    public void onScrollWaiting(AbsListView absListView, int i) {
        lvList.showWaiting();
        // mPage records the page asked for; getWorkflowOK compares it with the list's page when
        // the reply comes.
        mPage = lvList.getPage() + 1;
        mWorkFlowServer.getWorkFlow(mPage, mType, null, mToken,false,false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The previous text is kept so that onRefresh can tell a cleared search from an ordinary
        // refresh.
        lastKey = mKey;
        mKey = s.toString();
        // If a refresh is already showing, a request with the new key goes out at once. Otherwise,
        // entering the refreshing state calls onRefresh.
        if (lvList.isRefreshing()) {
            onRefresh(lvList);
        } else {
            lvList.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkFlow model = (WorkFlow) view.getTag();
        if (model != null) {
            // App mode 0 fetches details through the server with the token and shows a loading
            // dialog. Other modes open the web detail page directly.
            if (LiveBosApplication.getApplication().getAppMode() == 0) {
                showRXDialog(getString(R.string.Loading));
                mWorkFlowServer.getWorkflowDetail(model,mToken);
            } else {
                // The id is stored so that updateList can match the result broadcast to this item
                // after the web page finishes.
                dataShare.workflowId().put(getWfId(model));
                String url = "/UIProcessor?Table=WORKFLOW_TOTASKS&View=Detail&" + model.getId() + "&Token=" + mToken;
                ObjectViewManager.getInstance().showWorkflowDetail(getActivity(),url);
            }
        }
    }

    @Override
    public void onTitleClick(View v) {
        mTitlePopWindow.show(mNavigatorTitle);
    }

    @Override
    public void onMenuRightClick(View v) {
        Intent intent = new Intent(getActivity(), WorkFlowStartActivity_.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the started screen must supply a url extra. Mode 0 starts the workflow
        // through the server; other modes open the url as a web page.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String url = data.getStringExtra("url");
            if (LiveBosApplication.getApplication().getAppMode() == 0) {
                showRXDialog(getString(R.string.Loading));
                mWorkFlowServer.startWorkflow(url);
            } else {
                ObjectViewManager.getInstance().showWorkflowDetail(getActivity(),url);
            }
        }
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // Same page-1 reload as onRefresh, so a handled workflow drops out of a to-do list.
            lvList.resetPage();
            mPage = 1;
            mWorkFlowServer.getWorkFlow(lvList.getPage(), mType, mKey, mToken,true
                    ,org.apache.commons.lang.StringUtils.isNotEmpty(lastKey) && org.apache.commons.lang.StringUtils.isEmpty(mKey));
            lastKey = "";
        }
    }

    @Override
    public void onDestroyView() {
        hideRXDialog();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    @Override
    protected void doVisibleChange() {
        // The shared flag is cleared as soon as it is read, so each request for a refresh reloads
        // the list only once.
        if( dataShare.allowWorkflowRefresh().get() ){
            dataShare.allowWorkflowRefresh().put(false);
            resetList(mType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 更新列表
     *
     * @param success 是否成功
     * @param workid  消息 id
     */
    private void updateList(boolean success, String workid) {
        // An id left by onItemClick in web mode overrides the broadcast's workid. It is cleared at
        // once so that a later broadcast does not reuse it.
        final String id = dataShare.workflowId().get();
        dataShare.workflowId().put(null);
        if (!StringUtils.isEmpty(id)) {
            workid = id;
        }
        if (success) {
            mWorkFlowAdapter.removeItem(workid);
            // A positive id from the local notification store means a matching notification
            // exists, and it is passed to changeNotify under the "Workflow" type.
            int notid = mNotifyDao.findNotid(workid);
            if (notid > 0) {
                mNotifyServer.changeNotify("Workflow", notid);
            }
        }
    }

    /**
     * When F.splitString returns exactly two pieces, the second one is used. Any other count
     * returns the full id.
     */
    private String getWfId(WorkFlow workFlow){
        String[] v = F.splitString(workFlow.getId(),"=");
        return v.length == 2 ? v[1] : workFlow.getId();
    }
}
