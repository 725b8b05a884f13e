/*
 * Shows the list of asset inventory tasks and lets the user download or upload selected tasks.
 * showData asks AssetServer for the task list, stores it through AssetTaskDao.insert and then
 * fills the adapter from the DAO. The title bar's menu puts the screen into a selection mode
 * through the shared fields change and state. checkData rewrites each task's FDownloadStatus for
 * display, and a second menu press either confirms or cancels. Confirming runs downloadTask or
 * uploadTask on the task ids stored under the SCAN_CODE preference. A tapped task arrives as an
 * IVENTORY_TABLE event: a downloaded task opens AssetTableFragment over this one, and any other
 * task first gets a download prompt.
 */
package com.evvirio.bpm.inventory.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.custom.rxtools.RxSPUtils;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialogSureCancel;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.inventory.adapter.AssetsListAdapter;
import com.evvirio.bpm.inventory.db.dao.AssetTaskDao;
import com.evvirio.bpm.inventory.db.model.AssetDetail;
import com.evvirio.bpm.inventory.db.model.AssetTaskModel;
import com.evvirio.bpm.inventory.server.AssetServer;
import com.evvirio.bpm.model.RetModel;
import com.facebook.react.bridge.UiThreadUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(R.layout.activity_personchoice)
public class AssetListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, LBListView.OnScrollWaitingListener, AdapterView.OnItemClickListener {

