/*
 * Tests that a push of type Message reaches an open conversation, which then fetches and shows the
 * new message. The test fetches the message list once, so session s1 holds one message, and opens
 * MessageDetailActivity_ on that session. It then rewrites the server's messages with a second
 * one, broadcasts the push, takes the AppService start that follows and runs that service by hand.
 * The conversation must grow to two rows, and the server must see exactly two list requests: the
 * first fetch and the one the push caused.
 */
package com.evvirio.bpm.news;

import android.content.Intent;

import com.evvirio.bpm.notify.MessageDetailActivity_;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.server.MessageServer;
import com.evvirio.bpm.service.AppService;
import com.evvirio.bpm.support.AppTest;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'Notification', describe:'Notices', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        messages(dir, "");
    }

    private static void messages(File dir, String more) throws IOException {
        // more is appended inside the array, so it must be empty or begin with a comma.
        write(dir, "notify-messages.json", "[{notiid:'1', sessionid:'s1', participants:['1001','1002'], content:'Lunch?',"
                + " senderid:'1002', time:'2026-12-01 11:00:00'}" + more + "]");
    }

    @Test
    public void pushMessageReachesTheOpenConversationWhichFetchesTheNewMessage() throws IOException {
        loggedIn();
        // The fetch is asynchronous, so the stored message is awaited before the conversation
        // opens.
        new MessageServer().getMessageList();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new MessageDao().getAllMessageBySeesionid("s1").size() == 1;
            }
        });
        Intent open = new Intent(app, MessageDetailActivity_.class).putExtra("sessionid", "s1");
        final MessageDetailActivity_ chat = Robolectric.buildActivity(MessageDetailActivity_.class, open).setup().get();
        assertEquals(1, NewsBoardTest.rowCount(chat.pullList));
        // Rewrites the server data, so the next list request returns both messages of s1.
        messages(data, ", {notiid:'2', sessionid:'s1', participants:['1001','1002'], content:'At noon',"
                + " senderid:'1002', time:'2026-12-01 11:05:00'}");
        // The push client hands the message to the app's receiver; the app is in front, so its
        // service tells the open screens.
        MiPushMessage message = new MiPushMessage();
        message.setTitle("Bob");
        message.setContent("At noon");
        message.setExtra(Collections.singletonMap("type", "Message"));
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        push.setPackage(app.getPackageName());
        push.putExtra("mipush_message", message);
        app.sendBroadcast(push);
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains every recorded service start and keeps the last AppService one, since
                // Robolectric records services without running them.
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    if (AppService.class.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        // The push extra's type reaches the service as messageType.
        assertEquals("Message", started[0].getStringExtra("messageType"));
        Robolectric.buildService(AppService.class, started[0]).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsBoardTest.rowCount(chat.pullList) == 2;
            }
        });
        // Two list requests: the first fetch and the one the push caused.
        assertEquals(2, server.getRequests("plugins/MessageOperate.do?action=list").size());
    }
}
