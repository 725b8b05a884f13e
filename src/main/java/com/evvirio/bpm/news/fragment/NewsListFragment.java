/*
 * Shows a searchable, paged list of news items for the appitem argument. A pull-to-refresh, which
 * search typing and the first layout also start, asks NewsServer for page 1 with the current key.
 * Scrolling to the end asks for the next page. Results come back as "news_ok" or "news_fail"
 * events on the main thread. mPage holds the page just requested, and the list's own page moves up
 * only when that page arrives, so appending and replacing stay in step. Tapping an item opens
 * NewsDetailFragment in the child container flBody with a URL built from the item.
 */
package com.evvirio.bpm.news.fragment;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.News;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.news.adapter.NewsListAdapter;
import com.evvirio.bpm.news.server.NewsServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "activity_personchoice")
public class NewsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, LBSearch.SearchTextListener, LBListView.OnScrollWaitingListener {

    @FragmentArg("appitem")
    public AppItem appitem;

    @FragmentArg("title")
    public String title;

    @ViewById(resName = "pull_refresh_list")
    public LBListView lvList;

    @ViewById(resName = "lbsearch")
    public LBSearch etSearch;

    private String mKey = "";
    private NewsListAdapter mNewsListAdapter;
    private String mUrl;
    private NewsServer mNewsServer;
    // The page last asked for. The list's page follows it once that page arrives.
    private int mPage = 1;

    @AfterViews
    public void afterViews() {
        mNewsServer = new NewsServer();
        mNavigatorTitle.setTitle(title);
        mNewsListAdapter = new NewsListAdapter(getActivity());
        lvList.setAdapter(mNewsListAdapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        etSearch.setOnSearchTextListener(this);
        lvList.setOnItemClickListener(this);
        // Starts the first load, which goes through onRefresh.
        lvList.setRefreshing(false);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Every event ends the pull spinner and resets the list, including events that are neither
        // "news_ok" nor "news_fail".
        lvList.onRefreshComplete();
        lvList.reset();
        if (event.getOp().equals("news_ok")) {

            ListRetModel<News> result = (ListRetModel<News>) event.get("result");
            // After a scroll request, mPage is the list's page plus one, so the list's page is
            // moved up before showData. A refresh sets both to 1 and skips this.
            if (mPage != lvList.getPage()) {
                lvList.pageIncrease();
            }
            showData(result);
            lvList.setReadyMore(true);
        } else if (event.getOp().equals("news_fail")) {
            String message = (String) event.get("message");
            showError(message);
        }
    }

    private void showData(ListRetModel<News> result) {
        PageInfo pageInfo = result.getPageInfo();
        // Kept for onItemClick, which builds "lbNews" detail URLs from it.
        mUrl = result.getUrl();
        ArrayList<News> data = result.getData();
        lvList.setHasMore(pageInfo.isHasMore());
        // The second argument is true only while the list is on page 1, so refresh results replace
        // the items and later pages are appended.
        mNewsListAdapter.notifyDataSetChanged(data, lvList.getPage() == 1);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        lvList.resetPage();
        mPage = 1;
        mNewsServer.getList(appitem.getObjectName(), lvList.getPage(), mKey);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change stores the new key and starts a refresh, so results are fetched again
        // from page 1 with that key.
        mKey = s.toString();
        lvList.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        News model = (News) view.getTag();
        String nid = model.getId();
        String url;
        if (appitem.getType().equals("lbNews")) {
            // The item id is put straight into the query string after mUrl, followed by the
            // UI-mode parameter.
            url = String.format("%s&%s&UIMode=UIMODE.NEWSBOARD.RECORD", mUrl, nid);
        } else {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // The requested body width is one third of the display width, so a display 1080 pixels
            // wide sends "&width=360".
            int width = wm.getDefaultDisplay().getWidth() / 3;
            String length = "&width=" + width;
            url = "/plugin/app.do?action=loadNewsBody&retType=page&" + nid + length + "&object=" + appitem.getObjectName();
        }
        BaseFragment fragment = NewsDetailFragment_.builder().arg("url", url).arg("ischildfregment", true).build();
        getChildFragmentManager().beginTransaction().replace(R.id.flBody, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        lvList.showWaiting();
        // Only the requested page is stored here. The list's page moves up in onEventMainThread
        // once "news_ok" arrives.
        mPage = lvList.getPage() + 1;
        mNewsServer.getList(appitem.getObjectName(), mPage, mKey);
    }
}
