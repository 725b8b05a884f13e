/*
 * Shows a paged list of cloud-library entries in one of four modes chosen by the "operator"
 * argument (library root, my shares, shared to me, recycle bin), and lets the user open folders
 * and files and run row operations on them. Each load runs a LoreServer request on a new thread,
 * parses the JSON reply on the main thread into LrCloud rows inside a ListRetModel, and hands it
 * to showData, which fills an LrAdapter. The field newOperator holds the current view mode: it
 * starts as mOperator and changes when the user enters a folder, and refresh, scroll paging, row
 * clicks and reordering all branch on it together with lrId, mOrder and mPage. Row operations and
 * server replies arrive as EventData events in onEventMainThread; they open confirm dialogs, send
 * operate URLs through ObjectServer or reload the current view.
 */
package com.evvirio.bpm.lore.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.custom.rxtools.RxAnimationUtils;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialogSureCancel;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.lore.adapter.LrAdapter;
import com.evvirio.bpm.lore.model.LrCloud;
import com.evvirio.bpm.lore.server.LoreServer;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.object.server.ObjectServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own listener for pull-to-refresh, row clicks, search-text changes and the
 * list's scroll-to-end callback, so all four routes share the paging fields below.
 */
@EFragment(R.layout.bpm_lr_cloud)
public class LrCloudFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, LBSearch.SearchTextListener, LBListView.OnScrollWaitingListener {
    /**
     * Fixed mode for this instance; the code branches on "loreLiberary", "LOAD_MYSHARE",
     * "LOAD_SHARETOME" and "LOAD_RECYCLE". afterViews calls equals on it, so it must not be null.
     */
    @FragmentArg("operator")
    public String mOperator;

    /**
     * Views are injected by resource name once the layout inflates, so they can be used from
     * afterViews onward, not in field initializers.
     */
    @ViewById(resName = "tv_search")
    public TextView tv_search;
    @ViewById(resName = "tv_order")
    public TextView tv_order;
    @ViewById(resName = "tv_dir")
    public TextView tv_dir;
    @ViewById(resName = "lbsearch")
    public LBSearch etSearch;
    @ViewById(resName = "pull_refresh_list")
    public LBListView lvList;
    @ViewById(resName = "contentLayout")
    public View llContent;
    @ViewById(resName = "titleRecycle")
    public RecyclerView titleRecycle;

    /**
     * Whether the search bar is currently shown; clickSearch flips it on each tap.
     */
    private boolean show;
    /**
     * Sort code taken from the tag of the chosen sort button (1 to 4); the default 1 matches the
     * first button, file name ascending. It is passed to both folder loads.
     */
    private int mOrder = 1;
    /**
     * Labels for the four sort buttons; orderFold fills every slot before building the buttons.
     */
    private final String[] popWindowString = new String[4];
    private OperatorPopWindow mOperatorPopWindow;
    /**
     * Passed to every LoreServer call and appended as the Token parameter of each operate URL.
     */
    private String token = null;
    /**
     * Folder id of the most recent loadFileFirst, loadFileSecond or loadMSNext; refresh, scroll,
     * reorder and rename reuse it. It is set before the request, so it changes even if that load
     * fails.
     */
    private int lrId;
    /**
     * Current view mode. initLibary resets it to mOperator, loadFileFirst sets "loadNext",
     * loadFileSecond sets "loadSecond" and loadMSNext sets "loadMSNext"; the share and recycle
     * loads leave it as it is.
     */
    public String newOperator;
    /**
     * Replaced by a new adapter on each first-page load; a later page is appended to the one
     * already set on the list.
     */
    private LrAdapter mLrAdapter;
    /**
     * Search text from onTextChanged, sent with folder loads; it stays null until the user types.
     */
    private String mKey = null;
    /**
     * Page to request next: set to 1 by refresh and row clicks, raised by one on scroll, and set
     * back to the list's own page after each load ends.
     */
    private int mPage = 1;
    /**
     * Share id remembered by loadMSNext.
     */
    private int mShareId;


    /**
     * Runs once after view injection. orderFold must run here because clickOrder calls show on the
     * pop window it creates without checking it.
     */
    @AfterViews
    public void afterViews() {
        setTextView();
        orderFold();
        // Both modes start equal; only loads that enter a folder move newOperator away from
        // mOperator.
        newOperator = mOperator;
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        etSearch.setOnSearchTextListener(this);
        lvList.setOnItemClickListener(this);

        // The library root and recycle modes start with the content bar hidden; loadFileFirst
        // shows it once a library is opened.
        if (mOperator.equals("LOAD_RECYCLE") || mOperator.equals("loreLiberary")) {
            llContent.setVisibility(View.GONE);
        } else {
            llContent.setVisibility(View.VISIBLE);
        }

        // Share modes hide the search and new-folder buttons but keep the sort button.
        if (mOperator.equals("LOAD_MYSHARE") || mOperator.equals("LOAD_SHARETOME")) {
            tv_search.setVisibility(View.GONE);
            tv_dir.setVisibility(View.GONE);
        }
    }

