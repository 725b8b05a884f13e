package com.evvirio.bpm.news;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.notify.MessageDetailActivity_;
import com.evvirio.bpm.notify.MessageSendActivity_;
import com.evvirio.bpm.notify.adapter.view.PersonChoiceAdapterViewHolder;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.fragment.MessageFragment;
import com.evvirio.bpm.notify.fragment.NotifyFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'},"
                + " {uid:'1003', userId:'carol', userName:'Carol', password:'x', photoCode:'9'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'Notification', describe:'Notices', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        write(dir, "notify-messages.json", "[{notiid:'1', sessionid:'s1', participants:['1001','1002'], content:'Lunch?',"
                + " senderid:'1002', time:'2026-12-01 11:00:00'}, {notiid:'2', sessionid:'s2', participants:['1002','1003'],"
                + " content:'Not for Alice', senderid:'1003', time:'2026-12-01 12:00:00'}]");
    }

    /** Opens the notifications module and its message row, as the app does. */
    private MessageFragment openMessages(final ViewActivity_ view) throws IOException {
        final NotifyFragment notices = (NotifyFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsBoardTest.rowCount(notices.pulllist) == 1;
            }
        });
        ListView rows = notices.pulllist.getRefreshableView();
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        write(data, "news-hold", "");
        row.findViewById(R.id.recordContent).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notices.getChildFragmentManager().findFragmentById(R.id.flBody) instanceof MessageFragment;
            }
        });
        assertTrue(new File(data, "news-hold").delete());
        return (MessageFragment) notices.getChildFragmentManager().findFragmentById(R.id.flBody);
    }

    @Test
    public void sessionsConversationAndReply() throws IOException {
        loggedIn();
        final ViewActivity_ view = NewsBoardTest.openModule(app, data, "Notification", null);
        final MessageFragment messages = openMessages(view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.pulllist.getRefreshableView().getAdapter() != null
                        && NewsBoardTest.rowCount(messages.pulllist) == 1;
            }
        });
        ListView rows = messages.pulllist.getRefreshableView();
        int at = rows.getHeaderViewsCount();
        View session = rows.getAdapter().getView(at, null, rows);
        assertEquals("Bob:Lunch?", ((TextView) session.findViewById(R.id.tvNewMessage)).getText().toString());
        rows.performItemClick(session, at, 0);
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals("s1", open.getStringExtra("sessionid"));
        final MessageDetailActivity_ chat = Robolectric.buildActivity(MessageDetailActivity_.class, open).setup().get();
        assertEquals(1, NewsBoardTest.rowCount(chat.pullList));
        chat.mEtMessage.setText("Yes, at noon");
        chat.findViewById(R.id.tv_send_message).performClick();
        assertEquals(2, NewsBoardTest.rowCount(chat.pullList));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<MessageModel> sent = new MessageDao().getAllMessageBySeesionid("s1");
                return sent.size() == 2 && sent.get(sent.size() - 1).SendStatus == 0;
            }
        });
        Map<String, String> reply = server.getRequests("plugins/MessageOperate.do?action=reply").get(0);
        assertEquals("s1", reply.get("sessionid"));
        assertEquals("Yes, at noon", reply.get("content"));
    }

    /** Types a search key and taps the person the search shows. */
    private void pick(final MessageSendActivity_ send, String key, final String name) {
        send.etSearch.setText(key);
        final ListView found = send.lvSearch.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list shows the answer to this key only: the one before may still be there.
                return found.getAdapter() != null && NewsBoardTest.rowCount(send.lvSearch) == 1
                        && name.equals(((PersonChoiceAdapterViewHolder) found.getAdapter()
                        .getView(found.getHeaderViewsCount(), null, found)).tvUsername.getText().toString());
            }
        });
        int at = found.getHeaderViewsCount();
        View row = found.getAdapter().getView(at, null, found);
        found.performItemClick(row, at, 0);
    }

    @Test
    public void newMessageToPeopleFoundBySearchLeavesOutTheRemovedOne() throws IOException {
        loggedIn();
        final ViewActivity_ view = NewsBoardTest.openModule(app, data, "Notification", null);
        MessageFragment messages = openMessages(view);
        messages.getView().findViewById(R.id.ibRight).performClick();
        Intent compose = shadowOf(view).getNextStartedActivity();
        final MessageSendActivity_ send = Robolectric.buildActivity(MessageSendActivity_.class, compose).setup().get();
        // Carol (1003) is picked before Bob (1002); two deletes in the empty search box take the
        // last chip, Bob, away again.
        pick(send, "car", "Carol");
        pick(send, "bo", "Bob");
        assertEquals(3, send.flSender.getChildCount());
        KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        send.etSearch.dispatchKeyEvent(del);
        send.etSearch.dispatchKeyEvent(del);
        assertEquals(2, send.flSender.getChildCount());
        assertEquals("Carol,", ((TextView) send.flSender.getChildAt(0)).getText().toString());
        send.etMessage.setText("Hello Carol");
        send.findViewById(R.id.btnSend).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("plugins/MessageOperate.do?action=send").size() == 1;
            }
        });
        Map<String, String> sent = server.getRequests("plugins/MessageOperate.do?action=send").get(0);
        assertEquals("Hello Carol", sent.get("content"));
        List<String> to = java.util.Arrays.asList(sent.get("participants").split(","));
        assertTrue(to.contains("1003"));
        assertTrue(!to.contains("1002"));
        // The session id the server gives replaces the local one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new MessageDao().getAllMessage().size() == 2;
            }
        });
    }
}
