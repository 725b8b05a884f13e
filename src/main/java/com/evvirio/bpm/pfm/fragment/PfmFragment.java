package com.evvirio.bpm.pfm.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.pfm.adapter.PfmAdapter;
import com.evvirio.bpm.pfm.model.PfmInfo;
import com.evvirio.bpm.pfm.model.PfmModel;
import com.evvirio.bpm.pfm.server.PfmServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(resName = "activity_personchoice")
public class PfmFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, LBSearch.SearchTextListener, LBNavigatorTitle.TitleClick {
    @ViewById(resName = "lbsearch")
    public LBSearch etSearch;
    @ViewById(resName = "pull_refresh_list")
    public LBListView lvList;
    private TitlePopWindow mTitlePopWindow;
    private PfmAdapter mTrackAdapter;
    private String mType;
    @FragmentArg("title")
    public String title;
    /**
     * Current search text; lastKey gets the previous value whenever mKey changes and is cleared on
     * refresh.
     */
    private String mKey = "";
    private String lastKey = "";
    /**
     * 1-based page being asked for; while a scroll load is in flight it is one above
     * lvList.getPage().
     */
    private int mPage = 1;

    @AfterViews
    public void afterViews() {
        this.mNavigatorTitle.setTitle(this.title, R.drawable.commentorlikebeginimg, this);
        this.mTitlePopWindow = new TitlePopWindow(getActivity());
        initTitlePopButton();
        this.mTrackAdapter = new PfmAdapter(getActivity());
        this.lvList.setAdapter(this.mTrackAdapter);
        this.lvList.setOnRefreshListener(this);
        // Scrolling to the end asks for the next page of the current type and search key.
        this.lvList.setOnScrollWaitingListener(new LBListView.OnScrollWaitingListener() {
            @Override
            public void onScrollWaiting(AbsListView view, int direct) {
                PfmFragment.this.lvList.showWaiting();
                // mPage is the page asked for. The list's page follows it once that page loads.
                PfmFragment.this.mPage++;
                PfmFragment.this.initPerformance(PfmFragment.this.mType, PfmFragment.this.mKey);
            }
        });
        this.etSearch.setOnSearchTextListener(this);
        this.lvList.setOnItemClickListener(this);
        resetList("todo");
    }