    /**
     * Hidden in afterViews; this screen has no search.
     */
    @ViewById(R.id.lbsearch)
    public LBSearch etSearch;
    /**
     * Filled from the "title" fragment argument and shown in the navigator title.
     */
    @FragmentArg("title")
    public String title;
    @ViewById(R.id.pull_refresh_list)
    public LBListView lvList;
    private AssetsListAdapter assetsListAdapter;
    private String mKey = "";
    private AssetTaskDao listDao;
    private String lastKey = "";
    /**
     * True while the menu is in selection mode; it decides whether the first two menu items start
     * a selection (download/upload) or end it (confirm/cancel).
     */
    private boolean change = false;
    private PopupMenu popupMenu;
    /**
     * Chosen action for the current selection: 1 means download and 2 means upload. It is set when
     * a selection starts and read when it is confirmed.
     */
    private int state = 0;
    /**
     * Holds the task list built by checkData, with display statuses rewritten for the selection
     * mode.
     */
    private List<AssetTaskModel> mTaskModels;
    /**
     * On message 1, opens AssetTableFragment with display and isalone set to false and no task id.
     * This fragment is hidden and the new one goes on the back stack.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BaseFragment fragment;
                    fragment = AssetTableFragment_.builder()
                            .arg("display", false)
                            .arg("isalone",false)
                            .arg("title", "盘点单明细")
                            .build();
                    if (fragment != null)
                        getFragmentManager().beginTransaction().hide(AssetListFragment.this).add(R.id.flBody, fragment).addToBackStack(null).commitAllowingStateLoss();
                    break;
                default:
                    break;
            }
            // Unknown message codes fall through to the base Handler behaviour.
            super.handleMessage(msg);
        }
    };


    /**
     * Runs once the annotated views exist, so lvList, etSearch and mNavigatorTitle can be used
     * safely here.
     */
    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        etSearch.setVisibility(View.GONE);
        listDao = new AssetTaskDao();
        // The right title button opens a three-item popup menu, and its labels depend on change.
        mNavigatorTitle.setRightBtnDrawable(R.drawable.menu_more, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                // The popup is created and inflated only on the first click and reused later. The
                // listener is set again on every click, but it only reads fields, so the latest
                // field values always apply.
                if(popupMenu==null){
                    popupMenu = new PopupMenu(getActivity(), mNavigatorTitle, Gravity.END);
                    popupMenu.inflate(R.menu.group_pop);
                }
                MenuItem firstItem = popupMenu.getMenu().getItem(0);
                MenuItem secondItem = popupMenu.getMenu().getItem(1);
                MenuItem thirdItem = popupMenu.getMenu().getItem(2);
                // The group_pop menu has a third item, and this screen never shows it.
                thirdItem.setVisible(false);
                // Outside selection mode the items read download/upload; inside it they read
                // confirm/cancel.
                if (!change) {
                    firstItem.setTitle("下载");
                    secondItem.setTitle("上传");
                } else {
                    firstItem.setTitle("确定");
                    secondItem.setTitle("取消");
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_first:
                                // The first press starts a download selection. checkData clears
                                // any earlier selection and redraws the list for state 1.
                                if (!change) {
                                    state = 1;
                                    change = true;
                                    checkData(state);
                                } else {
                                    // change is cleared before the network call, so the next menu
                                    // opening shows download/upload again even while the request
                                    // is still running.
                                    change = false;
                                    if (state == 1) {
                                        showRXDialog(null);
                                        downloadTask();
                                    } else {
                                        if (state == 2) {
                                            uploadTask();
                                        } else {
                                            change = false;
                                            showData();
                                        }
                                    }
                                }
                                break;
                            case R.id.item_second:
                                // The second item starts an upload selection or, in selection
                                // mode, cancels it. Cancelling reloads the list from the server
                                // and DAO, which drops the rewritten statuses.
                                if (!change) {
                                    state = 2;
                                    change = true;
                                    checkData(state);
                                } else {
                                    change = false;
                                    showData();
                                }
                                break;
                        }
                        // The menu is dismissed and the click is reported as handled for every
                        // item, including unknown ids.
                        popupMenu.dismiss();
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        assetsListAdapter = new AssetsListAdapter(getActivity());
        lvList.setAdapter(assetsListAdapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnItemClickListener(this);
        // Loading starts with showData right away instead of through a pull gesture.
        lvList.setRefreshing(false);
        showData();
    }

    /**
     * Downloads details for the selected tasks. The caller opens the progress dialog, and each
     * exit path here closes it.
     */
    private void downloadTask() {
        String spCheck = RxSPUtils.getContent(getContext(), "SCAN_CODE");
        // With nothing selected, the error is shown and the list is reloaded, which also leaves
        // the rewritten selection statuses.
        if (StringUtils.isEmpty(spCheck)) {
            showError("无选项");
            showData();
            hideRXDialog();
            return;
        }
        // Turns the stored JSON array text into a semicolon list for the server. For example,
        // ["12","34"] loses its brackets to give "12","34", then its commas become semicolons to
        // give "12";"34", then its quotes are removed to give 12;34.
        String newSpCheck = spCheck.replaceAll("[\\[\\]]", "").replace(",", ";").replace("\"", "");
        // The request runs on a new thread, and the callbacks run on the main thread, where the
        // adapter and dialogs may be touched.
        AssetServer.getInstance().getAssetDetail(newSpCheck).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                // The list is refreshed only on success. On error the dialog closes, and the list
                // keeps its selection-mode statuses until the next reload.
                hideRXDialog();
                showData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideRXDialog();
            }

            @Override
            public void onNext(RetModel retModel) {
                // For each returned task, the method stores its checked and unchecked counts,
                // inserts its details and marks it downloaded with status "1". A missing taskId or
                // count key throws JSONException, which stops the loop; tasks already processed
                // stay written.
                if (retModel.isSuccess()) {
                    JSONArray response = JsonUtil.toJSONArray(retModel.getMessage());
                    int dataSize = response.length();
                    for (int i = 0; i < dataSize; i++) {
                        try {
                            JSONArray array = new JSONArray();
                            JSONObject dataObj = response.getJSONObject(i);
                            String taskId = dataObj.getString("taskId");
                            listDao.updateCheckedCount(dataObj.getString("checkedCount"), taskId);
                            listDao.updateUnCheckedCount(dataObj.getString("uncheckedCount"), taskId);
                            // optJSONArray returns null when "details" is absent, and that null
                            // goes straight to insert.
                            JSONArray detailArray = dataObj.optJSONArray("details");
                            listDao.getDetailDao().insert(detailArray, taskId);
                            listDao.updateDownloadStatus("1", taskId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }

    /**
     * Posts to the UI thread, then adds the detail table for this task over the hidden list. Using
     * the back stack means Back returns here, and commitAllowingStateLoss keeps the commit from
     * throwing after the state is saved.
     */
    private void openAssetTable(AssetTaskModel taskModel) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment;
                fragment = AssetTableFragment_.builder()
                        .arg("ischildfregment",true)
                        .arg("isalone",false)
                        .arg("title", "盘点单明细")
                        .arg("TaskId", taskModel.TaskId)
                        .build();
                if (fragment != null)
                    getFragmentManager().beginTransaction().hide(AssetListFragment.this).add(R.id.flBody, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Sends the local check results for each selected task. The payload has the form
     * {"tasks":[{"taskId":..,"existids":[..],"unexistids":[..]}]}, where the lists hold DetailIds
     * whose result is "1" and "2".
     */
    private void uploadTask() {
              showRXDialog(null);
        String spCheck = RxSPUtils.getContent(getContext(), "SCAN_CODE");
        if (StringUtils.isEmpty(spCheck)) {
            showError("无选项");
            showData();
            hideRXDialog();
            return;
        }
        // Parsed with fastjson, and each element is cast to String. The array is final because
        // onNext walks it again after a successful upload.
        final com.alibaba.fastjson.JSONArray checkArr = com.alibaba.fastjson.JSONArray.parseArray(spCheck);
        com.alibaba.fastjson.JSONArray taskArr = new com.alibaba.fastjson.JSONArray();
        showRXDialog(null);
        for (Object obj : checkArr) {
            com.alibaba.fastjson.JSONArray existArr = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray unexistArr = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONObject taskObj = new com.alibaba.fastjson.JSONObject();
            String taskId = (String) obj;
            taskObj.put("taskId", taskId);
            List<AssetDetail> existids = listDao.getDetailDao().getResultAs("1", taskId);
            List<AssetDetail> unexistids = listDao.getDetailDao().getResultAs("2", taskId);
            for (AssetDetail detail : existids) {
                existArr.add(detail.DetailId);
            }
            for (AssetDetail detail : unexistids) {
                unexistArr.add(detail.DetailId);
            }
            taskObj.put("existids", existArr);
            taskObj.put("unexistids", unexistArr);
            taskArr.add(taskObj);
        }

        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        obj.put("tasks", taskArr);
        AssetServer.getInstance().upLoadAssetDetail(obj.toJSONString()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            // Completion only closes the dialog. The list is reloaded in onNext or onError.
            @Override
            public void onCompleted() {
                hideRXDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideRXDialog();
                showData();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    RxToast.success("上传成功");
                    // After a successful upload, the local details of each selected task are
                    // deleted and its status goes back to "0". The task must be downloaded again
                    // before it can be opened.
                    for (Object obj : checkArr) {
                        String taskId = (String) obj;
                        listDao.getDetailDao().deleteAsTaskId(taskId);
                        listDao.updateDownloadStatus("0", taskId);
                    }
                    showData();
                } else {
                    showError(retModel.getMessage());
                    showData();
                }
            }
        });
    }

    /**
     * Deletes the stored details of the selected tasks and then downloads them again. The dialog
     * opened here is closed by downloadTask on every path.
     */
    private void reLoadTask() {
        String spCheck = RxSPUtils.getContent(getContext(), "SCAN_CODE");
        if (StringUtils.isEmpty(spCheck)) {
            showError("无选项");
            showData();
            return;
        }
        com.alibaba.fastjson.JSONArray checkArr = com.alibaba.fastjson.JSONArray.parseArray(spCheck);
        showRXDialog(null);
        for (Object obj : checkArr) {
            String taskId = (String) obj;
            listDao.getDetailDao().deleteAsTaskId(taskId);
        }
        downloadTask();
    }

    /**
     * Clears the SCAN_CODE selection and builds a display list from the DAO with status codes for
     * the chosen action. In upload mode (2) a downloaded task ("1") becomes "3" and any other
     * becomes "2". In download mode (1) a downloaded task becomes "2" and any other becomes "3".
     * The changes apply only to the loaded objects and are not written back here.
     */
    private void checkData(int state) {
        RxSPUtils.putContent(getContext(), "SCAN_CODE", null);
        List<AssetTaskModel> listModels = listDao.getAssetTasks();
        mTaskModels = new ArrayList<>();
        if (mTaskModels != null) {
            for (AssetTaskModel model : listModels) {
                if (state == 2) {
                    // equals is called on FDownloadStatus, so a task whose status is null would
                    // throw here.
                    if (model.FDownloadStatus.equals("1")) {
                        model.FDownloadStatus = "3";
                    } else {
                        model.FDownloadStatus = "2";
                    }
                } else if (state == 1) {
                    if (model.FDownloadStatus.equals("1")) {
                        model.FDownloadStatus = "2";
                    } else {
                        model.FDownloadStatus = "3";
                    }
                }
                mTaskModels.add(model);
            }
            // The whole list is shown as one page with paging turned off. After resetPage the flag
            // given to the adapter is true.
            lvList.resetPage();
            lvList.setHasMore(false);
            assetsListAdapter.notifyDataSetChanged(mTaskModels, lvList.getPage() == 1 ? true : false);
            resetListView();
        }
    }

    /**
     * Fetches tasks from the server, stores them through the DAO, and on completion shows what the
     * DAO holds. The list therefore reflects local status and count columns written by download
     * and upload.
     */
    private void showData() {
        AssetServer.getInstance().getAssetTask().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                // Reads back from the DAO rather than from the response, so the list matches the
                // local table even when onNext reported a server error.
                List<AssetTaskModel> listModels = listDao.getAssetTasks();
                lvList.resetPage();
                lvList.setHasMore(false);
                assetsListAdapter.notifyDataSetChanged(listModels, lvList.getPage() == 1 ? true : false);
                resetListView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure only the pull-to-refresh indicator stops, and the previous list
                // stays.
                lvList.onRefreshComplete();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    JSONArray response = JsonUtil.toJSONArray(retModel.getMessage());
                    listDao.insert(response);
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }


    /**
     * Opens a task taken from the event's "model" entry. Only status "1" counts as downloaded;
     * selection-mode codes "2" and "3" lead to the download prompt.
     */
    private void showTaskDetail(EventData event) {
        final AssetTaskModel taskModel = (AssetTaskModel) event.get("model");
        if ("1".equals(taskModel.FDownloadStatus)) {
            // Closes any global progress dialog before the table opens.
            ImUtils.trans(getContext()).hideRXDialog();
            openAssetTable(taskModel);
        } else {
            final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
            rxDialogSureCancel.setTitle(getString(R.string.tishi));
            rxDialogSureCancel.setContent("任务未下载，是否下载？");
            rxDialogSureCancel.getTvSure().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rxDialogSureCancel.cancel();
                    ImUtils.trans(getContext()).showRXDialog(null);
                    // Downloads details for this single task id and stores them the same way
                    // downloadTask does.
                    AssetServer.getInstance().getAssetDetail(taskModel.TaskId).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                        @Override
                        public void onCompleted() {
                            // onCompleted runs after onNext whatever isSuccess returned. It
                            // reloads the list and then opens the table for the task.
                            ImUtils.trans(getContext()).hideRXDialog();
                            showData();
                            openAssetTable(taskModel);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ImUtils.trans(getContext()).hideRXDialog();
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            if (retModel.isSuccess()) {
                                JSONArray response = JsonUtil.toJSONArray(retModel.getMessage());
                                int dataSize = response.length();
                                for (int i = 0; i < dataSize; i++) {
                                    try {
                                        JSONArray array = new JSONArray();
                                        JSONObject dataObj = response.getJSONObject(i);
                                        String taskId = dataObj.getString("taskId");
                                        listDao.updateCheckedCount(dataObj.getString("checkedCount"), taskId);
                                        listDao.updateUnCheckedCount(dataObj.getString("uncheckedCount"), taskId);
                                        JSONArray detailArray = dataObj.optJSONArray("details");
                                        listDao.getDetailDao().insert(detailArray, taskId);
                                        listDao.updateDownloadStatus("1", taskId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            } else {
                                showError(retModel.getMessage());
                            }
                        }
                    });
                }
            });
            rxDialogSureCancel.getTvCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rxDialogSureCancel.cancel();
                }
            });
            rxDialogSureCancel.show();
        }
    }

    /**
     * Shows the title bar again whenever this fragment becomes visible, because a SHOW_LBNAVIGATOR
     * event hides it.
     */
    @Override
    protected void doVisibleChange() {
        super.doVisibleChange();
        mNavigatorTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Events are matched by op name: IVENTORY_TABLE opens a task, and SHOW_LBNAVIGATOR hides the
     * title bar.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if (event.getOp().equals("IVENTORY_TABLE")) {
            showTaskDetail(event);
        } else if (event.getOp().equals("SHOW_LBNAVIGATOR")) {
            mNavigatorTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {

    }

    /**
     * A pull gesture resets paging and lastKey and reloads the whole list.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        lvList.resetPage();
        lastKey = "";
        showData();

    }

    /**
     * Row clicks do nothing here; task details open from the IVENTORY_TABLE event instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Stops the refresh indicator and resets the list widget. It is called after each list update.
     */
    private void resetListView() {
        lvList.onRefreshComplete();
        lvList.reset();
    }
}
