/*
 * Runs the app's chat against a real XMPP server on PORT, which a script starts once per class,
 * with a second Smack client in bob as the peer. writeData gives every test fresh account names,
 * and closeConnections drops both connections after each test. loggedInToChat points the nav's
 * file server at the test HTTP server with the DES key, logs in through the login screen and waits
 * for the app's XMPP flag. The tests cover text in both directions, offline messages, pictures and
 * files through the upload and download endpoints, the unread count on the notices tab and list,
 * the call list handed to a web page, a refused upload, and a group room.
 */
package com.evvirio.bpm.im;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.login.BPMLoginActitvity;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.common.utils.DES;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.model.ChatModel;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.evvirio.bpm.smack.ui.adapter.ChatReccleAdapter;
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
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat against the XMPP server of tools/xmpp (ejabberd on 127.0.0.1:15222, started here when it
 * is not running); bob is a second client in the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
    /**
     * The same port is written into the app's data by ImData.write and used by this test's own
     * connections.
     */
    static final int PORT = 15222;
    /**
     * DES_KEY is handed to the app as the nav's k value. The test uses the same key to encode the
     * file names it uploads and to decode the names the app sends.
     */
    private static final String DES_KEY = "chatkey1";

    @BeforeClass
    public static void startXmppServer() throws Exception {
        // inheritIO shows the script's output. A non-zero exit fails the whole class before any
        // test runs.
        Process p = new ProcessBuilder("bash", "tools/xmpp/xmpp.sh", "start").inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private XMPPTCPConnection bob;
    /**
     * JUnit makes a new instance for every test, so each test gets its own base-36 nanoTime suffix
     * and its own account names.
     */
    private final String suffix = Long.toString(System.nanoTime(), 36);
    private String alice;
    private String bobName;

    @Override
    protected void writeData(File dir) throws IOException {
        // fresh XMPP accounts for each test, so no offline message of an earlier run is left
        alice = "alice" + suffix;
        bobName = "bob" + suffix;
        // ImData.write lays down the standard files. The next lines rename the app user in
        // nav.json and the peer in users.json to the suffixed names.
        ImData.write(dir, PORT);
        String nav = new String(java.nio.file.Files.readAllBytes(new File(dir, "nav.json").toPath()), "UTF-8");
        write(dir, "nav.json", nav.replace("u:'alice'", "u:'" + alice + "'"));
        String users = new String(java.nio.file.Files.readAllBytes(new File(dir, "users.json").toPath()), "UTF-8");
        write(dir, "users.json", users.replace("userId:'bob'", "userId:'" + bobName + "'"));
    }

    @After
    public void closeConnections() {
        // bob is null in tests that never create the peer, such as the call-list test.
        if (bob != null) {
            bob.disconnect();
        }
        // the app's connection ends with the test, before the process state is dropped
        XMPPTCPConnection own = com.evvirio.bpm.helper.AppSession.getInstance().getXmppConnect().getConnection();
        if (own != null) {
            own.disconnect();
        }
        // Clearing the flag means the next test's wait in loggedInToChat waits for its own new
        // connection.
        LiveBosApplication.getApplication().setSmackConnec(false);
    }

    private static XMPPTCPConnection account(String user) throws Exception {
        // The connection runs without TLS, so registration has to be allowed over an insecure
        // connection before createAccount. The returned connection is connected but not logged in;
        // callers either log in or disconnect.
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
        // A plain text message with an empty size.
        return message(body, fromName, "text", "");
    }

    /**
     * Builds a message in the form the app reads: the body plus a chatinfo extension in the app's
     * namespace. The extension holds type, fromName, a date formatted by CLJUtils.timedate, size,
     * and sendName equal to fromName.
     */
    private static Message message(String body, String fromName, String type, String size) {
        Message m = new Message();
        m.setBody(body);
        DefaultExtensionElement e = new DefaultExtensionElement("chatinfo", "http://www.evvirio.com/bpm/chat");
        e.setValue("type", type);
        e.setValue("fromName", fromName);
        e.setValue("date", com.evvirio.bpm.common.utils.CLJUtils.timedate(System.currentTimeMillis()));
        e.setValue("size", size);
        e.setValue("sendName", fromName);
        m.addExtension(e);
        return m;
    }

    /** Logs alice in from the login screen and waits until the app is on XMPP with presence sent. */
    private String docsPath = "";

    /**
     * docsPath is added to the server URL as the file server's path. It is empty unless a test
     * sets it before calling this.
     */
    private Intent loggedInToChat() throws IOException {
        // the chat's file server is the stand-in; file names are DES-encoded with the key k
        String nav = new String(java.nio.file.Files.readAllBytes(new File(data, "nav.json").toPath()), "UTF-8");
        // The server URL ends in a slash, which is cut before docsPath is appended, so an empty
        // docsPath gives the bare server root.
        String docs = server.getUrl().substring(0, server.getUrl().length() - 1) + docsPath;
        // The nav's file-server entry f is replaced by the test server and the key k is added.
        // This happens before login so that the login answer carries them.
        write(data, "nav.json", nav.replace("f:'http://127.0.0.1:1'", "f:'" + docs + "', k:'" + DES_KEY + "'"));
        BPMLoginActitvity login = openLogin();
        setServer(login);
        logIn(login, "secret");
        waitForStart(login, MAIN);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The main screen being started is not enough; the chat steps need the app's XMPP
                // connection, which this flag reports.
                return LiveBosApplication.getApplication().isSmackConnec();
            }
        });
        close(loginScreen);
        // Returns the next intent the login screen started; the unread test builds the main screen
        // from it.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void afterLoginChatReceivesAndSendsText() throws Exception {
        // The app user's account is created and then released, so the app can log in as it.
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        final BlockingQueue<Message> toBob = new LinkedBlockingQueue<>();
        // The listener is added before the app can send, so bob's first incoming chat and its
        // messages are not missed.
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
                // ChatDao reads the app's stored chat rows. noRead counts unread rows from bob,
                // and it is 1 once the message is stored.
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
        // Opening the chat shows the one stored row and marks it read.
        assertEquals(0, chats.noRead(bobName));
        // Idling the main looper lets the RecyclerView lay out its children before a row's height
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(rows.getChildAt(0).getHeight() > 0);

        ((EditText) screen.findViewById(R.id.tvEdit)).setText("hi Bob");
        screen.findViewById(R.id.sendBtn).performClick();
        // Waits up to ten seconds; a null result fails the assertion that follows.
        Message got = toBob.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        assertEquals("hi Bob", got.getBody());
        DefaultExtensionElement info = (DefaultExtensionElement) got.getExtension("chatinfo", "http://www.evvirio.com/bpm/chat");
        assertEquals("text", info.getValue("type"));
        assertEquals("Alice", info.getValue("fromName"));
        // The sent message is added to the list: 1 + 1 = 2 rows.
        assertEquals(2, rows.getAdapter().getItemCount());

        chat.sendMessage(message("how are you", "Bob"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 3;
            }
        });
        // The texts are compared as a set because rows stored within the same second have no fixed
        // order.
        java.util.Set<String> texts = new java.util.HashSet<>();
        for (ChatModel row : chats.getAllInform(bobName)) {
            texts.add(row.getUserContent());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("hello Alice", "hi Bob", "how are you")), texts);
    }

    @Test
    public void messagesSentWhileAwayAreFetchedAtLoginBeforePresence() throws Exception {
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        // The message goes out while the app user is offline, so the server keeps it until the app
        // logs in.
        ChatManager.getInstanceFor(bob).createChat(alice + "@localhost").sendMessage(message("while you were away", "Bob"));
        loggedInToChat();
        ChatDao chats = new ChatDao();
        // No wait is needed: by the time loggedInToChat returns, the offline message is already
        // stored.
        assertEquals(1, chats.noRead(bobName));
        assertEquals("while you were away", chats.getAllInform(bobName).get(0).getUserContent());
        // fetched, then deleted on the server, then presence
        XMPPTCPConnection again = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(PORT).setSendPresence(false)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        again.connect();
        // The separate resource "check" keeps this session apart from the app's own.
        again.login(alice, "secret", "check");
        assertEquals(0, new org.jivesoftware.smackx.offline.OfflineMessageManager(again).getMessageCount());
        again.disconnect();
    }

    /** Messages that reach bob in one-to-one chats. */
    private BlockingQueue<Message> inbox() {
        final BlockingQueue<Message> in = new LinkedBlockingQueue<>();
        // The listener covers every chat bob gets, including chats the server opens when a message
        // arrives for him.
        ChatManager.getInstanceFor(bob).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(new ChatMessageListener() {
                    @Override
                    public void processMessage(Chat chat, Message message) {
                        in.add(message);
                    }
                });
            }
        });
        return in;
    }

    private SmackChatActivity_ chatWithBob() {
        // Opens a one-to-one chat screen with bob, using the same extras as the first test.
        Intent open = new Intent(app, SmackChatActivity_.class);
        open.putExtra("UID", "1002");
        open.putExtra("username", "Bob");
        open.putExtra("userid", bobName);
        open.putExtra("type", "imUser");
        return Robolectric.buildActivity(SmackChatActivity_.class, open).setup().get();
    }

    /** Bob's client puts a file on the chat's file server under the encoded name. */
    private void upload(String encName, byte[] content) throws IOException {
        // One multipart part named "file". The stored name travels in the URL's password
        // parameter, with action=upload.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", "f", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), content))
                .build();
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getUrl() + "fileupload?action=upload&password=" + encName).post(body).build()).execute();
        assertEquals(200, r.code());
        r.close();
    }

    /**
     * Fetches a stored file by its encoded name and fails unless the server answers 200.
     */
    private byte[] download(String encName) throws IOException {
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getUrl() + "filedownload?password=" + encName + "&action=download").build()).execute();
        assertEquals(200, r.code());
        byte[] b = r.body().bytes();
        r.close();
        return b;
    }

    /** Where the list shows a row of the kind; rows of one second have no fixed order. */
    private static int position(RecyclerView rows, int kind) {
        // Returns -1 when no row has the kind; callers pass the result straight to ImData.row.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (rows.getAdapter().getItemViewType(i) == kind) {
                return i;
            }
        }
        return -1;
    }

    private ChatModel stored(ChatDao chats, int kind) {
        // Returns the first stored row from bob with the given type, or null when there is none.
        for (ChatModel m : chats.getAllInform(bobName)) {
            if (m.getType() == kind) {
                return m;
            }
        }
        return null;
    }

    private static byte[] png(int rgb) throws IOException {
        // A 4x4 RGB image with one coloured pixel, so pictures made with different colours give
        // different PNG bytes.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] read(String path) throws IOException {
        return java.nio.file.Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Taps a pick button and checks that the intent is GET_CONTENT with the given mime type. It
     * answers with the file's URI, waits for bob to receive something, and returns that message.
     */
    private Message sentByPicking(final SmackChatActivity_ screen, int button, String mimeType, File file,
                                  final BlockingQueue<Message> toBob) {
        screen.findViewById(button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(mimeType, pick.intent.getType());
        shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !toBob.isEmpty();
            }
        });
        return toBob.poll();
    }

    @Test
    public void imagesAndFilesGoThroughTheFileServer() throws Exception {
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        BlockingQueue<Message> toBob = inbox();
        loggedInToChat();
        final SmackChatActivity_ screen = chatWithBob();
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.chatRecycle);
        final ChatDao chats = new ChatDao();
        // The test encodes names with the same DES class and key as the app, so both sides agree
        // on stored names.
        DES des = new DES();
        Chat chat = ChatManager.getInstanceFor(bob).createChat(alice + "@localhost");

        // Bob's picture: the app fetches it from the file server by the encoded name
        byte[] picture = png(0xff0000);
        // The encoded name is both the file's key on the server and the whole body of the image
        // message.
        String pictureName = des.Encode("b7.png", DES_KEY);
        upload(pictureName, picture);
        chat.sendMessage(message(pictureName, "Bob", "image", ""));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ChatModel> got = chats.getAllInform(bobName);
                // the row comes first, its downloaded file later
                return got.size() == 1 && !"".equals(got.get(0).getImageLocal()) && rows.getAdapter().getItemCount() == 1;
            }
        });
        // The stored row's type decides the view type; bob's picture shows as FROM_USER_IMG.
        assertEquals(ChatReccleAdapter.FROM_USER_IMG, rows.getAdapter().getItemViewType(0));
        assertArrayEquals(picture, read(chats.getAllInform(bobName).get(0).getImageLocal()));
        // Tapping the picture starts ImageViewActivity with a one-item list holding the local path
        // of the downloaded file.
        ImData.row(rows, 0).findViewById(R.id.image_message).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.evvirio.bpm.smack.ui.ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(java.util.Collections.singletonList(chats.getAllInform(bobName).get(0).getImageLocal()),
                viewer.getStringArrayListExtra("images"));

        // Bob's file: a row with its name and size, downloaded when tapped
        byte[] report = "quarterly report".getBytes("UTF-8");
        String reportName = des.Encode("r9.pdf", DES_KEY);
        upload(reportName, report);
        // A file message's body is the encoded stored name and the encoded display name, joined by
        // "|". The size "1" is shown as "1k".
        chat.sendMessage(message(reportName + "|" + des.Encode("report.pdf", DES_KEY), "Bob", "file", "1"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 2;
            }
        });
        View row = ImData.row(rows, position(rows, ChatReccleAdapter.FROM_USER_File));
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals("1k", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        // Before it is tapped, the row shows the not_download text, and the file is not fetched.
        assertEquals(screen.getString(R.string.not_download), ((TextView) row.findViewById(R.id.file_state)).getText().toString());
        // Tapping starts the download. The stored row's send state becomes 1, and getUserVoicePath
        // holds the local copy.
        row.findViewById(R.id.file_layout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(chats, ChatReccleAdapter.FROM_USER_File).getSendState() == 1;
            }
        });
        assertArrayEquals(report, read(stored(chats, ChatReccleAdapter.FROM_USER_File).getUserVoicePath()));

        // Alice sends a picture and a file: uploaded first, then named in the message
        File photo = folder.newFile("photo.png");
        // A different colour from bob's picture, so the upload check cannot pass on his bytes.
        java.nio.file.Files.write(photo.toPath(), png(0x00ff00));
        Message got = sentByPicking(screen, R.id.btnImage, "image/*", photo, toBob);
        DefaultExtensionElement info = (DefaultExtensionElement) got.getExtension("chatinfo", "http://www.evvirio.com/bpm/chat");
        assertEquals("image", info.getValue("type"));
        assertEquals("Alice", info.getValue("fromName"));
        // The body is the encoded stored name, which decodes to a name ending in ".png".
        assertTrue(des.Decode(got.getBody()).endsWith(".png"));
        assertArrayEquals(read(photo.getPath()), download(got.getBody()));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(position(rows, ChatReccleAdapter.TO_USER_IMG) >= 0);

        File notes = folder.newFile("notes.txt");
        // A 1500-byte file, which the app sends with size "2".
        java.nio.file.Files.write(notes.toPath(), new byte[1500]);
        got = sentByPicking(screen, R.id.btnFile, "*/*", notes, toBob);
        info = (DefaultExtensionElement) got.getExtension("chatinfo", "http://www.evvirio.com/bpm/chat");
        assertEquals("file", info.getValue("type"));
        assertEquals("2", info.getValue("size"));
        // The split uses "\\|" because split takes a regex in which a bare "|" means alternation.
        String[] names = got.getBody().split("\\|");
        assertEquals("notes.txt", des.Decode(names[1]));
        assertArrayEquals(read(notes.getPath()), download(names[0]));
        row = ImData.row(rows, position(rows, ChatReccleAdapter.TO_USER_File));
        assertEquals("notes.txt", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void unreadChatsCountOnTheNotificationTabAndListUntilTheChatIsRead() throws Exception {
        String nav = new String(java.nio.file.Files.readAllBytes(new File(data, "nav.json").toPath()), "UTF-8");
        // A notification nav item is put first, so the main screen has a notices tab and list.
        write(data, "nav.json", nav.replace("nav:[", "nav:[{id:'2', type:'notification', describe:'Notices',"
                + " properties:{}, url:'', icon:'news'}, "));
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        final org.robolectric.android.controller.ActivityController<LiveBosMainActivity_> mainScreen =
                Robolectric.buildActivity(LiveBosMainActivity_.class, loggedInToChat()).setup();
        // Reflection reads the main tab bar's private buttons map; its "notification" entry holds
        // the unread badge field mUnreadNotify.
        final Object tab = ((java.util.Map<?, ?>) FriendsGroupsTest.field(mainScreen.get().rgMain, "buttons")).get("notification");
        Chat chat = ChatManager.getInstanceFor(bob).createChat(alice + "@localhost");
        chat.sendMessage(message("one", "Bob"));
        // times are kept to the second
        aSecondLater();
        chat.sendMessage(message("two", "Bob"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must reach 2: the tab's badge and the chat row in the notices list.
                return Integer.valueOf(2).equals(FriendsGroupsTest.field(tab, "mUnreadNotify"))
                        && chatRow(mainScreen.get()) != null && chatRow(mainScreen.get()).UnReadNumber == 2;
            }
        });
        // the notices list has a row for the chat: its name, newest message and count
        final android.widget.ListView notices = notices(mainScreen.get());
        // The row is found by identity with the model that chatRow returned, so its view is built
        // for that exact item.
        int at = rowOf(notices, chatRow(mainScreen.get()));
        View row = notices.getAdapter().getView(at, null, notices);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("two", ((TextView) row.findViewById(R.id.tvNewMessage)).getText().toString());

        // its tap opens the chat, which reads it; the main screen is in front again when it closes
        row.findViewById(R.id.recordContent).performClick();
        Intent open = shadowOf(mainScreen.get()).getNextStartedActivity();
        assertEquals(bobName, open.getStringExtra("userid"));
        assertEquals("imUser", open.getStringExtra("type"));
        // The main screen is paused, the chat is opened, then the chat is paused, the main screen
        // resumed, and the chat destroyed. This is the order Android uses when going back.
        mainScreen.pause();
        org.robolectric.android.controller.ActivityController<SmackChatActivity_> chatScreen =
                Robolectric.buildActivity(SmackChatActivity_.class, open).setup();
        assertEquals(2, ((RecyclerView) chatScreen.get().findViewById(R.id.chatRecycle)).getAdapter().getItemCount());
        chatScreen.pause();
        mainScreen.resume();
        chatScreen.stop().destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(0).equals(FriendsGroupsTest.field(tab, "mUnreadNotify"))
                        && chatRow(mainScreen.get()).UnReadNumber == 0;
            }
        });

        // deleted from the list, the chat comes back with its next message
        row = notices.getAdapter().getView(rowOf(notices, chatRow(mainScreen.get())), null, notices);
        // Deleting takes the chat's row out of the list, so chatRow soon returns null.
        row.findViewById(R.id.tvDelete).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatRow(mainScreen.get()) == null;
            }
        });
        // Without a new second, "three" would share the time of earlier messages.
        aSecondLater();
        chat.sendMessage(message("three", "Bob"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the new message counts, since the earlier two were read.
                return chatRow(mainScreen.get()) != null && chatRow(mainScreen.get()).UnReadNumber == 1;
            }
        });
    }

    /** Past the second of the last message, on the wall clock and on Robolectric's. */
    private static void aSecondLater() throws InterruptedException {
        // The sleep moves the wall clock that the server and stored times use. idleFor moves the
        // main looper's clock so delayed tasks due in that time run.
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    private static android.widget.ListView notices(LiveBosMainActivity_ main) {
        // Returns the NotifyFragment's inner ListView, or null when the main screen has no such
        // fragment.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.evvirio.bpm.notify.fragment.NotifyFragment) {
                return ((com.evvirio.bpm.notify.fragment.NotifyFragment) f).pulllist.getRefreshableView();
            }
        }
        return null;
    }

    /** The notices list's chat row (type XMPP), or null. */
    private static com.evvirio.bpm.notify.db.model.NotifyModel chatRow(LiveBosMainActivity_ main) {
        android.widget.ListView list = notices(main);
        // The list != null check lets this return null before the notices fragment exists.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.evvirio.bpm.notify.db.model.NotifyModel
                    && "XMPP".equals(((com.evvirio.bpm.notify.db.model.NotifyModel) item).Type)) {
                return (com.evvirio.bpm.notify.db.model.NotifyModel) item;
            }
        }
        return null;
    }

    private static int rowOf(android.widget.ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity, not equals, and returns -1 when the item is not in the
            // adapter.
            if (list.getAdapter().getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void callListHandsThePickedNumberToThePage() throws Exception {
        account(alice).disconnect();
        org.robolectric.fakes.RoboCursor calls = new org.robolectric.fakes.RoboCursor();
        calls.setColumnNames(java.util.Arrays.asList(android.provider.CallLog.Calls.NUMBER,
                android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.TYPE));
        // Three calls of types 1, 2 and 3. Each DATE is 600000 ms later than the one before, so
        // the third row is the newest and is listed first.
        calls.setResults(new Object[][]{{"13800000001", 1700000000000L, 1}, {"13800000002", 1700000600000L, 2},
                {"13800000003", 1700001200000L, 3}});
        // The cursor is served for the call-log URI, and the permission is granted, so the list
        // can read it.
        shadowOf(app.getContentResolver()).setCursor(android.provider.CallLog.Calls.CONTENT_URI, calls);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG);
        loggedIn();
        com.evvirio.bpm.model.AppItem item = new com.evvirio.bpm.model.AppItem();
        item.setType("bpmWebView");
        item.setDescribe("Visits");
        item.setUrl("/pages/visits.html");
        item.setProps(new java.util.HashMap<String, String>(java.util.Collections.singletonMap("hideHead", "false")));
        // The web page is opened as a standalone bpmWebView item, passed with the extras type 0,
        // appitem and isAlone.
        com.evvirio.bpm.main.ViewActivity_ view = Robolectric.buildActivity(com.evvirio.bpm.main.ViewActivity_.class,
                new Intent(app, com.evvirio.bpm.main.ViewActivity_.class).putExtra("type", 0).putExtra("appitem", item)
                        .putExtra("isAlone", true)).setup().get();
        com.evvirio.bpm.qr.fragment.BpmWebView page = (com.evvirio.bpm.qr.fragment.BpmWebView)
                view.getSupportFragmentManager().findFragmentById(R.id.flBody);

        // the page's openAddressBook() opens the call list, newest call first
        page.openAddressBook();
        final com.evvirio.bpm.main.ViewActivity_ host = view;
        // openAddressBook starts the call list asynchronously, so the test waits until an intent
        // for a result is pending.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(host).peekNextStartedActivityForResult() != null;
            }
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(com.evvirio.bpm.im.CallListActivity_.class.getName(), started.intent.getComponent().getClassName());
        CallListActivity_ list = Robolectric.buildActivity(CallListActivity_.class, started.intent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.mRecyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        View newest = ImData.row(rows, 0);
        assertEquals("13800000003", ((TextView) newest.findViewById(R.id.tv_column)).getText().toString());
        assertEquals(com.evvirio.bpm.common.utils.CLJUtils.timedate(1700001200000L),
                ((TextView) newest.findViewById(R.id.tvDate)).getText().toString());

        // Row 1 is the second newest, 13800000002. Tapping it finishes the list with RESULT_OK.
        ImData.row(rows, 1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(view).receiveResult(started.intent, android.app.Activity.RESULT_OK, shadowOf(list).getResultIntent());
        android.webkit.WebView web = (android.webkit.WebView) view.findViewById(R.id.newsWebView);
        // The number comes back to the page as a javascript: URL calling bpmCallback with a JSON
        // object holding phoneNumber.
        assertEquals("javascript:bpmCallback({\"phoneNumber\":\"13800000002\"})", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFileTheFileServerRefusesIsNotSent() throws Exception {
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        BlockingQueue<Message> toBob = inbox();
        // the login answer names a file server path that takes nothing
        docsPath = "/none";
        loggedInToChat();
        SmackChatActivity_ screen = chatWithBob();
        // An empty file is enough here: the upload is refused by path, not by content.
        File notes = folder.newFile("notes.txt");
        screen.findViewById(R.id.btnFile).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(notes)));
        waitForToast(screen.getString(R.string.sendFail));
        // After a refused upload nothing is added to the list and nothing reaches bob.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.chatRecycle)).getAdapter().getItemCount());
        assertTrue(toBob.isEmpty());
    }

    @Test
    public void groupChatGoesThroughTheRoom() throws Exception {
        account(alice).disconnect();
        bob = account(bobName);
        bob.login(bobName, "secret");
        // a new room each run: rooms are kept with their history
        String roomJid = (System.nanoTime() % 1000000000L) + "@conference.localhost";
        final MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(roomJid);
        // bob creates the room under his own name as nickname. Submitting an empty form accepts
        // the default settings, which opens the new room.
        room.create(bobName);
        room.sendConfigurationForm(new org.jivesoftware.smackx.xdata.Form(org.jivesoftware.smackx.xdata.packet.DataForm.Type.submit));
        final BlockingQueue<Message> inRoom = new LinkedBlockingQueue<>();
        // The listener collects every room message, including the welcome that bob himself sends.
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
                // The test only waits for the screen's multiUserChat field to be set, before
                // anything is sent into the room.
                return FriendsGroupsTest.field(screen, "multiUserChat") != null;
            }
        });
        Message m = room.createMessage();
        m.setBody("welcome");
        // The chatinfo extension is taken from message() with fromName "Team", so the room message
        // has the form the app reads.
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
        // Polls until "thanks" arrives, skipping other room messages such as the welcome echo.
        // Each poll waits up to ten seconds and fails if nothing comes.
        do {
            got = inRoom.poll(10, TimeUnit.SECONDS);
            assertNotNull(got);
        } while (!"thanks".equals(got.getBody()));
        // The app speaks in the room under the nickname "alice", not the suffixed account name.
        assertEquals(roomJid + "/alice", got.getFrom());
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
