/*
 * Lets the user pick users from a paged list. The first page arrives as the userList argument, and
 * later pages are fetched from queryUrl through WorkFlowServer. Scrolling to the bottom asks for
 * the next page, while pulling down or typing a search key reloads page 1 with the current key.
 * Replies come back as "getList" events in onEventMainThread, which move the list's page on, set
 * whether more pages exist and pass the rows to the adapter. Taps toggle a Record in the adapter,
 * and getChooseUsers and setChooseUsers read and replace the picked users.
 */
package com.evvirio.bpm.workflow.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.workflow.adapter.UserListAdapter;
import com.evvirio.bpm.workflow.model.ChooseUserList;
import com.evvirio.bpm.workflow.server.WorkFlowServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.wf_userlist)
public class UserListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, LBSearch.SearchTextListener, LBListView.OnScrollWaitingListener{

    @ViewById(R.id.lvList)
    public LBListView lvList;

    @ViewById(R.id.lbsearch)
    public LBSearch lbsearch;

    @FragmentArg("userList")
    public ChooseUserList.UserList userList;

    @FragmentArg("url")
    public String queryUrl;

    @FragmentArg("title")
    public String title;

    private UserListAdapter adapter;
    private WorkFlowServer mWorkFlowServer;
    private String mKey;
    // The page last asked for. The list's page follows it once that page arrives.
    private int mPage = 1;

    @AfterViews
    public void afterViews(){
        mWorkFlowServer = new WorkFlowServer();

        mNavigatorTitle.setTitle(title);
        // userList must not be null: its rows, model and page info seed the adapter and the list
        // before any request is made.
        adapter = new UserListAdapter(getActivity(),userList.getDatas(),userList.getModel());
        lbsearch.setOnSearchTextListener(this);
        lvList.setAdapter(adapter);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnRefreshListener(this);
        lvList.setOnItemClickListener(this);
        lvList.setHasMore(userList.getPageInfo().isHasMore());
        lvList.setReadyMore(true);
    }

    @Override
    public void onScrollWaiting(AbsListView absListView, int i) {
        lvList.showWaiting();
        // The request asks for the next page. The page number is raised once that page arrives.
        mPage = lvList.getPage() + 1;
        // Example: the list is on page 2, so mPage becomes 3. When the reply arrives, 3 differs
        // from 2, so onEventMainThread raises the list to page 3.
        mWorkFlowServer.getUserList(queryUrl,mPage,mKey);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        lvList.resetPage();
        // Both counters go back to 1, so the reply does not raise the page, and the adapter gets
        // the page-1 flag.
        mPage = 1;
        lvList.hideFootViewer();
        // The current mKey is sent, so a refresh after typing returns filtered results.
        mWorkFlowServer.getUserList(queryUrl,lvList.getPage(),mKey);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mKey = s.toString();
        // Putting the list into its refreshing state calls onRefresh, which reloads page 1 with
        // the new key.
        lvList.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if( view.getTag() instanceof Record ){
            Record data = (Record) view.getTag();
            adapter.setCheck(data,view);
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Both calls run for every event op, so the spinners stop even when the event is not a
        // list reply.
        lvList.onRefreshComplete();
        lvList.reset();
        if (event.getOp().equals("getList")) {
            RetModel rect = (RetModel) event.get("result");
            if (rect.isSuccess()) {
                // A successful getList result is taken to be an ObjectUILayout; another type would
                // throw here.
                ObjectUILayout uiLayout = (ObjectUILayout) rect;
                PageInfo pageInfo = uiLayout.getPageInfo();
                // The page rises only when the request was for a later page. A reply to a refresh
                // leaves both at 1.
                if (mPage != lvList.getPage()) {
                    lvList.pageIncrease();
                }
                lvList.setHasMore(pageInfo.isHasMore());
                // The flag is true only on page 1, the case of a first or refreshed load.
                adapter.notifyDataSetChanged(uiLayout.getDatas(),lvList.getPage() == 1);
            } else {
                showError(rect.getMessage());
            }
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        getActivity().onBackPressed();
    }


    public ArrayList<ChooseUserList.User> getChooseUsers(){
        return adapter.getChooseUsers();
    }

    /**
     * The redraw makes the new picks show on rows that are already visible.
     */
    public void setChooseUsers(ArrayList<ChooseUserList.User> chooseUsers) {
        adapter.setChooseUsers(chooseUsers);
        adapter.notifyDataSetChanged();
    }
}
