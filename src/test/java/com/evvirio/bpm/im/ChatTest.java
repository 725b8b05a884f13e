package com.evvirio.bpm.im;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.login.BPMLoginActitvity;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.model.ChatModel;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.evvirio.bpm.support.AppTest;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Chat against the XMPP server of tools/xmpp (ejabberd on 127.0.0.1:15222, started here when it
 * is not running); bob is a second client in the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
    static final int PORT = 15222;

    @BeforeClass
    public static void startXmppServer() throws Exception {
        Process p = new ProcessBuilder("bash", "tools/xmpp/xmpp.sh", "start").inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private XMPPTCPConnection bob;
    private final String suffix = Long.toString(System.nanoTime(), 36);
    private String alice;
    private String bobName;

    @Override
    protected void writeData(File dir) throws IOException {
        // fresh XMPP accounts for each test, so no offline message of an earlier run is left
        alice = "alice" + suffix;
        bobName = "bob" + suffix;
        ImData.write(dir, PORT);
        String nav = new String(java.nio.file.Files.readAllBytes(new File(dir, "nav.json").toPath()), "UTF-8");
        write(dir, "nav.json", nav.replace("u:'alice'", "u:'" + alice + "'"));
        String users = new String(java.nio.file.Files.readAllBytes(new File(dir, "users.json").toPath()), "UTF-8");
        write(dir, "users.json", users.replace("userId:'bob'", "userId:'" + bobName + "'"));
    }

    @After
    public void closeConnections() {
        if (bob != null) {
            bob.disconnect();
        }
        // the app's connection ends with the test, before the process state is dropped
        XMPPTCPConnection own = com.evvirio.bpm.helper.AppSession.getInstance().getXmppConnect().getConnection();
        if (own != null) {
            own.disconnect();
        }
        LiveBosApplication.getApplication().setSmackConnec(false);
    }

    private static XMPPTCPConnection account(String user) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        AccountManager accounts = AccountManager.getInstance(c);
        accounts.sensitiveOperationOverInsecureConnection(true);
        accounts.createAccount(user, "secret");
        return c;
    }

    private static Message message(String body, String fromName) {
        Message m = new Message();
        m.setBody(body);
        DefaultExtensionElement e = new DefaultExtensionElement("chatinfo", "http://www.evvirio.com/bpm/chat");
        e.setValue("type", "text");
        e.setValue("fromName", fromName);
        e.setValue("date", com.evvirio.bpm.common.utils.CLJUtils.timedate(System.currentTimeMillis()));
        e.setValue("size", "");
        e.setValue("sendName", fromName);
        m.addExtension(e);
        return m;
    }

    /** Logs alice in from the login screen and waits until the app is on XMPP with presence sent. */
    private void loggedInToChat() {
        BPMLoginActitvity login = openLogin();
        setServer(login);
        logIn(login, "secret");
        waitForStart(login, MAIN);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveBosApplication.getApplication().isSmackConnec();
            }
        });
        close(loginScreen);
    }

    @Test
    public void afterLoginChatReceivesAndSendsText() throws Exception {
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        final BlockingQueue<Message> toBob = new LinkedBlockingQueue<>();
        ChatManager.getInstanceFor(bob).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(new ChatMessageListener() {
                    @Override
                    public void processMessage(Chat chat, Message message) {
                        toBob.add(message);
                    }
                });
            }
        });
        loggedInToChat();
        Chat chat = ChatManager.getInstanceFor(bob).createChat(alice + "@localhost");
        chat.sendMessage(message("hello Alice", "Bob"));
        final ChatDao chats = new ChatDao();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats.noRead(bobName) == 1;
            }
        });
        assertEquals("hello Alice", chats.getAllInform(bobName).get(0).getUserContent());

        Intent open = new Intent(app, SmackChatActivity_.class);
        open.putExtra("UID", "1002");
        open.putExtra("username", "Bob");
        open.putExtra("userid", bobName);
        open.putExtra("type", "imUser");
        SmackChatActivity_ screen = Robolectric.buildActivity(SmackChatActivity_.class, open).setup().get();
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.chatRecycle);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(0, chats.noRead(bobName));

        ((EditText) screen.findViewById(R.id.tvEdit)).setText("hi Bob");
        screen.findViewById(R.id.sendBtn).performClick();
        Message got = toBob.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        assertEquals("hi Bob", got.getBody());
        DefaultExtensionElement info = (DefaultExtensionElement) got.getExtension("chatinfo", "http://www.evvirio.com/bpm/chat");
        assertEquals("text", info.getValue("type"));
        assertEquals("Alice", info.getValue("fromName"));
        assertEquals(2, rows.getAdapter().getItemCount());

        chat.sendMessage(message("how are you", "Bob"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 3;
            }
        });
        java.util.Set<String> texts = new java.util.HashSet<>();
        for (ChatModel row : chats.getAllInform(bobName)) {
            texts.add(row.getUserContent());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("hello Alice", "hi Bob", "how are you")), texts);
    }

    @Test
    public void groupChatGoesThroughTheRoom() throws Exception {
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        // a new room each run: rooms are kept with their history
        String roomJid = (System.nanoTime() % 1000000000L) + "@conference.localhost";
        final MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(roomJid);
        room.create(bobName);
        room.sendConfigurationForm(new org.jivesoftware.smackx.xdata.Form(org.jivesoftware.smackx.xdata.packet.DataForm.Type.submit));
        final BlockingQueue<Message> inRoom = new LinkedBlockingQueue<>();
        room.addMessageListener(new org.jivesoftware.smack.MessageListener() {
            @Override
            public void processMessage(Message message) {
                inRoom.add(message);
            }
        });

        loggedInToChat();
        Intent open = new Intent(app, SmackChatActivity_.class);
        open.putExtra("UID", roomJid);
        open.putExtra("username", "Team");
        open.putExtra("userid", roomJid);
        open.putExtra("type", "imGroup");
        final SmackChatActivity_ screen = Robolectric.buildActivity(SmackChatActivity_.class, open).setup().get();
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.chatRecycle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendsGroupsTest.field(screen, "multiUserChat") != null;
            }
        });
        Message m = room.createMessage();
        m.setBody("welcome");
        m.addExtension(message("", "Team").getExtension("chatinfo", "http://www.evvirio.com/bpm/chat"));
        room.sendMessage(m);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 1;
            }
        });
        ((EditText) screen.findViewById(R.id.tvEdit)).setText("thanks");
        screen.findViewById(R.id.sendBtn).performClick();
        Message got;
        do {
            got = inRoom.poll(10, TimeUnit.SECONDS);
            assertNotNull(got);
        } while (!"thanks".equals(got.getBody()));
        assertEquals(roomJid + "/alice", got.getFrom());
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
