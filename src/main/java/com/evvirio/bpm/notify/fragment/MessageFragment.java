/*
 * Lists chat sessions from MessageDao in a pull-to-refresh list and redraws it from the database
 * on resume or on a "message_ok" event. Pulling the list asks MessageServer for the message list.
 * Every event ends the refresh indicator. Each redraw posts "updateNotifyReader". Tapping a row
 * opens the detail screen for the session id stored on the row view, and the right title button
 * opens the compose screen.
 */
package com.evvirio.bpm.notify.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.notify.MessageDetailActivity_;
import com.evvirio.bpm.notify.MessageSendActivity_;
import com.evvirio.bpm.notify.adapter.MessageAdapter;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.server.MessageServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_message)
public class MessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView> {


    @ViewById(R.id.pull_refresh_list)
    public LBListView pulllist;
    @ViewById(R.id.ibLeft)
    public Button btnLeft;

    private MessageDao mMessageDao;
    private MessageServer mMessageServer;

    @AfterViews
    public void afterViews() {

        mMessageServer = new MessageServer();
        mNavigatorTitle.setRightBtnDrawable(R.drawable.writting);
        mNavigatorTitle.setTitle(R.string.notify);
        mMessageDao = new MessageDao();
        pulllist.setOnRefreshListener(this);
        pulllist.setOnItemClickListener(this);
        pulllist.setOnPullEventListener(this);
        getData();
    }

    public void getData() {

        // Puts the list into its refreshing state without scrolling to show the header.
        // onRefreshComplete in onEventMainThread ends that state.
        pulllist.setRefreshing(false);
    }

    @Override
    public void onEventMainThread(EventData eventData) {

        // The refresh indicator is ended for any event, including ones this fragment does not
        // handle, before the op is checked.
        super.onEventMainThread(eventData);

        pulllist.onRefreshComplete();

        restoreMessage();

        String op = eventData.getOp();
        // The list is reloaded from the database, not from the event. Other ops only end the
        // refresh.
        if (op.equals("message_ok")) {
            showData();
        } else if (op.equals("message_fail")) {
            showDataError();
        }
    }

    private void showDataError() {
    }

    private void restoreMessage() {
    }

    private void updateReadNumber() {

        // Posted each time showData runs, so also on every onResume, not only after a server load.
        EventHelper.post(new EventData("updateNotifyReader"));
    }
    private void showData() {

        updateReadNumber();

        List<MessageModel> list = mMessageDao.getAllMessage();
        // A fresh adapter is built from the full getAllMessage result on every reload.
        pulllist.setAdapter(new MessageAdapter(getActivity(), list));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        mMessageServer.getMessageList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The cast expects a String tag stored on the row view under R.id.sessionid. A row without
        // one passes a null session id as the extra.
        String sessionid = (String)view.getTag(R.id.sessionid);
        MessageDetailActivity_.intent(this).extra("sessionid",sessionid).start();
    }

    @Click(R.id.ibRight)
    public void clickSendMessage(){

        MessageSendActivity_.intent(this).start();
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

        restoreMessage();
    }

    @Override
    public void onResume() {
        super.onResume();

        showData();
    }
}