    private void initTitlePopButton() {
        // The label of each button is the same title that resetList sets for its type.
        this.mTitlePopWindow.addButton("待办的考核", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PfmFragment.this.resetList("todo");
            }
        });
        this.mTitlePopWindow.addButton("参与的考核", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PfmFragment.this.resetList("participate");
            }
        });
        this.mTitlePopWindow.addButton("我的考核", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PfmFragment.this.resetList("my");
            }
        });
        this.mTitlePopWindow.addButton("可查看的考核", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PfmFragment.this.resetList("view");
            }
        });
    }

    private void resetList(String type) {
        this.mType = type;
        // Both counters go back to 1, so the first response is not counted as a page increase and
        // the adapter sees page 1.
        this.mPage = 1;
        this.lvList.resetPage();
        this.lastKey = this.mKey;
        this.mKey = "";
        // The listener is detached while the box is cleared, so clearing the text does not reach
        // onTextChanged and start a second load.
        this.etSearch.setOnSearchTextListener(null);
        this.etSearch.setText(this.mKey);
        this.etSearch.setOnSearchTextListener(this);
        // Any other type string leaves the title as it was.
        if (type.equals("todo")) {
            this.mNavigatorTitle.setTitle("待办的考核");
        } else if (type.equals("participate")) {
            this.mNavigatorTitle.setTitle("参与的考核");
        } else if (type.equals("my")) {
            this.mNavigatorTitle.setTitle("我的考核");
        } else if (type.equals("view")) {
            this.mNavigatorTitle.setTitle("可查看的考核");
        }
        this.lvList.setRefreshing(false);
        // The filter passed is null, not mKey, which is now empty.
        initPerformance(type, null);
    }

    private void showData(ListRetModel<PfmModel> lvData) {
        PageInfo pageInfo = lvData.getPageInfo();
        ArrayList<PfmModel> data = lvData.getData();
        // An empty page stops further scroll loads even if the server reports hasMore.
        this.lvList.setHasMore(data.size() != 0 && pageInfo.isHasMore());
        // The second argument is true only while the list's page is 1, that is, for the first page
        // of a new load or refresh.
        this.mTrackAdapter.notifyDataSetChanged(data, this.lvList.getPage() == 1);
    }

    private void initPerformance(String type, String fliterTypeString) {
        // The request runs on a new thread, and the callbacks run on the main thread because they
        // touch views.
        PfmServer.getInstance().initPerformance(type, this.mPage, fliterTypeString).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                PfmFragment.this.resetListView();
                // Scroll loads are enabled again only after success; onError resets the view but
                // does not call setReadyMore.
                PfmFragment.this.lvList.setReadyMore(true);
            }

            @Override
            public void onError(Throwable e) {
                PfmFragment.this.resetListView();
                super.onError(e);
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel.isSuccess()) {
                    ListRetModel<PfmModel> models = new ListRetModel<>();
                    PageInfo pageInfo = new PageInfo();
                    // pageInfo must contain all four keys, because the boxed values from
                    // getBoolean and getInteger are unboxed directly.
                    JSONObject pageObj = retModel.getResponse().getJSONObject("pageInfo");
                    pageInfo.setHasMore(pageObj.getBoolean("hasMore").booleanValue());
                    pageInfo.setCount(pageObj.getInteger("count").intValue());
                    pageInfo.setPageNo(pageObj.getInteger("pageNo").intValue());
                    pageInfo.setPageSize(pageObj.getInteger("pageSize").intValue());
                    models.setPageInfo(pageInfo);
                    ArrayList<PfmModel> tasks = models.getData();
                    JSONArray taskArr = retModel.getResponse().getJSONArray("data");
                    Iterator it = taskArr.iterator();
                    while (it.hasNext()) {
                        // Each element is turned into a JSONObject, and fields are read by their
                        // capitalised server keys; a missing key gives a null field.
                        JSONObject taskJson = (JSONObject) JSON.toJSON(it.next());
                        PfmModel task = new PfmModel();
                        task.setSubject(taskJson.getString("Subject"));
                        task.setTaskDate(taskJson.getString("TaskDate"));
                        task.setAssessObject(taskJson.getString("AssessObject"));
                        task.setBeginDate(taskJson.getString("BeginDate"));
                        task.setEndDate(taskJson.getString("EndDate"));
                        task.setPerfID(taskJson.getString("PerfID"));
                        task.setStepID(taskJson.getString("StepID"));
                        task.setStepName(taskJson.getString("StepName"));
                        task.setPhoto(taskJson.getString("Photo"));
                        task.setID(taskJson.getString("ID"));
                        task.setStatus(taskJson.getString("Status"));
                        tasks.add(task);
                    }
                    models.setData(tasks);
                    // Example: the list is on page 1 and a scroll sets mPage to 2; when the
                    // response arrives, 2 != 1, so the list moves to page 2 and showData appends
                    // instead of treating it as page 1. After a refresh both values are 1, so
                    // there is no increase.
                    if (PfmFragment.this.mPage != PfmFragment.this.lvList.getPage()) {
                        PfmFragment.this.lvList.pageIncrease();
                    }
                    PfmFragment.this.showData(models);
                    return;
                }
                // An unsuccessful result shows only the server message and leaves the list as it
                // was.
                PfmFragment.this.showError(retModel.getMessage());
            }
        });
    }

    private void resetListView() {
        // Runs after success too; by then pageIncrease has already matched the list's page to
        // mPage, so mPage is unchanged.
        this.lvList.onRefreshComplete();
        this.lvList.reset();
        // After a failed load mPage is still above the list's page; that page is asked for again.
        this.mPage = this.lvList.getPage();
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Only "queryList" events open a detail; all other events go only to the base class.
        if (event.getOp().equals("queryList")) {
            doLoadPfm(event);
        }
    }

    private ArrayList<PfmInfo> getPfmInfo(String data) {
        try {
            // Callers always get a non-null list: null or blank text and parse failures both
            // return an empty one, and a failure also shows the error.
            if (!StringUtils.isNotBlank(data)) {
                return new ArrayList<>(0);
            }
            return JSON.parseObject(data, new TypeReference<ArrayList<PfmInfo>>() {
            });
        } catch (Exception e) {
            showError(e.toString());
            return new ArrayList<>(0);
        }
    }

    private void doLoadPfm(EventData event) {
        RetModel retModel = (RetModel) event.get("result");
        if (retModel.isSuccess()) {
            // The result message is JSON text whose "data" field holds, in turn, the JSON array of
            // PfmInfo entries.
            String s = JSON.parseObject(retModel.getMessage()).getString("data");
            ArrayList<PfmInfo> pfmInfos = getPfmInfo(s);
            if (pfmInfos.isEmpty()) {
                return;
            }
            // The title comes from the first entry's describe, and isalone is passed as true.
            PfmDetailFragment fg = PfmDetailFragment_.builder().parcelableArrayListArg("objects", pfmInfos).arg("title", pfmInfos.get(0).getDescribe()).arg("isalone", true).build();
            if (fg != null && pfmInfos.size() > 0) {
                // The back stack entry lets the detail pop back to this list;
                // commitAllowingStateLoss lets the event commit even after the state has been
                // saved.
                getChildFragmentManager().beginTransaction().replace(R.id.flBody, fg).addToBackStack(null).commitAllowingStateLoss();
            }
        } else {
            showError(retModel.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row item is read from the clicked view's tag, not from the position; a view without
        // a tag is ignored.
        PfmModel item = (PfmModel) view.getTag();
        if (item != null) {
            // Nothing is returned to this method; it only starts the load for the row's PerfID and
            // StepID.
            PfmServer.getInstance().loadPfm(item.getPerfID(), item.getStepID());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.lastKey = this.mKey;
        this.mKey = s.toString();
        // If a refresh is showing, page 1 is reloaded at once with the new key; otherwise only
        // setRefreshing(false) is called and no request is made here.
        if (this.lvList.isRefreshing()) {
            onRefresh(this.lvList);
        } else {
            this.lvList.setRefreshing(false);
        }
    }

    @Override
    public void onTitleClick(View v) {
        this.mTitlePopWindow.show(this.mNavigatorTitle);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page counters are reset as in resetList, but the current search key is kept.
        this.mPage = 1;
        this.lvList.resetPage();
        this.lastKey = "";
        initPerformance(this.mType, this.mKey);
    }
}