    /**
     * The first load waits until the fragment is first visible and is chosen by the fixed mode;
     * any other mode value loads nothing here.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        switch (mOperator) {
            case "loreLiberary":
                initLibary();
                break;
            // Both share modes use one loader, which sends mOperator so the server can tell which
            // list to return.
            case "LOAD_MYSHARE":
                loadMS();
                break;
            case "LOAD_SHARETOME":
                loadMS();
                break;
            case "LOAD_RECYCLE":
                loadRecycle();
                break;
        }

    }


    /**
     * Events are acted on only while this fragment is visible, so a hidden instance does not
     * reload or open dialogs for operations started elsewhere.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        if (isFragmentVisible()) {
            // Returning to the library root hides the search and content bars again and reloads
            // the list of libraries; other modes ignore this event.
            if (op.equals("PrimaryCatalog")) {
                if ("loreLiberary".equals(mOperator)) {
                    etSearch.setVisibility(View.GONE);
                    llContent.setVisibility(View.GONE);
                    initLibary();
                }

            } else if (op.equals("LoreOperatorClick")) {
                doOperator(event);

            } else if (op.equals("submitSuccess")) {
                // The cast unboxes the "success" value, so an event without it throws a
                // NullPointerException.
                boolean isSuccess = (boolean) event.get("success");
                if (isSuccess) {
                    onRefresh(lvList);//状态刷新
                } else {
                    showWarning((String) event.get("message"));
                }

            } else if (op.equals("AddDir")) {
                // addDir does not reload the list itself; the list reloads when this event
                // arrives.
                onRefresh(lvList);

            } else if (event.getOp().equals("OperatorResponse")) {
                // Reply to an operate URL sent by fileUpdate, fileDelete, shareAction or a
                // previous "waiting" step; the loading dialog shown for it is hidden first.
                String type = (String) event.get("type");
                hideRXDialog();
                if ("form".equals(type)) {
                    FormObject formObject = (FormObject) event.get("result");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FormActivity.class);
                    intent.putExtra("form", formObject);
                    // onActivityResult reloads the current view for any result, so a submitted or
                    // cancelled form both refresh the list.
                    startActivityForResult(intent, 1001);
                } else if ("waiting".equals(type)) {
                    String message = (String) event.get("message");
                    String target = (String) event.get("target");
                    // A "waiting" reply shows its message and sends its target URL as the next
                    // step, so a chain of steps keeps the dialog up until a form or other reply
                    // arrives.
                    showRXDialog(message);
                    new ObjectServer().execOperator(target);
                } else {
                    showWarning((String) event.get("message"));
                }
            }
        }
    }

    /**
     * The event's "type" is the index of the tapped operation (0, 1 or 2) and must be an Integer,
     * since the cast unboxes it. Routing uses mOperator, not newOperator, so rows inside folders
     * opened from the library still act as library rows. For example, type 0 on a library row of
     * type 2 sends fileUpdate, while on any other library row it opens the rename dialog; the
     * shared-to-me mode has no type 0 or type 1 action.
     */
    private void doOperator(EventData event) {
        int type = (int) event.get("type");
        LrCloud model = (LrCloud) event.get("model");
        if (type == 0) {
            if (mOperator.equals("loreLiberary")) {
                if (model.getType() == 2) {
                    //文件的最新版改版
                    fileUpdate(model.getId());
                } else {
                    catalogRename(event);
                }
            } else if (mOperator.equals("LOAD_RECYCLE")) {
                shareDialod("是否还原？", 0, model);
            } else if (mOperator.equals("LOAD_MYSHARE")) {
                shareDialod("取消分享？", 1, model);
            }
        } else if (type == 1) {
            if (mOperator.equals("loreLiberary")) {
                //文件删除
                fileDelete(model.getId(), 1);
            } else if (mOperator.equals("LOAD_RECYCLE")) {
                //文件删除
                fileDelete(model.getId(), 2);
            }
        } else if (type == 2) {
            //文件的分享
            shareAction(model.getId(), "CheckRight");
        }
    }

    /**
     * Confirm dialog for the recycle and my-share rows: type 0 calls recoverDoc and type 1 calls
     * shareCancel with the row id. Both buttons close the dialog, and the list is not reloaded
     * here.
     */
    private void shareDialod(String title, int type, LrCloud model) {
        final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
        rxDialogSureCancel.setTitle(getString(R.string.tishi));
        rxDialogSureCancel.setContent(title);
        rxDialogSureCancel.getTvSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 0:
                        LoreServer.getInstance().recoverDoc(token, model.getId());
                        break;
                    case 1:
                        LoreServer.getInstance().shareCancel(token, model.getId());
                        break;
                }
                rxDialogSureCancel.cancel();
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

