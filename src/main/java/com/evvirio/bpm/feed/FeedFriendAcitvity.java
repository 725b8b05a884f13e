/*
 * Lists the user's feed friends for picking and returns the chosen one to the caller as a "friend"
 * extra. afterView sets the refresh listener and then puts the list into its refreshing state, so
 * the first load goes through onRefresh to getFeedFriend. The "getfriend_ok" event then builds the
 * adapter. Search text filters that adapter, and cancel returns RESULT_FIRST_USER instead of
 * RESULT_OK.
 */
package com.evvirio.bpm.feed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.feed.adapter.FeedFriendAdapter;
import com.evvirio.bpm.feed.model.FeedFriend;
import com.evvirio.bpm.feed.server.FeedServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.feedfriend)
public class FeedFriendAcitvity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, LBSearch.SearchTextListener {

    @ViewById(R.id.pull_refresh_list)
    public LBListView lvList;

    @ViewById(R.id.lbsearch)
    public LBSearch etSearch;

    private FeedFriendAdapter mFriendAdapter;

    private FeedServer mFeedServer;

    @AfterViews
    public void afterView() {
        mFeedServer = new FeedServer();
        mNavigatorTitle.setLeftBtnText(R.string.cancel);
        mNavigatorTitle.setTitle(R.string.feedperson);
        etSearch.setOnSearchTextListener(this); // 监听事件
        lvList.setOnItemClickListener(this);
        lvList.setOnRefreshListener(this);
        // The refresh listener must already be set at this point, since the first load starts
        // through onRefresh.
        lvList.setRefreshing(false);
    }

    private void showFootViewer() {
        // The whole list arrives in one result, so it is marked as having no more pages.
        lvList.setHasMore(false);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Every event ends the pull refresh, whether or not it carries a friend result.
        lvList.onRefreshComplete();
        String op = event.getOp();
        if (op.equals("getfriend_ok")) {
            getFriendOK(event);
        } else if (op.equals("getfriend_fail")) {

        }
    }

    @SuppressWarnings("unchecked")
    private void getFriendOK(EventData event) {
        ArrayList<FeedFriend.FeedUsersEntity> array = (ArrayList<FeedFriend.FeedUsersEntity>) event.get("result");
        // A new adapter is built from each result and replaces the old one on the list.
        mFriendAdapter = new FeedFriendAdapter(this, array);
        lvList.setAdapter(mFriendAdapter);
        showFootViewer();
    }

    @Click(R.id.tvCancel)
    public void clickCancel() {
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing before the first result does nothing, because there is no adapter to filter yet.
        // The key is read from the search field rather than from s.
        if (mFriendAdapter != null) {
            String key = etSearch.getText().toString();
            mFriendAdapter.getFilter().filter(key);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mFeedServer.getFeedFriend();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row's tag holds its friend entity. It is put into the intent as a Parcelable, and
        // FeedCommentActivity reads it back with getParcelableExtra.
        FeedFriend.FeedUsersEntity friend = (FeedFriend.FeedUsersEntity) view.getTag();
        Intent it = new Intent();
        it.putExtra("friend", friend);
        setResult(RESULT_OK, it);
        finish();
    }

}
