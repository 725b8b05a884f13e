/*
 * Lists stored notifications of one type, filtered by read state, turning NotifyDao rows into
 * Component items for a RecyclerView with an item touch helper attached. getInstance packs the
 * type, read filter and message type into arguments that onCreate unpacks. onCreateView then
 * builds the list. onEventMainThread rebuilds it on data-change ops, opens clicked items, marks
 * all shown items read, or launches WorkflowActivity from a fetched form. When unread items are
 * shown, each build also posts a doaction event carrying the unread and read totals.
 */
package com.evvirio.bpm.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.widget.ItemTouchHelperCallback;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.notify.NotifyType;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.db.model.NotifyModel;
import com.evvirio.bpm.notify.server.NotifyServer;
import com.evvirio.bpm.webview.ObjectViewManager;
import com.evvirio.bpm.workflow.WorkflowActivity;
import com.evvirio.bpm.workflow.server.WorkFlowServer;

import java.util.ArrayList;
import java.util.List;

public class ChildFragment extends BaseFragment {
    private static final String ARG_DATAS = "ARG_DATAS";
    private NotifyType notifyType;
    private String messageType;
    /**
     * Read-state filter: only rows whose Read equals it are listed, and the value 0 also turns on
     * the count broadcast.
     */
    private int read;
    private RecyclerView pulllist;
    private ArrayList<Component> bundles;
    private ComponentAdapter notifyAdapter;
    private ArrayList<Component> notifyList;
    private NotifyDao mNotifyDao;

