/*
 * Exercises the notification messages. Fixture files give three users, a Notification nav tab and
 * two sessions, of which only s1 includes the logged-in user 1001. Each test opens the module and
 * taps the message row to swap a MessageFragment into the NotifyFragment, then moves on to a
 * conversation or the compose screen. Results are checked three ways: the list rows, the local
 * MessageDao store, and the requests the server recorded. Rewriting notify-messages.json mid-test
 * changes what the server answers next, which is how a reply is made to fail, to succeed again, or
 * to bring a new message.
 */
package com.evvirio.bpm.news;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.Person;
import com.evvirio.bpm.notify.MessageDetailActivity_;
import com.evvirio.bpm.notify.MessageSendActivity_;
import com.evvirio.bpm.notify.PersonChoiceActivity_;
import com.evvirio.bpm.notify.adapter.view.MessageDetailAdapterViewHolder;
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
import org.robolectric.shadows.ShadowActivity;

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
        // Session s1 starts with users 1001 and 1002 as participants.
        write(dir, "notify-messages.json", sessions("'1001','1002'"));
    }

    /** The sessions s1 (with the given participants) and s2, which Alice is not in. */
    private static String sessions(String s1) {
        // Builds a JSON array literal. A caller that prepends messages drops its opening bracket
        // with substring(1) and supplies its own.
        return "[{notiid:'1', sessionid:'s1', participants:[" + s1 + "], content:'Lunch?',"
                + " senderid:'1002', time:'2026-12-01 11:00:00'}, {notiid:'2', sessionid:'s2', participants:['1002','1003'],"
                + " content:'Not for Alice', senderid:'1003', time:'2026-12-01 12:00:00'}]";
    }

    /** Opens the notifications module and its message row, as the app does. */
    private MessageFragment openMessages(final ViewActivity_ view) throws IOException {
        // NotifyFragment sits in the activity's flBody, but MessageFragment is looked up in that
        // fragment's child manager under the same id.
        final NotifyFragment notices = (NotifyFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsBoardTest.rowCount(notices.pulllist) == 1;
            }
        });
        ListView rows = notices.pulllist.getRefreshableView();
        // The single notice row sits just after the headers, so the header count is its position.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The tap is sent to the recordContent view inside the row rather than as an item click on
        // the list.
        row.findViewById(R.id.recordContent).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notices.getChildFragmentManager().findFragmentById(R.id.flBody) instanceof MessageFragment;
            }
        });
        return (MessageFragment) notices.getChildFragmentManager().findFragmentById(R.id.flBody);
    }

    @Test
    public void sessionsConversationAndReply() throws IOException {
        loggedIn();
        final ViewActivity_ view = NewsBoardTest.openModule(app, "Notification", null);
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
        // Idling the main looper runs pending layout so the row has a measured height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getChildAt(at).getHeight() > 0);
        View session = rows.getAdapter().getView(at, null, rows);
        // The session row reads sender name, a colon, then the content, so the message from 1002
        // shows as that name followed by :Lunch?.
        assertEquals("Bob:Lunch?", ((TextView) session.findViewById(R.id.tvNewMessage)).getText().toString());
        rows.performItemClick(session, at, 0);
        Intent open = shadowOf(view).getNextStartedActivity();
        // The session travels to the conversation screen as the sessionid extra.
        assertEquals("s1", open.getStringExtra("sessionid"));
        final MessageDetailActivity_ chat = Robolectric.buildActivity(MessageDetailActivity_.class, open).setup().get();
        assertEquals(1, NewsBoardTest.rowCount(chat.pullList));
        shadowOf(Looper.getMainLooper()).idle();
        ListView said = chat.pullList.getRefreshableView();
        assertTrue(said.getChildAt(said.getHeaderViewsCount()).getHeight() > 0);
        assertTrue(((TextView) chat.findViewById(R.id.tv_send_message)).length() > 0);
        chat.mEtMessage.setText("Yes, at noon");
        chat.findViewById(R.id.tv_send_message).performClick();
        // The reply appears as a second row before the server answers. The wait then needs the
        // store's last s1 message to reach SendStatus 0, the value a refused reply does not get
        // (it stays at -1).
        assertEquals(2, NewsBoardTest.rowCount(chat.pullList));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<MessageModel> sent = new MessageDao().getAllMessageBySeesionid("s1");
                return sent.size() == 2 && sent.get(sent.size() - 1).SendStatus == 0;
            }
        });
        // The first recorded reply request must carry the session id and the typed text.
        Map<String, String> reply = server.getRequests("plugins/MessageOperate.do?action=reply").get(0);
        assertEquals("s1", reply.get("sessionid"));
        assertEquals("Yes, at noon", reply.get("content"));
        // Bob answers; a refresh adds his answer, and the reply, known by the id the server gave
        // it, is not added again.
        write(data, "notify-messages.json", "[{notiid:'3', sessionid:'s1', participants:['1001','1002'], content:'Fine',"
                + " senderid:'1002', time:'2026-12-01 11:30:00'}, " + sessions("'1001','1002'").substring(1));
        // setRefreshing(false) starts a refresh without scrolling the list to show it.
        chat.pullList.setRefreshing(false);
        // Waiting for at least three rows and then asserting exactly three catches a duplicated
        // reply, which a wait for exactly three would simply time out on.
        waitFor(() -> NewsBoardTest.rowCount(chat.pullList) >= 3);
        assertEquals(3, NewsBoardTest.rowCount(chat.pullList));
    }

    /** Types a search key and taps the person the search shows. */
    private void pick(final MessageSendActivity_ send, String key, final String name) {
        // Setting the text starts the search for this key.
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
        // Clicks the first result row after the headers.
        int at = found.getHeaderViewsCount();
        View row = found.getAdapter().getView(at, null, found);
        found.performItemClick(row, at, 0);
    }

    @Test
    public void newMessageToPeopleFoundBySearchLeavesOutTheRemovedOne() throws IOException {
        loggedIn();
        final ViewActivity_ view = NewsBoardTest.openModule(app, "Notification", null);
        MessageFragment messages = openMessages(view);
        messages.getView().findViewById(R.id.ibRight).performClick();
        Intent compose = shadowOf(view).getNextStartedActivity();
        final MessageSendActivity_ send = Robolectric.buildActivity(MessageSendActivity_.class, compose).setup().get();
        // Carol (1003) is picked before Bob (1002); two deletes in the empty search box take the
        // last chip, Bob, away again.
        pick(send, "car", "Carol");
        pick(send, "bo", "Bob");
        // Two picks give three children, so flSender holds one view per chip plus one more view.
        assertEquals(3, send.flSender.getChildCount());
        KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        // The same ACTION_DOWN event is dispatched twice with no ACTION_UP in between.
        send.etSearch.dispatchKeyEvent(del);
        send.etSearch.dispatchKeyEvent(del);
        assertEquals(2, send.flSender.getChildCount());
        // A chip reads as the name followed by a comma.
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
        // participants is a comma-separated uid list; it must include 1003 and leave out 1002.
        List<String> to = java.util.Arrays.asList(sent.get("participants").split(","));
        assertTrue(to.contains("1003"));
        assertTrue(!to.contains("1002"));
        // The session id the server gives replaces the local one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store must end with exactly the s1 message from the list plus the one just
                // sent.
                return new MessageDao().getAllMessage().size() == 2;
            }
        });
    }
    /** Opens the only session of the message list, as a tap does. */
    private MessageDetailActivity_ openSession(ViewActivity_ view) throws IOException {
        final MessageFragment messages = openMessages(view);
        // Waits for the message list to show its single session before tapping it.
        waitFor(() -> messages.pulllist.getRefreshableView().getAdapter() != null
                && NewsBoardTest.rowCount(messages.pulllist) == 1);
        ListView rows = messages.pulllist.getRefreshableView();
        int at = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, 0);
        // The conversation screen is built from the intent the tap queued on the module's
        // activity.
        return Robolectric.buildActivity(MessageDetailActivity_.class, shadowOf(view).getNextStartedActivity())
                .setup().get();
    }

    /** The row of the message Alice sent, after Bob's. */
    private static MessageDetailAdapterViewHolder mine(ListView rows) {
        // Position headers + 1 is the row after the single received message of s1.
        return (MessageDetailAdapterViewHolder) rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
    }

    /**
     * Returns the last message stored for the session; get throws if the session has none.
     */
    private static MessageModel last(String session) {
        List<MessageModel> all = new MessageDao().getAllMessageBySeesionid(session);
        return all.get(all.size() - 1);
    }

    @Test
    public void failedReplyIsResentFromItsMenu() throws IOException {
        loggedIn();
        final MessageDetailActivity_ chat = openSession(NewsBoardTest.openModule(app, "Notification", null));
        // Alice has been taken out of the session, so the server refuses her reply.
        write(data, "notify-messages.json", sessions("'1002'"));
        chat.mEtMessage.setText("Still on?");
        chat.findViewById(R.id.tv_send_message).performClick();
        final ListView rows = chat.pullList.getRefreshableView();
        waitFor(() -> mine(rows).tvError.getVisibility() == View.VISIBLE);
        assertEquals(-1, last("s1").SendStatus);
        // The holder is kept so the long press later goes to the same row view.
        MessageDetailAdapterViewHolder failed = mine(rows);
        // Back in the session, the failed message is sent again from its long-press menu.
        write(data, "notify-messages.json", sessions("'1001','1002'"));
        failed.tvSenderMessage.performLongClick();
        // The long press opens a popup whose resend button must be visible for a failed message.
        View resend = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnResend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        waitFor(() -> last("s1").SendStatus == 0);
        List<Map<String, String>> replies = server.getRequests("plugins/MessageOperate.do?action=reply");
        // There are two reply requests, the refused one and the resend, but s1 still holds two
        // messages. The resend updates the stored message instead of adding one.
        assertEquals(2, replies.size());
        assertEquals("Still on?", replies.get(1).get("content"));
        assertEquals(2, new MessageDao().getAllMessageBySeesionid("s1").size());
    }

    /** The intent as another activity receives it: its extras go through a Parcel. */
    private static Intent parcelled(Intent intent) {
        // Writing the intent to a Parcel and reading it back makes the receiving screen see
        // rebuilt extras rather than the same objects. The class loader lets Person extras be read
        // back, and recycle returns the parcel once the copy exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(Person.class.getClassLoader());
        return copy;
    }

    private static View person(ListView rows, String name) {
        // Scans only item positions between headers and footers, building each row fresh, and
        // fails the test if no row shows the name.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((PersonChoiceAdapterViewHolder) row).tvUsername.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static void tap(ListView rows, String name) {
        View row = person(rows, name);
        rows.performItemClick(row, rows.getHeaderViewsCount(), 0);
    }

    private static int mark(ListView rows, String name) {
        // The check mark is identified by the resource id its drawable was created from, read
        // through the drawable's shadow.
        return shadowOf(((PersonChoiceAdapterViewHolder) person(rows, name)).ivChoice.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newMessageToPeoplePickedInThePicker() throws IOException {
        loggedIn();
        final ViewActivity_ view = NewsBoardTest.openModule(app, "Notification", null);
        openMessages(view).getView().findViewById(R.id.ibRight).performClick();
        final MessageSendActivity_ send = Robolectric.buildActivity(MessageSendActivity_.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        pick(send, "bo", "Bob");
        // ivFlparticipants starts the picker for a result, and the picker is built from a
        // parcelled copy of that intent.
        send.findViewById(R.id.ivFlparticipants).performClick();
        ShadowActivity.IntentForResult started = shadowOf(send).getNextStartedActivityForResult();
        final PersonChoiceActivity_ picker = Robolectric.buildActivity(PersonChoiceActivity_.class,
                parcelled(started.intent)).setup().get();
        final ListView rows = picker.pulllist.getRefreshableView();
        // Without a search the picker lists three people.
        waitFor(() -> rows.getAdapter() != null && NewsBoardTest.rowCount(picker.pulllist) == 3);
        // Bob, picked before, comes checked; a tap unchecks him. Carol is found by the search.
        assertEquals(R.drawable.ok, mark(rows, "Bob"));
        tap(rows, "Bob");
        assertEquals(R.drawable.none, mark(rows, "Bob"));
        picker.mEtSearch.setText("car");
        waitFor(() -> NewsBoardTest.rowCount(picker.pulllist) == 1 && person(rows, "Carol") != null);
        tap(rows, "Carol");
        // The left navigator button must finish the picker. Its result, parcelled again, is handed
        // back to the compose screen with result code 0.
        picker.findViewById(R.id.navigatorbtn_left).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(send).receiveResult(started.intent, 0, parcelled(shadowOf(picker).getResultIntent()));
        assertEquals(2, send.flSender.getChildCount());
        assertEquals("Carol,", ((TextView) send.flSender.getChildAt(0)).getText().toString());
        send.etMessage.setText("Hello Carol");
        send.findViewById(R.id.btnSend).performClick();
        waitFor(() -> server.getRequests("plugins/MessageOperate.do?action=send").size() == 1);
        // participants lists 1001 first, then 1003, and 1002 is no longer in it.
        assertEquals("1001,1003", server.getRequests("plugins/MessageOperate.do?action=send").get(0).get("participants"));
    }
}
