/*
 * Shows the notification overview and keeps it in step with bus events. afterViews creates the
 * DAO, the server client and the adapter and starts a refresh, and onRefresh asks the server.
 * Every outcome arrives in onEventMainThread, which ends the pull animation and then, by the
 * event's op, reloads the rows, shows an error or opens a detail screen. showData always rebuilds
 * from the local database, never from the event, so a server answer shows up only through what it
 * has stored.
 */
package com.evvirio.bpm.notify.fragment;

import android.content.Intent;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.notify.NotifyType;
import com.evvirio.bpm.notify.adapter.NotifyAdapter;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.db.model.NotifyModel;
import com.evvirio.bpm.notify.server.NotifyServer;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.model.ChatModel;
import com.evvirio.bpm.smack.ui.adapter.ChatReccleAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * Notification module: one summary row per notification type plus the message row, from the local
 * database, and with the XMPP chat one row per conversation; a pull fetches new notifications from
 * the server. A row opens the list of its type (a chat row its chat).
 */
@EFragment(R.layout.fragment_notify)
public class NotifyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Null when the fragment was built without a title argument.
     */
    @FragmentArg("title")
    public String title;

    @ViewById(R.id.pull_refresh_list)
    public LBListView pulllist;

    /**
     * All three are created in afterViews and are null before it, which doVisibleChange checks
     * through the adapter.
     */
    private NotifyAdapter mNotifyAdapter;
    private NotifyDao mNotifyDao;
    private NotifyServer mNotifyServer;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        mNotifyDao = new NotifyDao();
        mNotifyServer = new NotifyServer();
        mNotifyAdapter = new NotifyAdapter(getActivity());
        pulllist.setAdapter(mNotifyAdapter);
        // The listener is set before the refresh starts, or that first refresh would reach nobody.
        pulllist.setOnRefreshListener(this);
        // Starting the refresh calls onRefresh, which fetches from the server.
        pulllist.setRefreshing(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Returns nothing; the spinner stops only when onEventMainThread later receives an event.
        mNotifyServer.getNotification();
    }

    @Override
    public void onEventMainThread(EventData eventData) {
        super.onEventMainThread(eventData);
        // Any event stops the refresh spinner, whatever its op, even one unrelated to the pull.
        pulllist.onRefreshComplete();
        // equals is called on the op, so an event must never carry a null op.
        String op = eventData.getOp();
        // All four ops lead to the same full reload from the database.
        if (op.equals("notify_ok") || op.equals("zhihuidatachange") || op.equals("closeswipt")
                || op.equals("IM_UpdateNotify")) {
            showData();
        } else if (op.equals("notify_fail")) {
            // The error text is read under "message"; a missing entry passes null to showError.
            showError((String) eventData.get("message"));
        } else if (op.equals("notifyitemclick")) {
            // The clicked row arrives as the event's "model" entry.
            showDetail((NotifyModel) eventData.get("model"));
        }
    }

    /**
     * Runs each time the fragment is shown again, also when its child list is closed, so the
     * unread counts are current.
     */
    @Override
    protected void doVisibleChange() {
        if (mNotifyAdapter != null) {
            showData();
        }
    }

    private void showData() {
        // The returned list is changed in place below, so getAllNofity must give a modifiable
        // list.
        List<NotifyModel> list = mNotifyDao.getAllNofity();
        // Chat rows are merged only for this IM setup; otherwise the rows stay in the order the
        // DAO returns.
        if (AppSession.getInstance().getCurrentIm().isThirdTM() && "XMPP".equals(ImUtils.imType())) {
            list.addAll(chatRows());
            // A NotifyModel instance serves as the Comparator, so chat and notification rows are
            // mixed by its ordering.
            Collections.sort(list, new NotifyModel());
        }
        // Inserted after sorting so the message row is always first: for example, three
        // notifications and two chats give six rows with the message row at index 0.
        list.add(0, mNotifyDao.getmMessageDao().getRecentMessage());
        mNotifyAdapter.notifyDataSetChanged(list);
    }

    /**
     * The newest message of each chat (ChatDao.getUnReadInfo) as a row of type "XMPP" with the
     * chat's unread count, read by NotifyAdapterViewHolder: ObjID is the chat's user id, SendUID the
     * message's remote_id. A chat deleted from the list (imageIconUrl "1" on that message) stays out
     * until its next message.
     */
    private List<NotifyModel> chatRows() {
        ChatDao chatDao = new ChatDao();
        List<NotifyModel> rows = new ArrayList<>();
        for (ChatModel chat : chatDao.getUnReadInfo()) {
            if ("1".equals(chat.getImageIconUrl())) {
                continue;
            }
            // group chats are kept under "<groupId>@<domain up to its first '.'>"
            boolean group = chat.getUserId().contains("@");
            NotifyModel row = new NotifyModel();
            row.Type = "XMPP";
            row.ObjID = chat.getUserId();
            // defaultIfEmpty falls back to the user id whenever the chat's uid is null or empty.
            row.Operates = StringUtils.defaultIfEmpty(chat.getUid(), chat.getUserId());
            row.TypeDescribe = chat.getUserName();
            row.SendUID = chat.getRemote_id();
            row.SendUName = chat.getSendName();
            row.SendTime = chat.getTime();
            row.Content = chatText(chat);
            // A group row gets MessageType "imGroup" and no picture URL; a one-to-one row gets a
            // null MessageType and a picture URL built from the server address and the user id.
            row.MessageType = group ? "imGroup" : null;
            row.PictureUrl = group ? null : AppSession.getInstance().getServerUrl()
                    + "BPMServlet?_SERVLET_TOKEN_=Picture&UserID=" + chat.getUserId();
            // The unread count is a separate noRead query per chat, one for each row.
            row.UnReadNumber = chatDao.noRead(chat.getUserId());
            rows.add(row);
        }
        return rows;
    }

    private String chatText(ChatModel chat) {
        // Image, voice, file and location messages, sent or received, show a fixed label; anything
        // else shows the message text itself.
        switch (chat.getType()) {
            case ChatReccleAdapter.FROM_USER_IMG:
            case ChatReccleAdapter.TO_USER_IMG:
                return getString(R.string.picmsg);
            case ChatReccleAdapter.FROM_USER_VOICE:
            case ChatReccleAdapter.TO_USER_VOICE:
                return getString(R.string.voicemsg);
            case ChatReccleAdapter.FROM_USER_File:
            case ChatReccleAdapter.TO_USER_File:
                return getString(R.string.filemsg);
            case ChatReccleAdapter.FROM_USER_Locate:
            case ChatReccleAdapter.TO_USER_Locate:
                return getString(R.string.locate_share);
            default:
                return chat.getUserContent();
        }
    }

    /**
     * Messages and plain notification types open as child lists over this one; types that carry a
     * message type open the unread/read tabs in their own screen.
     */
    private void showDetail(NotifyModel model) {
        BaseFragment fragment;
        // Type is checked first, so a "Message" row opens the message list even if it carries a
        // MessageType.
        if ("Message".equals(model.Type)) {
            fragment = MessageFragment_.builder().arg("ischildfregment", true).build();
        } else if (StringUtils.isEmpty(model.MessageType)) {
            fragment = InformFragment_.builder()
                    .notifyType(new NotifyType(model.Type, model.TypeDescribe))
                    .arg("ischildfregment", true)
                    .build();
        } else {
            Intent intent = new Intent(getActivity(), ViewActivity_.class);
            intent.putExtra("type", 1);
            // The extras carry NotifyDetailFragment_'s class name and the same notifyType and
            // messageType names its argument keys use.
            intent.putExtra("className", NotifyDetailFragment_.class.getName());
            intent.putExtra("notifyType", new NotifyType(model.Type, model.TypeDescribe));
            intent.putExtra("messageType", model.MessageType);
            startActivity(intent);
            return;
        }
        // Child screens replace flBody inside this fragment and go on the back stack, so Back
        // returns to this list.
        getChildFragmentManager().beginTransaction().replace(R.id.flBody, fragment).addToBackStack(null).commit();
    }
}