    /**
     * Stores every argument in a Bundle so it survives recreation; read is compared against
     * NotifyModel.Read, so 0 lists unread rows.
     */
    public static ChildFragment getInstance(ArrayList<Component> datas, NotifyType notifyType, int read, String messageType) {
        ChildFragment childFragment = new ChildFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_DATAS, datas);
        bundle.putParcelable("noticeType", notifyType);
        bundle.putString("messageType", messageType);
        bundle.putInt("readType", read);
        childFragment.setArguments(bundle);
        return childFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mNotifyDao = new NotifyDao();
        notifyType = bundle.getParcelable("noticeType");
        messageType = bundle.getString("messageType");
        // getInt yields 0 when readType is absent, which selects unread items.
        read = bundle.getInt("readType");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notify_zhihui, container, false);
        pulllist = (RecyclerView) v.findViewById(R.id.recyclerview);
        // The list is filled synchronously from the local store before the view is returned.
        showList();
        return v;
    }

    @Override
    public void onEventMainThread(EventData eventData) {
        String op = eventData.getOp();
        // Both ops reload the rows from NotifyDao and swap them into the existing adapter.
        if (op.equals("zhihuidatachange") || op.equals("notify_ok")) {
            updateNotify();
        } else if (op.equals("infoClick")) {
            infoClick(eventData);
        } else if (op.equals("notify_read_all")) {
            if (read != 1) {//1为已读，当前显示的是未读消息
                // Marks every item currently in the adapter with state 2 through ImUtils, then
                // asks NotifyServer to change this type's notify value to 0.
                ArrayList<Component> modelList = notifyAdapter.getGeneralParcelables();
                for (Component model : modelList) {
                    ImUtils.changeInfoState(model.getGeneralKey(), model.getXtype(), model.getResource(), "2");
                }
                NotifyServer notifyServer = new NotifyServer();
                notifyServer.changeNotify(notifyType.getType(), 0);
            }

        } else if (op.equals("getWorkDetail")) {
            // The result is a RetModel; on success it is treated as an ObjectUILayout whose form,
            // operators, task description and URL are forwarded to WorkflowActivity.
            RetModel result = (RetModel) eventData.get("result");
            if (result.isSuccess()) {
                ObjectUILayout model = (ObjectUILayout) result;
                Intent intent = new Intent();
                intent.setClass(getActivity(), WorkflowActivity.class);
                intent.putExtra("formObject", model.getForm());
                intent.putParcelableArrayListExtra("operators", model.getOperators());
                intent.putExtra("taskDescribe", model.getTaskDescribe());
                intent.putExtra("url", model.getUrl());
                startActivity(intent);
            } else {
                showError(result.getMessage());
            }
        }
    }

    private void infoClick(EventData eventData) {
        // Routing depends on the notification type; workflow kinds append OperateParams to
        // /ShowWorkflow?, so params a=1 gives /ShowWorkflow?a=1.
        String type = notifyType.getType();

        String params = (String) eventData.get("OperateParams");
        switch (type) {
            case "Workflow":
                String url = "/ShowWorkflow?" + params;
                // App mode 0 asks WorkFlowServer to start the workflow; any other mode opens it
                // through ObjectViewManager.
                if (LiveBosApplication.getApplication().getAppMode() == 0) {
                    showWorkflow(url);
                } else {
                    ObjectViewManager.getInstance().showWorkflowDetail(getActivity(), url);
                }
                break;
            // These three kinds take the same path as Workflow.
            case "WorkflowNotify":
            case "WorkflowUrged":
            case "WorkflowIntervene":
                String url_1 = "/ShowWorkflow?" + params;
                if (LiveBosApplication.getApplication().getAppMode() == 0) {
                    showWorkflow(url_1);
                } else {
                    ObjectViewManager.getInstance().showWorkflowDetail(getActivity(), url_1);
                }
                break;
            // News passes the raw params straight to the detail viewer; any other type does
            // nothing.
            case "News":
                ObjectViewManager.getInstance().showNewsDetails(getActivity(), params);


                break;

        }
    }

    private void showWorkflow(String url) {
        WorkFlowServer server = new WorkFlowServer();
        server.startWorkflow(url);
    }

    /**
     * Builds the list from every stored row of this type. Matching rows become Components, while
     * the unread and read totals count all rows regardless of the filter; rows with a Read value
     * other than 0 or 1 count toward neither.
     */
    void showList() {
        List<NotifyModel> mData = mNotifyDao.getInform(notifyType.getType());
        notifyList = new ArrayList<>();
        // number[0] holds the unread total and number[1] the read total, each formatted like "[ 3
        // ]".
        String[] number = new String[2];
        // 未读
        int i = 0;
        int j = 0;
        for (NotifyModel model : mData) {
            if (read == model.Read) {
                Component notifyParceable = new Component();
                notifyParceable.setBaseId(model.getId());
                notifyParceable.setFlag(69904);
                notifyParceable.setToken(model.Title);
                notifyParceable.setTime(model.SendTime);
                notifyParceable.setDescribe(model.Content);
                notifyParceable.setOperators(model.Operates);
                notifyParceable.setMark(model.Read);
                notifyParceable.setResource(model.NotiID);
                notifyParceable.setXtype(messageType);
                notifyParceable.setGeneralKey(notifyType.getType());
                notifyList.add(notifyParceable);
            }
            // 第一个是未读消息的个数
            if (model.Read == 0) {
                i++;
            }
            // 已读消息的个数
            else if (model.Read == 1) {
                j++;
            }
        }
        // Only the unread view posts counts; for example, 3 unread and 5 read rows post items "[ 3
        // ]" and "[ 5 ]".
        if (read == 0) {
            number[0] = "[ " + i + " ]";
            number[1] = "[ " + j + " ]";
            EventData data = new EventData("doaction");
            data.put("items", number);
            EventHelper.post(data);
        }
        // A fresh adapter and layout manager are made here, and updateNotify later reuses this
        // adapter.
        notifyAdapter = new ComponentAdapter(getContext(), notifyList, R.layout.notify_zhihui_item);
        pulllist.setLayoutManager(new LinearLayoutManager(getContext()));
        pulllist.setAdapter(notifyAdapter);
        // The touch helper is attached to the list and also handed to the adapter.
        ItemTouchHelperCallback mCallback = new ItemTouchHelperCallback();
        ItemTouchHelperExtension mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(pulllist);
        notifyAdapter.setItemTouchHelperExtension(mItemTouchHelper);

    }

    /**
     * Same pass as showList, but feeds the new list to the existing adapter instead of rebuilding
     * the RecyclerView, so showList must have run first.
     */
    void updateNotify() {
        List<NotifyModel> mData = mNotifyDao.getInform(notifyType.getType());
        notifyList = new ArrayList<>();
        String[] number = new String[2];
        int i = 0;
        int j = 0;
        for (NotifyModel model : mData) {
            if (read == model.Read) {
                Component notifyParceable = new Component();
                notifyParceable.setBaseId(model.getId());
                notifyParceable.setFlag(69904);
                notifyParceable.setToken(model.Title);
                notifyParceable.setTime(model.SendTime);
                notifyParceable.setDescribe(model.Content);
                notifyParceable.setOperators(model.Operates);
                notifyParceable.setMark(model.Read);
                notifyParceable.setResource(model.NotiID);
                notifyParceable.setXtype(messageType);
                notifyParceable.setGeneralKey(notifyType.getType());
                notifyList.add(notifyParceable);

            }
            // 第一个是未读消息的个数
            if (model.Read == 0) {
                i++;
            }
            // 已读消息的个数
            else if (model.Read == 1) {
                j++;

            }
        }
        if (read == 0) {
            number[0] = "[ " + i + " ]";
            number[1] = "[ " + j + " ]";
            EventData data = new EventData("doaction");
            data.put("items", number);
            EventHelper.post(data);
        }
        notifyAdapter.updateData(notifyList);
    }

    void showData() {
        EventHelper.post(new EventData("refreshmessage"));
    }
}
