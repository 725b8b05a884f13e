/*
 * Loads and shows one tab's paged news list for the column id and token passed through
 * getInstance. requestNews drives all loading. Refresh, comment and like events, and visibility
 * changes reload from the reset page, while scroll-waiting asks for the next page. onNext advances
 * the list's page counter when a further page was asked for, builds BpmNews items according to
 * each record's "model" code, and gives them to the adapter. Clicking an item looks up its type
 * and posts "getnewsdetail" for the parent to open. A render flag on AppSession's current Im is
 * shared: it blocks pull-to-refresh, forces a reload on visibility change, and is cleared by the
 * "NewsChange" event posted after each list update.
 */
package com.evvirio.bpm.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.adapter.NewsChildAdapter;
import com.evvirio.bpm.news.server.NewsServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 新闻通知
 */
public class NewsChildFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        LBListView.OnScrollWaitingListener, AdapterView.OnItemClickListener {
    private LBListView lvList;
    private String columnId;
    private NewsChildAdapter mWorkFlowAdapter;
    private String mToken = "";
    /**
     * Rows asked for per request. On page 1 it is also the threshold below which no further page
     * is expected.
     */
    private int pageSize = 10;
    private NewsServer newsServer;

    /**
     * The id and token go into the fragment arguments, which the framework keeps when it recreates
     * the fragment; onCreate reads them back.
     */
    public static NewsChildFragment getInstance(String id, String token) {
        NewsChildFragment childFragment = new NewsChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("notiid", id);
        bundle.putString("token", token);
        childFragment.setArguments(bundle);
        return childFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsServer = new NewsServer();
        Bundle bundle = this.getArguments();
        columnId = bundle.getString("notiid");
        mToken = bundle.getString("token");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bpm_news_child, container, false);
        initView(v);
        return v;
    }

    void initView(View v) {
        lvList = (LBListView) v.findViewById(R.id.pull_refresh_list);
        mWorkFlowAdapter = new NewsChildAdapter(getActivity());
        lvList.setAdapter(mWorkFlowAdapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnItemClickListener(this);
    }

    /**
     * The list's page and refresh state are set when the tab first becomes visible, not when the
     * view is created.
     */
    @Override
    protected void onFragmentFirstVisible() {
        resetList();
    }

    private void resetList() {
        lvList.resetPage();
        lvList.setRefreshing(false);
    }

    private void resetListView() {
        lvList.onRefreshComplete();
        lvList.reset();
    }

    private void getNewsOK(ArrayList<BpmNews> newses, PageInfo pageInfo, String mToken) {
        showNews(newses, pageInfo, mToken);
        lvList.setReadyMore(true);
    }

    private void showNews(ArrayList<BpmNews> data, PageInfo pageInfo, String mToken) {
        // Two rules decide whether more pages can be loaded. Any page that comes back empty stops
        // paging. On page 1 a short page also stops paging, even when the server reports more. For
        // example, page 1 with 7 of 10 rows sets hasMore to false.
        lvList.setHasMore(data.size() != 0 && pageInfo.isHasMore());
        if (lvList.getPage() == 1 && data.size() < pageSize) {
            lvList.setHasMore(false);
        }
        // The second argument tells the adapter whether this is the first page.
        mWorkFlowAdapter.notifyDataSetChanged(data, lvList.getPage() == 1);
        // This same class handles "NewsChange" by clearing the render flag, so the flag is reset
        // after each delivered page.
        EventHelper.post(new EventData("NewsChange"));
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        // The request fetches the next page. The page number is increased once the request succeeds.
        lvList.showWaiting();
        requestNews(columnId, lvList.getPage() + 1, pageSize, mToken);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // While the render flag is set, pull-to-refresh is skipped; doVisibleChange reloads in
        // that state.
        if (!AppSession.getInstance().getCurrentIm().isRender()) {
            lvList.resetPage();
            requestNews(columnId, lvList.getPage(), pageSize, mToken);
        }
    }

    private PageInfo getPageInfo(JSONObject object) {
        JSONObject page = object.getJSONObject("paging");
        PageInfo pageInfo = new PageInfo();
        int pageTotal = page.getInteger("pageTotal");
        // Compared against the list's page after onNext has advanced it, so it tracks the page
        // just fetched. For example, with pageTotal 3, fetching page 3 gives hasMore false.
        boolean hasMore = (pageTotal != lvList.getPage());
        pageInfo.setCount(page.getInteger("total"));
        pageInfo.setPageNo(page.getInteger("pageNo"));
        pageInfo.setPageSize(page.getInteger("pageSize"));
        pageInfo.setHasMore(hasMore);
        return pageInfo;

    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // After a comment or a like succeeds, the list reloads from the reset page so the counts
        // it shows are current.
        if (event.getOp().equals("comment_success")) {
            lvList.resetPage();
            requestNews(columnId, lvList.getPage(), pageSize, mToken);
        } else if (event.getOp().equals("LIKECOMMENTOK")) {
            lvList.resetPage();
            requestNews(columnId, lvList.getPage(), pageSize, mToken);
        } else if (event.getOp().equals("NewsChange")) {
            AppSession.getInstance().getCurrentIm().setRender(false);
        }
    }

    private void requestNews(String id, final int page, int size, String token) {
        // The page sent is the page parameter. The list's page follows it once the request succeeds.
        newsServer.bpmNewsList(id, page, size, token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The refresh indicator is ended on failure too, so the list does not stay
                        // in its loading state.
                        resetListView();
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        // Paging onward asks for getPage()+1, so the counter moves up by one. A
                        // reload asks for the reset page itself and leaves it alone. For example,
                        // on page 2 a scroll asks for 3, and success makes the list's page 3.
                        if (page != lvList.getPage()) {
                            lvList.pageIncrease();
                        }
                        JSONObject jsonObject = retModel.getResponse();
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray array = data.getJSONArray("records");
                        PageInfo pageInfo = getPageInfo(data);
                        // The token from the response top level, or "" if absent, is stamped onto
                        // items of models 1, 2 and 6. mToken is not updated from it.
                        String token = StringUtils.defaultIfEmpty(jsonObject.getString("token"), "");
                        ArrayList<BpmNews> newsArrayList = new ArrayList<>();
                        for (Object object : array) {
                            JSONObject js = (JSONObject) JSON.toJSON(object);
                            BpmNews bpmNews = new BpmNews();
                            // Models 1, 2 and 6 carry the full set of article fields. Model 3
                            // stores name, intro and special in the title, atta and comment
                            // fields. Any other model keeps only id and, if present, title and
                            // imageRecords.
                            int model = js.getInteger("model");
                            bpmNews.setId(js.getString("id"));
                            bpmNews.setModel(model);
                            if (js.containsKey("title")) bpmNews.setTitle(js.getString("title"));
                            if (js.containsKey("imageRecords"))
                                bpmNews.setImageRecords(js.getJSONArray("imageRecords").toJSONString());
                            if (model == 1 || model == 2 || model == 6) {
                                bpmNews.setComm(js.getInteger("comm"));
                                bpmNews.setClick(js.getInteger("click"));
                                bpmNews.setType(js.getInteger("type"));
                                bpmNews.setLike(js.getInteger("like"));
                                bpmNews.setTag(js.getString("tag"));
                                bpmNews.setPublishDate(js.getString("publishDate"));
                                bpmNews.setToken(token);
                                bpmNews.setPublishUser(js.getString("publishUser"));
                                bpmNews.setDigest(js.getString("digest"));
                                bpmNews.setPreviewImage(js.getString("previewImage"));
                                bpmNews.setNewsid(js.getString("newsid"));
                                bpmNews.setImageRecords(js.getJSONArray("imageRecords").toJSONString());
                            } else if (model == 3) {
                                String name = js.getString("name");
                                String intro = js.getString("intro");
                                boolean special = js.getBoolean("special");
                                bpmNews.setTitle(name);
                                bpmNews.setAtta(intro);
                                bpmNews.setComment(special);
                            }
                            newsArrayList.add(bpmNews);
                        }
                        getNewsOK(newsArrayList, pageInfo, token);
                        // Called after the adapter has been updated, so the indicator stops once
                        // the new rows are in place.
                        resetListView();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The item is read from the clicked row's tag rather than from the adapter by position.
        final BpmNews model = (BpmNews) view.getTag();
        newsServer.newsItemType(model.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        JSONObject jsonObject = retModel.getResponse();
                        JSONObject data = jsonObject.getJSONObject("data");
                        int type = data.getInteger("type");
                        boolean existsLike = data.getBoolean("existsLike");
                        boolean isAnonymousComment = data.getBoolean("isAnonymousComment");
                        boolean isComment = data.getBoolean("isComment");
                        String atta = data.getJSONArray("atta").toJSONString();
                        model.setComment(isComment);
                        model.setExistsLike(existsLike);
                        model.setAnonymousComment(isAnonymousComment);
                        model.setAtta(atta);
                        // NewsBPMFragment handles this event and opens the detail page only for
                        // types 1 and 3.
                        EventData event = new EventData("getnewsdetail");
                        event.put("model", model);
                        event.put("type", type);
                        EventHelper.post(event);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void doVisibleChange() {
        // When the render flag is set on becoming visible, the list reloads from the reset page.
        // The "NewsChange" event then clears the flag.
        if (AppSession.getInstance().getCurrentIm().isRender()) {
            lvList.resetPage();
            requestNews(columnId, lvList.getPage(), pageSize, mToken);
        }
        // The shared allowWorkflowRefresh flag is put back to false whenever it is found set.
        if (dataShare.allowWorkflowRefresh().get()) {
            dataShare.allowWorkflowRefresh().put(false);
        }
    }

}