    /**
     * Library root load. The reply's "data" is a plain array, so one page is built by hand:
     * hasMore false, page 1, count equal to the number of entries, and rows carry only id and
     * name. onCompleted after a successful reply and onError both call resetListView, so the
     * refresh spinner stops either way.
     */
    private void initLibary() {
        LoreServer.getInstance().initLibary().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {

            @Override
            public void onCompleted() {
                resetListView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                resetListView();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    ListRetModel<LrCloud> result = new ListRetModel<>();
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.setHasMore(false);
                    pageInfo.setPageNo(1);
                    pageInfo.setPageSize(1);
                    // The rows are added to the list that a new ListRetModel returns from getData,
                    // then set back on it.
                    ArrayList<LrCloud> models = result.getData();
                    JSONArray dataArr = retModel.getResponse().getJSONArray("data");
                    pageInfo.setCount(dataArr.size());
                    for (Object dataObj : dataArr) {
                        JSONObject lrcObj = (JSONObject) JSON.toJSON(dataObj);
                        LrCloud lrCloud = new LrCloud();
                        lrCloud.setId(lrcObj.getInteger("id"));
                        lrCloud.setName(lrcObj.getString("name"));
                        models.add(lrCloud);
                    }
                    result.setData(models);
                    result.setPageInfo(pageInfo);
                    // Going back to the root puts the view mode back to the fixed mode, so row
                    // clicks again open libraries through loadFileFirst.
                    newOperator = mOperator;
                    mLrAdapter = new LrAdapter(getActivity(), newOperator);
                    lvList.setAdapter(mLrAdapter);
                    showData(result);
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }

    /**
     * Opens a library at its top level. The reply carries paging numbers, a single "path" object
     * used as the only breadcrumb and the rows in "datas". onCompleted shows the content bar and
     * posts "CLOUDPrimary" after each successful load.
     */
    private void loadFileFirst(int id, int order, boolean reset) {
        lrId = id;
        LoreServer.getInstance().loadFileFirst(token, id, order, mKey, mPage).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                resetListView();
                llContent.setVisibility(View.VISIBLE);
                EventHelper.post(new EventData("CLOUDPrimary"));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                resetListView();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    ListRetModel<LrCloud> result = new ListRetModel<>();
                    JSONObject data = retModel.getResponse().getJSONObject("data");
                    PageInfo pageInfo = new PageInfo();
                    int pageNo = data.getInteger("pageNo");
                    int pageSize = data.getInteger("pageNum");
                    // hasMore is true while the page number is below "pageNum": with pageNum 3,
                    // pageNo 2 gives true and pageNo 3 gives false.
                    boolean hasMore = (pageSize - pageNo) > 0;
                    pageInfo.setHasMore(hasMore);
                    pageInfo.setCount(data.getInteger("pageCount"));
                    pageInfo.setPageNo(pageNo);
                    pageInfo.setPageSize(pageSize);
                    ArrayList<LrCloud> models = result.getData();
                    ArrayList<Component> titleBundles = new ArrayList<>();

                    // At the top of a library the breadcrumb holds only the library itself, so
                    // clicking it calls loadFileFirst again.
                    JSONObject titleJs = data.getJSONObject("path");
                    Component component = new Component();
                    component.setId(titleJs.getString("id"));
                    component.setGeneralName(titleJs.getString("name"));
                    component.setDiffer(true);
                    titleBundles.add(component);
                    bindTitleRecycle(titleBundles);

                    JSONArray dataArr = data.getJSONArray("datas");
                    for (Object dataObj : dataArr) {
                        JSONObject lrcObj = (JSONObject) JSON.toJSON(dataObj);
                        LrCloud lrCloud = new LrCloud();
                        lrCloud.setId(lrcObj.getInteger("id"));
                        lrCloud.setFid(lrcObj.getInteger("fid"));
                        lrCloud.setGrade(lrcObj.getInteger("grade"));
                        lrCloud.setType(lrcObj.getInteger("type"));
                        lrCloud.setLibary(lrcObj.getInteger("library"));
                        lrCloud.setName(lrcObj.getString("name"));
                        lrCloud.setModifyDate(lrcObj.getString("modifyDate"));
                        lrCloud.setFdnCode(lrcObj.getString("fdnCode"));
                        models.add(lrCloud);
                    }
                    result.setData(models);
                    result.setPageInfo(pageInfo);
                    // The view mode switches to "loadNext", so scrolling and clicks on folder rows
                    // go on through loadFileSecond.
                    newOperator = "loadNext";
                    mLrAdapter = new LrAdapter(getActivity(), newOperator);
                    lvList.setAdapter(mLrAdapter);
                    showData(result);
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }

    /**
     * Opens a folder below a library, or asks for a later page of it when scroll has raised mPage.
     * The breadcrumb is rebuilt from the path array on each successful load.
     */
    private void loadFileSecond(int id, int order, boolean reset) {
        lrId = id;
        LoreServer.getInstance().loadFileSecond(token, id, order, mKey, mPage).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                resetListView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                resetListView();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    ListRetModel<LrCloud> result = new ListRetModel<>();
                    JSONObject data = retModel.getResponse().getJSONObject("data");
                    PageInfo pageInfo = new PageInfo();
                    int pageNo = data.getInteger("pageNo");
                    int pageSize = data.getInteger("pageNum");
                    boolean hasMore = (pageSize - pageNo) > 0;
                    pageInfo.setHasMore(hasMore);
                    pageInfo.setCount(data.getInteger("pageCount"));
                    pageInfo.setPageNo(pageNo);
                    pageInfo.setPageSize(pageSize);
                    ArrayList<LrCloud> models = result.getData();
                    ArrayList<Component> titleBundles = new ArrayList<>();
                    // The first entry of the "path" array (the library) is taken from the "id" and
                    // "name" of the enclosing "path" object; the later entries are the folders.
                    JSONArray titleArray = data.getJSONObject("path").getJSONArray("path");
                    // Position counter; index 0 of the array is replaced by the enclosing library
                    // entry.
                    int i = 0;
                    for (Object titleObj : titleArray) {
                        Component component = new Component();
                        if (i == 0) {
                            component.setId(data.getJSONObject("path").getString("id"));
                            component.setGeneralName(data.getJSONObject("path").getString("name"));
                            component.setDiffer(true);
                            titleBundles.add(component);
                        } else {
                            JSONObject js = (JSONObject) JSON.toJSON(titleObj);
                            component.setId(js.getString("id"));
                            component.setGeneralName(js.getString("name"));
                            component.setDiffer(true);
                            titleBundles.add(component);
                        }
                        i++;
                    }
                    // Breadcrumb position 0 is the library and reopens it through loadFileFirst;
                    // every later position reopens that folder through loadFileSecond.
                    bindTitleRecycle(titleBundles);

                    JSONArray dataArr = data.getJSONArray("datas");
                    for (Object dataObj : dataArr) {
                        JSONObject lrcObj = (JSONObject) JSON.toJSON(dataObj);
                        LrCloud lrCloud = new LrCloud();
                        lrCloud.setId(lrcObj.getInteger("id"));
                        lrCloud.setFid(lrcObj.getInteger("fid"));
                        lrCloud.setGrade(lrcObj.getInteger("grade"));
                        lrCloud.setType(lrcObj.getInteger("type"));
                        lrCloud.setLibary(lrcObj.getInteger("library"));
                        lrCloud.setName(lrcObj.getString("name"));
                        lrCloud.setModifyDate(lrcObj.getString("modifyDate"));
                        lrCloud.setFdnCode(lrcObj.getString("fdnCode"));
                        models.add(lrCloud);
                    }
                    result.setData(models);
                    result.setPageInfo(pageInfo);
                    newOperator = "loadSecond";
                    // A later page (mPage above the list's page) is appended to the adapter
                    // already shown, and the list's page follows mPage.
                    if (mPage != lvList.getPage()) {
                        lvList.pageIncrease();
                    } else {
                        // Example: after a row click mPage and the list page are both 1, so a new
                        // adapter is set; after one scroll mPage is 2 and the list page 1, so the
                        // list page rises to 2 and showData appends.
                        mLrAdapter = new LrAdapter(getActivity(), newOperator);
                        lvList.setAdapter(mLrAdapter);
                    }
                    showData(result);
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }


    /**
     * Loads a page of my shares or shares to me, picked by mOperator and mPage. Rows here describe
     * share records: "id" is the record's own id, "fileId" the shared item, and "sharer" an
     * integer kept for later folder loads.
     */
    private void loadMS() {
        LoreServer.getInstance().loadShare(mOperator, token, mPage).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                resetListView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                resetListView();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    ListRetModel<LrCloud> result = new ListRetModel<>();
                    JSONObject data = retModel.getResponse().getJSONObject("data");
                    PageInfo pageInfo = new PageInfo();
                    int pageNo = data.getInteger("pageNo");
                    int pageSize = data.getInteger("pageNum");
                    boolean hasMore = (pageSize - pageNo) > 0;
                    pageInfo.setHasMore(hasMore);
                    pageInfo.setCount(data.getInteger("pageCount"));
                    pageInfo.setPageNo(pageNo);
                    pageInfo.setPageSize(pageSize);
                    ArrayList<LrCloud> models = result.getData();
                    JSONArray dataArr = data.getJSONArray("datas");
                    for (Object dataObj : dataArr) {
                        JSONObject lrcObj = (JSONObject) JSON.toJSON(dataObj);
                        LrCloud lrCloud = new LrCloud();
                        lrCloud.setFileId(lrcObj.getInteger("fileId"));
                        lrCloud.setFileName(lrcObj.getString("fileName"));
                        lrCloud.setId(lrcObj.getInteger("id"));
                        lrCloud.setParticipator(lrcObj.getString("participator"));
                        lrCloud.setPermission(lrcObj.getString("permission"));
                        lrCloud.setShareTime(lrcObj.getString("shareTime"));
                        lrCloud.setSharer(lrcObj.getInteger("sharer"));
                        lrCloud.setType(lrcObj.getInteger("type"));
                        lrCloud.setUserName(lrcObj.getString("userName"));
                        models.add(lrCloud);
                    }
                    result.setData(models);
                    result.setPageInfo(pageInfo);
                    // Share tabs keep the tab mode as adapter mode, so row layout and later
                    // routing match the tab. A later page is appended to the adapter already shown.
                    if (mPage != lvList.getPage()) {
                        lvList.pageIncrease();
                    }
                    // Example: after refresh mPage and list page are 1, so a new adapter replaces
                    // the old; after a scroll mPage 2 raises the list to page 2 first, neither
                    // test holds and the page is appended.
                    if (mPage == 1 || lvList.getPage() == 1) {
                        mLrAdapter = new LrAdapter(getActivity(), mOperator);
                        lvList.setAdapter(mLrAdapter);
                    }
                    showData(result);
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }


    /**
     * Opens a folder inside a share: id is the folder and shareId the share it belongs to, both
     * stored before the request. The rows have the same fields as folder rows, the adapter is
     * always replaced and the mode becomes "loadMSNext".
     */
    private void loadMSNext(int id, int shareId, int pageNo) {
        lrId = id;
        mShareId = shareId;
        LoreServer.getInstance().loadShareNext(token, id, shareId, pageNo).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                resetListView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                resetListView();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    ListRetModel<LrCloud> result = new ListRetModel<>();
                    JSONObject data = retModel.getResponse().getJSONObject("data");
                    PageInfo pageInfo = new PageInfo();
                    int pageNo = data.getInteger("pageNo");
                    int pageSize = data.getInteger("pageNum");
                    boolean hasMore = (pageSize - pageNo) > 0;
                    pageInfo.setHasMore(hasMore);
                    pageInfo.setCount(data.getInteger("pageCount"));
                    pageInfo.setPageNo(pageNo);
                    pageInfo.setPageSize(pageSize);
                    ArrayList<LrCloud> models = result.getData();
                    JSONArray dataArr = data.getJSONArray("datas");
                    for (Object dataObj : dataArr) {
                        JSONObject lrcObj = (JSONObject) JSON.toJSON(dataObj);
                        LrCloud lrCloud = new LrCloud();
                        lrCloud.setId(lrcObj.getInteger("id"));
                        lrCloud.setFid(lrcObj.getInteger("fid"));
                        lrCloud.setGrade(lrcObj.getInteger("grade"));
                        lrCloud.setType(lrcObj.getInteger("type"));
                        lrCloud.setLibary(lrcObj.getInteger("library"));
                        lrCloud.setName(lrcObj.getString("name"));
                        lrCloud.setModifyDate(lrcObj.getString("modifyDate"));
                        lrCloud.setFdnCode(lrcObj.getString("fdnCode"));
                        models.add(lrCloud);
                    }
                    result.setData(models);
                    result.setPageInfo(pageInfo);
                    newOperator = "loadMSNext";
                    mLrAdapter = new LrAdapter(getActivity(), newOperator);
                    lvList.setAdapter(mLrAdapter);
                    showData(result);
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }


    /**
     * Loads the recycle bin in one request with no page or key; the reply's "time" field is stored
     * as the row's modify date.
     */
    private void loadRecycle() {
        LoreServer.getInstance().loadRecycle(mOperator, token).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                resetListView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                resetListView();
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    ListRetModel<LrCloud> result = new ListRetModel<>();
                    JSONObject data = retModel.getResponse().getJSONObject("data");
                    PageInfo pageInfo = new PageInfo();
                    int pageNo = data.getInteger("pageNo");
                    int pageSize = data.getInteger("pageNum");
                    boolean hasMore = (pageSize - pageNo) > 0;
                    pageInfo.setHasMore(hasMore);
                    pageInfo.setCount(data.getInteger("pageCount"));
                    pageInfo.setPageNo(pageNo);
                    pageInfo.setPageSize(pageSize);
                    ArrayList<LrCloud> models = result.getData();
                    JSONArray dataArr = data.getJSONArray("datas");
                    for (Object dataObj : dataArr) {
                        JSONObject lrcObj = (JSONObject) JSON.toJSON(dataObj);
                        LrCloud lrCloud = new LrCloud();
                        lrCloud.setId(lrcObj.getInteger("id"));
                        lrCloud.setName(lrcObj.getString("name"));
                        lrCloud.setModifyDate(lrcObj.getString("time"));
                        lrCloud.setType(lrcObj.getInteger("type"));
                        models.add(lrCloud);
                    }
                    result.setData(models);
                    result.setPageInfo(pageInfo);
                    // The recycle mode keeps its fixed mode as adapter mode, so its rows route
                    // through the recycle branches.
                    mLrAdapter = new LrAdapter(getActivity(), mOperator);
                    lvList.setAdapter(mLrAdapter);
                    showData(result);
                } else {
                    showError(retModel.getMessage());
                }
            }
        });
    }

    /**
     * Turns off further paging when a page comes back empty, whatever the server's hasMore says.
     * The second argument is whether the list is on page 1, which the loads pair with a new
     * adapter, so a first page replaces rows and a later page follows the existing ones.
     */
    private void showData(ListRetModel<LrCloud> result) {
        PageInfo pageInfo = result.getPageInfo();
        ArrayList<LrCloud> data = result.getData();
        lvList.setHasMore(data.size() == 0 ? false : pageInfo.isHasMore());
        mLrAdapter.notifyDataSetChanged(data, lvList.getPage() == 1);
    }

    /**
     * Gives the search, sort and new-folder buttons the same asset font, size 18 and default
     * color, with text made by CLJUtils.decodeUnicode from a fixed code each.
     */
    private void setTextView() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/apexinfofont.ttf");
        tv_search.setTypeface(font);
        tv_search.setTextSize(18);
        tv_search.setTextColor(getContext().getResources().getColor(R.color.bpm_default_color));
        tv_search.setText(CLJUtils.decodeUnicode("e614"));

        tv_order.setTypeface(font);
        tv_order.setTextSize(18);
        tv_order.setTextColor(getContext().getResources().getColor(R.color.bpm_default_color));
        tv_order.setText(CLJUtils.decodeUnicode("e64d"));

        tv_dir.setTypeface(font);
        tv_dir.setTextSize(18);
        tv_dir.setTextColor(getContext().getResources().getColor(R.color.bpm_default_color));
        tv_dir.setText(CLJUtils.decodeUnicode("e64b"));
    }

    @Click(resName = "tv_search")
    public void clickSearch() {
        if (!show) {
            etSearch.setVisibility(View.VISIBLE);
        } else {
            etSearch.setVisibility(View.GONE);
        }
        // Flips the flag after applying it, so the next tap does the opposite.
        show = show ? false : true;
    }

    @Click(resName = "tv_order")
    public void clickOrder() {
        // Shows the sort buttons built by orderFold in afterViews.
        mOperatorPopWindow.show();
    }

    @Click(resName = "tv_dir")
    public void clickAddir() {
        addDir();
    }

    /**
     * Asks for a folder name and passes it, possibly empty, to addDir; the cancel button only
     * closes the dialog.
     */
    private void addDir() {
        final EditText inputServer = new EditText(getContext());
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.createdirectory)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(inputServer).setNegativeButton(
                R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String dir = inputServer.getText().toString();
                LoreServer.getInstance().addDir(token, dir, false);
            }
        });
        builder.show();
    }

    /**
     * Builds the four sort buttons in the order name ascending, name descending, date ascending,
     * date descending, each tagged with its index plus one. The pop window's children are removed
     * first, so a repeat call does not duplicate the buttons.
     */
    private void orderFold() {
        popWindowString[0] = getString(R.string.file_name_asc);
        popWindowString[1] = getString(R.string.file_name_desc);
        popWindowString[2] = getString(R.string.modify_date_asc);
        popWindowString[3] = getString(R.string.modify_date_desc);
        if (mOperatorPopWindow == null) {
            mOperatorPopWindow = new OperatorPopWindow(getActivity());
        }
        mOperatorPopWindow.removeChildren();
        for (int i = 0; i < popWindowString.length; i++) {
            Button item = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
            item.setText(popWindowString[i]);
            item.setTag(i + 1);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatorPopWindow.dismiss();
                    // The tag is read from the captured button, so the third button gives mOrder
                    // 3.
                    mOrder = (int) item.getTag();
                    // Reordering reloads the current folder: "loadNext" through loadFileFirst and
                    // "loadSecond" through loadFileSecond with lrId. The share views, whose calls
                    // take no order, reload their own list as a refresh does.
                    if (newOperator.equals("loadNext")) {
                        loadFileFirst(lrId, mOrder, true);
                    } else if (newOperator.equals("loadSecond")) {
                        loadFileSecond(lrId, mOrder, true);
                    } else {
                        onRefresh(lvList);
                    }
                }
            });
            mOperatorPopWindow.bindButton(item);
        }
    }

    /**
     * Rebuilds the breadcrumb bar on each folder load with a new adapter and horizontal layout.
     */
    private void bindTitleRecycle(ArrayList<Component> titleList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final ComponentAdapter componentAdapter = new ComponentAdapter(getContext(), titleList, R.layout.bpm_contactstitle_item);
        titleRecycle.setNestedScrollingEnabled(false);
        titleRecycle.setLayoutManager(linearLayoutManager);
        titleRecycle.setAdapter(componentAdapter);
        StringBuilder stringBuilder = new StringBuilder();
        for (Component parcelable : titleList) {
            stringBuilder.append(parcelable.getGeneralName());
        }
        String title = stringBuilder.toString();
        // The bar scrolls to its last crumb when the joined names pass 16 characters: "Projects"
        // plus "Drawings" is exactly 16 and stays put, while one more character scrolls so the
        // current folder is in view.
        if (title.length() > 16) {
            LinearLayoutManager manager = (LinearLayoutManager) titleRecycle.getLayoutManager();
            RxAnimationUtils.MoveToPosition(manager, titleList.size() - 1);
        }
        componentAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Crumb ids are strings parsed back to int, so a non-numeric id throws
                // NumberFormatException.
                String id = ((Component) componentAdapter.getGeneralParcelables().get(position)).getId();
                if (position == 0) {
                    loadFileFirst(Integer.parseInt(id), mOrder, true);
                } else {
                    loadFileSecond(Integer.parseInt(id), mOrder, true);
                }
            }
        });
    }

    private void resetListView() {
        // Stops the refresh spinner and resets the list's waiting state after every load,
        // successful or not.
        lvList.onRefreshComplete();
        lvList.reset();
        // After a failed load mPage is still above the list's page; that page is asked for again.
        mPage = lvList.getPage();
    }

    /**
     * The row model is read from the clicked view's tag; a view with no tag is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LrCloud model = (LrCloud) view.getTag();
        if (model != null) {
            doItemClick(model);
        }
    }


    /**
     * Stores the new search key; the list reloads only when it is already refreshing, otherwise
     * the key is used by the next folder load.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mKey = s.toString();
        if (lvList.isRefreshing()) {
            onRefresh(lvList);
        } else {
            lvList.setRefreshing(false);
        }
    }


    /**
     * Both page counters go back to 1 before the reload, so the result replaces the rows instead
     * of being appended.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        lvList.resetPage();
        mPage = 1;
        doRefresh();
    }

    /**
     * Called when the list reaches its end; it shows the waiting row and asks for the page after
     * mPage.
     */
    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        lvList.showWaiting();
        // mPage is the page asked for. The list's page follows it once that page loads.
        mPage += 1;
        doSroll();
    }

    /**
     * Folder modes both continue through loadFileSecond with the current folder id, so a second
     * page of a library's top level also switches the mode to "loadSecond". The share tabs page
     * through loadMS; other modes load nothing on scroll.
     */
    private void doSroll() {
        switch (newOperator) {
            case "loadNext":
            case "loadSecond":
                loadFileSecond(lrId, mOrder, true);
                break;
            case "LOAD_MYSHARE":
                loadMS();
                break;
            case "LOAD_SHARETOME":
                loadMS();
                break;
        }
    }


    /**
     * A clicked row starts a new list, so paging resets to 1 first. Rows of type 2 open the file
     * detail; other rows open a folder.
     */
    private void doItemClick(LrCloud model) {
        lvList.resetPage();
        mPage = 1;
        switch (newOperator) {
            case "loreLiberary":
                loadFileFirst(model.getId(), mOrder, true);
                break;
            case "loadNext":
            case "loadSecond":
                if (model.getType() == 2) {
                    openFileDetail(model.getId());
                } else {
                    loadFileSecond(model.getId(), mOrder, true);
                }
                break;
            // In the share tabs the file or folder is fileId and the share record's id is passed
            // as shareId.
            case "LOAD_MYSHARE":
                if (model.getType() == 2) {
                    openFileDetail(model.getFileId());
                } else {
                    loadMSNext(model.getFileId(), model.getId(), mPage);
                }
                break;
            case "LOAD_SHARETOME":
                if (model.getType() == 2) {
                    openFileDetail(model.getFileId());
                } else {
                    loadMSNext(model.getFileId(), model.getId(), mPage);
                }
                break;
            case "loadMSNext":
                if (model.getType() == 2) {
                    openFileDetail(model.getFileId());
                } else {
                    // Inside a shared folder the row id is the folder and its sharer value is
                    // passed as the shareId argument.
                    loadMSNext(model.getId(), model.getSharer(), mPage);
                }
                break;
            case "LOAD_RECYCLE":
                loadRecycle();
                break;
        }
    }

    /**
     * Reloads whatever the current mode shows, using the stored folder id and sort order; the page
     * number is whatever the caller set.
     */
    private void doRefresh() {
        switch (newOperator) {
            case "loreLiberary":
                initLibary();
                break;
            case "loadNext":
                loadFileFirst(lrId, mOrder, true);
                break;
            case "loadSecond":
                loadFileSecond(lrId, mOrder, true);
                break;
            case "LOAD_MYSHARE":
                loadMS();
                break;
            case "LOAD_SHARETOME":
                loadMS();
                break;
            case "LOAD_RECYCLE":
                loadRecycle();
                break;
        }
    }


    /**
     * Asks for a new name and sends it with the row id. On success the current folder reloads
     * through loadFileFirst in the "loadNext" mode and through loadFileSecond in any other mode,
     * then a success message shows. getBoolean returns a Boolean that is unboxed, so a reply
     * without "success" throws.
     */
    private void catalogRename(final EventData event) {
        final EditText inputServer = new EditText(getContext());
        final LrCloud model = (LrCloud) event.get("model");
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.rename)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(inputServer).setNegativeButton(
                R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String dir = inputServer.getText().toString();
                LoreServer.getInstance().fileRename(model.getId(), token, dir, false).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        boolean success = retModel.getResponse().getBoolean("success");
                        if (success) {
                            if (newOperator.equals("loadNext"))
                                loadFileFirst(lrId, mOrder, true);
                            else {
                                loadFileSecond(lrId, mOrder, true);
                            }
                            showMessage(getString(R.string.submit_successfully));
                        } else {
                            showError(retModel.getMessage());
                        }
                    }
                });
            }
        });
        builder.show();
    }


    /**
     * Sends the update operation for a file row as an operate URL with token and ID, behind a
     * loading dialog; onEventMainThread hides that dialog when the "OperatorResponse" event
     * arrives.
     */
    private void fileUpdate(int id) {
        String actionUrlurl = "/OperateProcessor?operate=OnlineDisk.Update&Table=BPM_OnlineDisk";
        actionUrlurl += "&Token=" + token;
        actionUrlurl += "&ID=" + id;
        ArrayList<Operator> operators = new ArrayList<>();
        Operator operator = new Operator();
        operator.setSubmit(true);
        operator.setName("OnlineDisk.Update");
        operator.setUrl(actionUrlurl);
        operator.setText(getString(R.string.modify));
        operators.add(operator);
        showRXDialog(getString(R.string.loading));
        new ObjectServer().execOperator(actionUrlurl);
    }


    /**
     * Same flow as fileUpdate for the delete operation, with Way taken from doOperator.
     */
    private void fileDelete(int id, int way) {
        String actionUrlurl = "/OperateProcessor?operate=OnlineDisk.Delete&Table=BPM_OnlineDisk";
        actionUrlurl += "&Token=" + token;
        actionUrlurl += "&ID=" + id;
        actionUrlurl += "&Way=" + way;
        ArrayList<Operator> operators = new ArrayList<>();
        Operator operator = new Operator();
        operator.setSubmit(true);
        operator.setName("OnlineDisk.Delete");
        operator.setUrl(actionUrlurl);
        operator.setText(getString(R.string.delete));
        operators.add(operator);
        showRXDialog(getString(R.string.loading));
        new ObjectServer().execOperator(actionUrlurl);
    }


    /**
     * Same flow for the share operation; the id goes in the IDS parameter and the action text is
     * set on the Operator object.
     */
    private void shareAction(int id, String action) {
        String actionUrlurl = "/OperateProcessor?operate=OnlineDisk.Share&Table=BPM_OnlineDisk";
        actionUrlurl += "&Token=" + token;
        actionUrlurl += "&IDS=" + id;
        ArrayList<Operator> operators = new ArrayList<>();
        Operator operator = new Operator();
        operator.setSubmit(true);
        operator.setName("OnlineDisk.Share");
        operator.setUrl(actionUrlurl);
        operator.setText(action);
        operators.add(operator);
        showRXDialog(getString(R.string.loading));
        new ObjectServer().execOperator(actionUrlurl);
    }


    /**
     * Loads a file's details and pushes a detail fragment over the list. The view URL is built
     * from the id in the reply, not the id passed in.
     */
    private void openFileDetail(int id) {
        LoreServer.getInstance().loadFileData(token, id).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(RetModel retModel) {
                BpmNews model = new BpmNews();
                JSONObject data = retModel.getResponse().getJSONObject("data");
                String id = data.getString("id");
                model.setTitle(data.getString("title"));
                model.setId(id);
                model.setComm(data.getInteger("commentNum"));
                model.setFileNum(data.getInteger("fileNum"));
                String url = "/OperateProcessor?operate=OnlineDisk.View&Table=BPM_OnlineDisk&Type=Content&Token=" + token + "&ID=" + id;
                BaseFragment fragment = LibraryDetailFragment_.builder().arg("view", false).arg("backpress", true).arg("model", model).arg("url", url).arg("token", token).build();
                if (fragment != null) {
                    // The detail fragment is added into the host's flBody container and put on the
                    // back stack, so Back removes it and shows the list again.
                    getFragmentManager().beginTransaction().add(R.id.flBody, fragment).addToBackStack(null).commit();
                }
            }
        });
    }

    /**
     * Reloads the current view whatever the request or result code, covering the form opened with
     * request 1001.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        doRefresh();
    }

}
