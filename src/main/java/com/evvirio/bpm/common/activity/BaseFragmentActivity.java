/*
 * Shared base activity that ties each screen into app-wide plumbing: it registers with the
 * application and a LifecycleDispatcher, listens on the event bus and for an app-message
 * broadcast, and routes bus operations by name in onEventMainThread. It also runs the XMPP chat
 * pipeline. An "XMPPInit" event calls imSmack, which connects and logs in on a background thread,
 * drains offline messages through refresh, and posts "XMPPInitSuccess". That event sends presence
 * and adds this activity as chat listener, so chatCreated feeds every later message into refresh,
 * which stores it through ChatDao and posts UI, download and notification work. A foreground flag
 * gates the gesture-lock screen on resume, and helpers wrap toasts, loading dialogs and dialog
 * fragments.
 */
package com.evvirio.bpm.common.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.lifecycle.LifecycleDispatcher;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.DES;
import com.evvirio.bpm.common.utils.DialogUtil;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.CreateDialogFragment;
import com.evvirio.bpm.common.widget.dialog.DialogFragmentHelper;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialogLoading;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.login.TicketLoginActivity;
import com.evvirio.bpm.setting.UnLockAcitivity_;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.evvirio.bpm.upgrade.UpgradePopupWindow;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the Smack ChatManagerListener and as the CreateDialogFragment source, handing the
 * dialog-fragment work to DialogFragmentHelper.
 */
public class BaseFragmentActivity extends AppCompatActivity implements IActivity, ChatManagerListener,CreateDialogFragment {

    /**
     * Window in milliseconds within which a second exit() call quits the app.
     */
    private final long time = 3000;
    public NotificationManager mNotificationManager;
    public static final int REQUEST_CODE_LOCK = 101;
    public static final int MAIN_WEB_CODE = 2;
    public static final int MANUAL_SETTING_CODE = 120;
    public static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Preference accessor created in onCreate; setContentView reads the theme from it, so it must
     * exist before any layout is set.
     */
    protected DataShare_ dataShare;
    /**
     * Time of the last exit() press; 0 means no press yet.
     */
    private long firstTime = 0;
    /**
     * Single loading dialog shared by onCreateDialog(12), showRXDialog and hideRXDialog; null
     * means none has been built.
     */
    private RxDialogLoading rxDialogLoading;

    protected LBNavigatorTitle mNavigatorTitle;
    /**
     * Non-null only between showTransDialog and removeTransDialog, which keeps a second call from
     * stacking dialogs.
     */
    private Dialog customProgressDialog;

    private DialogFragmentHelper dialogFragmentHelper;

    private AppMessageReceiver receiver;

    /**
     * Only setForeground writes this, and this class only ever sets it to false; onResume runs
     * onForeground just when something else has set it true.
     */
    private boolean foreground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the context is ready for the preference store, the receiver
        // and the system services below.
        super.onCreate(savedInstanceState);
        dataShare = new DataShare_(this);
        dialogFragmentHelper = new DialogFragmentHelper(this);
        // Added here and removed in onDestroy, so the application's list tracks exactly the live
        // activities of this type.
        LiveBosApplication.getApplication().addActivity(this);
        LifecycleDispatcher.get().onActivityCreated(this, savedInstanceState);
        receiver = new AppMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evvirio.bpm.app.action.Message");
        // Registered for the whole activity lifetime; onDestroy unregisters it, which is why the
        // null check there guards against an onCreate that failed before this line.
        registerReceiver(receiver, intentFilter);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Listens before the screen's first request (onCreate, afterViews) can be answered.
        EventHelper.register(this);

    }

    /**
     * Inner receiver, so it can reach this activity's onMessageReceive hook.
     */
    class AppMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored, so the hook only ever sees the
            // app-message action.
            if (intent == null || !"com.evvirio.bpm.app.action.Message".equals(intent.getAction()))
                return;
            // The current IM session is flagged for rendering before the subclass hook runs.
            AppSession.getInstance().getCurrentIm().setRender(true);
            onMessageReceive(context, intent);
        }
    }


    /**
     * Empty hook; subclasses override it to react to the app-message broadcast.
     */
    public void onMessageReceive(Context context, Intent intent) {

    }


    //添加与服务端连接监听
    private void addSmackListener() {
        // Needs an open connection; it is only called after "XMPPInitSuccess", once login has
        // finished.
        ChatManager chatmanager = ChatManager.getInstanceFor(AppSession.getInstance().getXmppConnect().getConnection());
        chatmanager.addChatListener(this);
    }

    /**
     * Turns one incoming chat stanza into a stored chat row, then posts update events, starts a
     * download for media, and may raise a notification. The message body arrives already read as
     * result.
     */
    public void refresh(Message message, String result) {
        String uservoicemsg = result.trim();
        ChatDao mChatDao = new ChatDao();
        String userid = "";
        String msgtile = "";
        List<ExtensionElement> extensionList = message.getExtensions();
        // Only the first extension is read, so the stanza must carry at least one; its name and
        // namespace then look up the custom element holding type, sender name, date, size and
        // sendName.
        String namespace = extensionList.get(0).getNamespace().toString();
        String elName = extensionList.get(0).getElementName().toString();
        DefaultExtensionElement der = (DefaultExtensionElement) message.getExtension(elName,
                namespace);
        String type = der.getValue("type");
        String username = der.getValue("fromName");
        String usertimue = der.getValue("date");
        String userVoiceTime = der.getValue("size");
        String sendName = der.getValue("sendName");
        // The receive time in milliseconds becomes remote_id, the key that later download updates
        // use to find this row.
        long res = System.currentTimeMillis();
        String remote_id = "" + res;
        String from = message.getFrom();
        // Base URL for the sender's avatar; the sender id is appended below.
        String userheadicon = AppSession.getInstance().getServerUrl() + "/BPMServlet?_SERVLET_TOKEN_=Picture&UserID=";
        boolean ownMessage = false;
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj = new JSONObject();


            // A sender containing "." plus the app key is split two ways: the text before the
            // first dot is the conversation id and the text after "/" is the sender. Example:
            // "g1.KEY@host/u42" gives userid "g1" and an avatar URL ending in "u42".
            if (from.contains("." + AppSession.getInstance().getCurrentIm().getIM_APPKEY())) {
                String url = from.split("\\.")[0];
                userid = url;
                userheadicon = userheadicon + from.split("\\/")[1];
                String id = from.split("\\/")[1];
                // A message whose sender is the logged-in user stops here; the finally block also
                // checks ownMessage, so nothing is stored, posted or notified.
                if (!id.equals(AppSession.getInstance().getUser().getUserId())) {
                    jsonObj.put("uservoiceurl", username);
                    jsonObj.put("sendName", sendName);
                } else {
                    ownMessage = true;
                    return;
                }
            } else {
                // Plain sender: the id is the text before "@", e.g. "u7@host/res" gives "u7", used
                // both as userid and avatar id.
                String url = from.split("@")[0];
                userid = url;
                userheadicon = userheadicon + url;
            }
            jsonObj.put("remote_id", remote_id);
            jsonObj.put("userid", userid);
            jsonObj.put("username", username);
            jsonObj.put("usercontent", uservoicemsg);
            // The string type is stored first and replaced below by a numeric code for known
            // kinds: text 0, image 2, voice and audio 4, file 6, location 8; any other kind keeps
            // the string.
            jsonObj.put("type", type);
            jsonObj.put("messagetype", 1);


            if (type.equals("text")) {
                msgtile = uservoicemsg;
                jsonObj.put("type", 0);
            } else if (type.equals("location")) {
                msgtile = getString(R.string.locate_share);
                jsonObj.put("type", 8);
            } else if (type.equals("voice")) {
                msgtile = getString(R.string.voicemsg);
                jsonObj.put("sendstate", 0);
                jsonObj.put("uservoicetime", userVoiceTime);
                jsonObj.put("type", 4);
            } else if (type.equals("image")) {
                msgtile = getString(R.string.picmsg);
                jsonObj.put("type", 2);
            } else if (type.equals("audio")) {
                jsonObj.put("type", 4);
            } else if (type.equals("file")) {
                msgtile = getString(R.string.filemsg);
                jsonObj.put("type", 6);
                DES crypt = new DES();
                // A file body is two DES-encoded parts separated by "|": the first decodes to the
                // name whose extension picks the icon and is also sent as the download password,
                // and the second decodes to the display name.
                String miFile = uservoicemsg.split("\\|")[0];
                String unFile = uservoicemsg.split("\\|")[1];
                String jmFileName = crypt.Decode(miFile).toString().trim();
                String suffix = FilenameUtils.getExtension(jmFileName).toString().trim();
                String fileName = crypt.Decode(unFile).toString().trim();
                String fileURl = dataShare.xmppDocIP().get() + "/filedownload?password="
                        + miFile + "&action=download";
                jsonObj.put("imagelocal", CLJUtils.getFileImageResId(suffix));
                jsonObj.put("imageurl", fileName);
                jsonObj.put("sendstate", 0);
                jsonObj.put("size", userVoiceTime + "k");
                jsonObj.put("uservoicepath", fileURl);
            }
            // The sender's date is kept when present; otherwise the local receive time is
            // formatted.
            jsonObj.put("time", StringUtils.defaultString(usertimue, CLJUtils.timedate(res)));
            jsonObj.put("userheadicon", userheadicon);
            jsonArray.put(jsonObj);
            // One-element array, so each call inserts exactly one row.
            mChatDao.insert(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // finally runs even after the return inside try, so this guard is what stops the
            // follow-up work for own messages.
            if (ownMessage)
                return;
            try {
                // Posted for every stored message, whatever its type.
                EventHelper.post(new EventData("IM_UpdateNotify"));
                // Text and file messages need no local copy, so their content goes straight to the
                // chat screen as an event.
                if (type.equals("text") || type.endsWith("file")) {
                    EventData data = new EventData("smack_chat_from");
                    data.put("type", type);
                    data.put("content", uservoicemsg);
                    data.put("remote_id", remote_id);
                    EventHelper.post(data);
                } else {
                    // Every other type (image, voice, audio, location) treats the body as an
                    // encoded file name: it is downloaded under a random UUID name that keeps the
                    // decoded extension, and remote_id is passed so the later "smack_update" event
                    // can patch this row.
                    DES crypt = new DES();
                    String mifileURl = dataShare.xmppDocIP().get() + "/filedownload?password="
                            + uservoicemsg + "&action=download";
                    String jmext = crypt.Decode(uservoicemsg).toString().trim();
                    String suffix = FilenameUtils.getExtension(jmext);
                    String fileName2 = UUID.randomUUID().toString() + "." + suffix;
                    CLJUtils.downLoadFile(this, mifileURl, from, fileName2, type, remote_id,
                            userVoiceTime, null);
                }
                // The flag is set true in onStop and false in onResume, so notifications appear
                // only while no screen of this type is resumed; using userid.hashCode() as the id
                // makes each conversation replace its own notification.
                if (LiveBosApplication.getApplication().isShowNotificationMsg())
                    CLJUtils.sendNotification(mNotificationManager, this, R.drawable.logo_48px, username,
                            msgtile, mChatDao.noRead(userid), openIntent(userid, username, userid), userid.hashCode());
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Builds the tap target for a chat notification. UID and userid receive the same value from
     * refresh. If the connection is down it posts "XMPPReConnect" and returns an intent with no
     * target.
     */
    private Intent openIntent(String UID, String username,String userid) {
        XMPPTCPConnection connect = AppSession.getInstance().getXmppConnect().getConnection();
        Intent intent = new Intent();
        if (connect != null && connect.isConnected()) {
            intent.setClass(this, SmackChatActivity_.class);
            intent.putExtra("UID", UID);
            intent.putExtra("username", username);
            intent.putExtra("userid", userid);
            intent.putExtra("type", "imUser");
            // NEW_TASK lets the intent start an activity from outside this activity's task, as
            // when it is fired from a notification.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            EventHelper.post(new EventData("XMPPReConnect"));
        }
        return intent;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The theme has to be applied before super.setContentView inflates the layout, or the
        // views would use the old theme.
        int theme = dataShare.theme().get();
        setTheme(theme);
        super.setContentView(layoutResID);
        // Null when the layout has no view with this id.
        mNavigatorTitle = (LBNavigatorTitle) findViewById(R.id.winhead);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus, the receiver and the application list are all released here, matching what
        // onCreate set up.
        EventHelper.unregister(this);
        if (receiver != null)
            unregisterReceiver(receiver);
        LiveBosApplication.getApplication().removeActivity(this);
        LifecycleDispatcher.get().onActivityDestroyed(this);
        setForeground(false);
    }

    @Override
    protected void onResume() {
        // Registering before super.onResume and unregistering in onPause means bus events reach
        // the screen only while it is resumed.
        EventHelper.register(this);
        super.onResume();
        LifecycleDispatcher.get().onActivityResumed(this);
        // A resumed screen handles messages itself, so system notifications are turned off.
        LiveBosApplication.getApplication().setShowNotificationMsg(false);
        // Lock check runs only when the foreground flag was raised before resuming.
        if (isForeground())
            onForeground();
    }

    @Override
    protected void onPause() {
        EventHelper.unregister(this);
        super.onPause();
        LifecycleDispatcher.get().onActivityPaused(this);
        setForeground(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The most recently started activity becomes the application's current one.
        LiveBosApplication.getApplication().setCurrentActivity(this);
        LifecycleDispatcher.get().onActivityStarted(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleDispatcher.get().onActivityStopped(this);
        // Because the flag was just cleared, the check below always passes and every stop turns
        // notifications back on.
        setForeground(false);
        if (!isForeground())
            LiveBosApplication.getApplication().setShowNotificationMsg(true);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LifecycleDispatcher.get().onActivitySaveInstanceState(this, outState);
    }


    /**
     * Double-press exit. First press at t=10000 stores the time, shows the hint toast and returns
     * false; a press at 12000 (2000 ms, not above 3000) quits and returns true, while one at 14000
     * (4000 ms) just restarts the window.
     */
    protected boolean exit() {
        if (firstTime == 0 || System.currentTimeMillis() - firstTime > time) {
            firstTime = System.currentTimeMillis();
            showToast("再次点击 退出应用");
            return false;
        } else {
            LiveBosApplication.getApplication().exitApp();
            return true;
        }
    }

    protected void showToast(String text) {
        showMessage(text);
    }

    /**
     * Bus handler that dispatches on the operation name; names not listed are ignored.
     */
    public void onEventMainThread(EventData event) {
        if (event.getOp().equals("network_error")) {
            String message = (String) event.get("message");
            // A missing or empty message falls back to the generic network-error text.
            String error1 = StringUtils.defaultIfEmpty(message, getString(R.string.neterror));
            showError(error1);
        } else if (event.getOp().equals("nologin")) {
            // On a "nologin" event the login screen is opened and this activity finishes, so back
            // does not return to it.
            Intent loginIntent = new Intent(this, TicketLoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else if (event.getOp().equals("push_error")) {
            String pushError = (String) event.get("message");
            if (pushError == null)
                pushError = "消息推送服务启动失败!";
            showError(pushError);
        } else if (event.getOp().equals("upgrade")) {
            // The upgrade popup appears only when auto-update is switched on in preferences.
            if (dataShare.openAutoUpdate().get())
                new UpgradePopupWindow(this).show(this);
        }else if (event.getOp().equals("SMACK_ERROR")){
            String params = (String) event.get("params");
            showError(params);
        }else if (event.getOp().equals("XMPPReConnect")){
            // Reconnect order matters: mark IM disconnected, close and drop the old connection,
            // then post "XMPPInit" so imSmack builds a fresh one.
            showWarning("重连中...");
            LiveBosApplication.getApplication().setSmackConnec(false);
            XMPPTCPConnection connec = AppSession.getInstance().getXmppConnect().getConnection();
            closeConnection(connec);
            AppSession.getInstance().getXmppConnect().setConnection(null);
            EventHelper.post(new EventData("XMPPInit"));
        }else if(event.getOp().equals("XMPPInit")){
            imSmack();
        }else if (event.getOp().equals("XMPPInitSuccess")){
            try {
                Presence newP = new Presence(Presence.Type.available);
                newP.setStatus("我是在线状态");
                // Announces the user as available right after login and the offline drain.
                AppSession.getInstance().getXmppConnect().getConnection().sendStanza(newP);
                //设置当前IM连接成功。
                LiveBosApplication.getApplication().setSmackConnec(true);
                // The add-chat flag is set and read back, then cleared once the listener is
                // attached, so one success event adds the listener once; the IM type must be
                // "XMPP".
                LiveBosApplication.getApplication().setAddChat(true);
                boolean isAddListener = LiveBosApplication.getApplication().isAddChat();
                if ("XMPP".equals(ImUtils.imType()) && LiveBosApplication.getApplication().isSmackConnec() && isAddListener) {
                    LiveBosApplication.getApplication().setAddChat(false); //状态设置为false
                    this.addSmackListener();
                }
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }else if(event.getOp().equals("smack_update"))  {//文件下载结束后，进行更新界面
            // Runs after a media download finishes: the stored row found by remote_id gets its
            // local path. Values are escaped and written as column assignments, e.g. voice file
            // a.amr becomes UserVoicePath='a.amr'. Location changes nothing, and "smack_chat_from"
            // is posted so the chat screen reloads.
            ChatDao mChatDao = new ChatDao();
            String messagetype = (String) event.get("messagetype");
            String voiceName = (String) event.get("filename");
            String remote_id = (String) event.get("remote_id");
            String userVoiceTime = (String) event.get("size");
            if (messagetype.equals("audio")) {
                voiceName = "imageUrl=" + DatabaseUtils.sqlEscapeString(String.valueOf(voiceName));
                mChatDao.updateFilePath(voiceName, remote_id);
            } else if (messagetype.equals("image")) {
                voiceName = "imageLocal=" + DatabaseUtils.sqlEscapeString(String.valueOf(voiceName));
                mChatDao.updateFilePath(voiceName, remote_id);
            } else if (messagetype.equals("voice")) {
                voiceName = "UserVoicePath=" + DatabaseUtils.sqlEscapeString(String.valueOf(voiceName));
                userVoiceTime = "UserVoiceTime=" + DatabaseUtils.sqlEscapeString(String.valueOf(userVoiceTime));
                mChatDao.updateFilePath(voiceName, remote_id);
                mChatDao.updateVoiceTime(userVoiceTime, remote_id);
            } else if (messagetype.equals("location")) {
            }

            EventHelper.post(new EventData("smack_chat_from"));
        }
    }

    /**
     * Runs on imSmack's background thread after login. Messages from the service's own app-key
     * address are skipped, the rest go through refresh, then all are deleted on the server so they
     * are not delivered again. "XMPPInitSuccess" comes last, so the live chat listener is added
     * only after the backlog is stored.
     */
    private void offlineManager(XMPPTCPConnection conn) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        OfflineMessageManager mOM = new OfflineMessageManager(conn);
        List<Message> list = mOM.getMessages();
        //遍历每一条离线信息
        for (Message message : list) {
            String serviveName = AppSession.getInstance().getCurrentIm().getIM_APPKEY();
            String uName = message.getFrom();
            if (!serviveName.equals(uName)) {
                refresh(message,message.getBody());
            }
        }
        mOM.deleteMessages();
        EventHelper.post(new EventData("XMPPInitSuccess"));
    }

    /**
     * Null-safe; disconnect is skipped for a connection already closed, and ack predicates are
     * cleared either way.
     */
    private void closeConnection(XMPPTCPConnection connect) {
        if (connect != null) {
            if (connect.isConnected()) {
                connect.disconnect();
            }
            connect.removeAllRequestAckPredicates();
        }
    }

    /**
     * initXmpp sets up the session connection; only a non-null, unconnected one is connected, on a
     * new thread so network work stays off the UI thread. Any Smack, IO or XMPP failure is posted
     * as "SMACK_ERROR", which the bus handler shows as an error toast.
     */
    private void  imSmack(){
        //smack进行初始化。
        AppSession.getInstance().getXmppConnect().initXmpp();
        final XMPPTCPConnection connection = AppSession.getInstance().getXmppConnect().getConnection();
        if (connection != null &&
                !connection.isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again inside the thread because the connection may have
                        // connected before the thread ran.
                        if (connection.isConnected()) {
                        } else {
                            //连接服务器
                            String username = AppSession.getInstance().getCurrentIm().getIM_USER();
                            String pwd = AppSession.getInstance().getCurrentIm().getPWD();
                            connection.connect();
                            connection.login(username, pwd);
                            offlineManager(connection);
                        }
                    } catch (SmackException e) {
                        //smack出错
                        EventData data = new EventData("SMACK_ERROR");
                        data.put("params", e.toString());
                        EventHelper.post(data);
                        e.printStackTrace();
                    } catch (IOException e) {
                        EventData data = new EventData("SMACK_ERROR");
                        data.put("params", e.toString());
                        EventHelper.post(data);
                        e.printStackTrace();
                    } catch (XMPPException e) {
                        EventData data = new EventData("SMACK_ERROR");
                        data.put("params", e.toString());
                        EventHelper.post(data);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }



    public void showMessage(String message) {
        RxToast.info(message);
    }

    public void showWarning(String message) {
        RxToast.warning(message);
    }


    public void showError(String error) {
        RxToast.error(error);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Id 12 builds and shows the shared loading dialog with no text, the same one showRXDialog
        // uses; the super result is still returned.
        if (12 == id) {
            if (rxDialogLoading == null) {
                rxDialogLoading = new RxDialogLoading(this, R.style.dialog);
                rxDialogLoading.show();
                rxDialogLoading.setCancelable(false);
                rxDialogLoading.setLoadingText(null);
                rxDialogLoading.setCancelClickListener(new RxDialogLoading.OnCancelClickListener() {
                    @Override
                    public void onItemClick() {
                        rxDialogLoading.dismiss();
                    }
                });
            }
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * 为新会话添加消息监听，收到消息后保存并刷新
     *
     * @param chat
     * @param createdLocally
     */
    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(new ChatMessageListener() {


            @Override
            public void processMessage(Chat chat, Message message) {

                // Every message in every chat, local or remote, goes through refresh with its
                // body.
                String result = message.getBody();
                refresh(message, result);
            }
        });

    }



    /**
     * Lets the next onForeground skip the lock screen once, e.g. when coming back from a result.
     */
    protected void stopShowLockActivity() {
        dataShare.stopShowLock().put(true);
    }


    /**
     * The gesture lock applies only when a non-blank code is saved and the show-lock setting is
     * on.
     */
    public boolean useGesturePass() {
        String code = dataShare.lock().get();
        boolean showLock = dataShare.showLock().get();
        return StringUtils.isNotBlank(code) && showLock;
    }

    public void onForeground() {
        // The skip flag is used once: if set it is cleared and the lock is skipped, otherwise the
        // unlock screen opens with CLEAR_TOP.
        if (useGesturePass()) {

            if (dataShare.stopShowLock().get())
                dataShare.stopShowLock().put(false);
            else
                UnLockAcitivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a started activity must not trigger the lock screen, so the skip is set
        // and the foreground flag cleared first.
        stopShowLockActivity();
        setForeground(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Adds a hide for every visible fragment to the given transaction; the caller must commit it,
     * and null entries from the manager are skipped.
     */
    public void hideFragments(FragmentManager fragmentManager, FragmentTransaction transaction) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }
        }
    }

    /**
     * Only one is shown at a time. A null message makes it not cancelable by an outside touch;
     * with text, an outside touch closes it.
     */
    public void showTransDialog(String msg) {
        if (customProgressDialog == null) {
            customProgressDialog = DialogUtil.createLoadingDialog(this, msg);
            if (msg == null)
                customProgressDialog.setCanceledOnTouchOutside(false);
            else
                customProgressDialog.setCanceledOnTouchOutside(true);
            customProgressDialog.show();
        }
    }

    public void removeTransDialog() {
        if (customProgressDialog != null) {
            try {
                // Any dismiss failure is swallowed, and the field is still cleared so the next
                // showTransDialog builds a new dialog.
                customProgressDialog.dismiss();
            } catch (Exception e) {

            }
            customProgressDialog = null;
        }
    }

    public void showRXDialog(String info) {
        // The text is set only when the dialog is first built; later calls reshow it with the old
        // text until hideRXDialog drops the instance.
        if (rxDialogLoading == null) {
            rxDialogLoading = new RxDialogLoading(this, R.style.dialog);
            rxDialogLoading.show();
            rxDialogLoading.setCancelable(false);
            rxDialogLoading.setLoadingText(info);
            rxDialogLoading.setCancelClickListener(new RxDialogLoading.OnCancelClickListener() {
                @Override
                public void onItemClick() {
                    // The cancel button only dismisses and keeps the instance, so a later
                    // showRXDialog shows the same dialog again.
                    rxDialogLoading.dismiss();
                }
            });
        } else
            rxDialogLoading.show();
    }

    public void hideRXDialog() {
        if (rxDialogLoading != null) {
            rxDialogLoading.dismiss();
            rxDialogLoading = null;
        }
    }

    /**
     * The confirm button runs the caller's listener; cancel only closes the dialog.
     */
    public void showDialog(String title, String msg, DialogInterface.OnClickListener mOkOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("确认", mOkOnClickListener);

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down that reaches the activity hides the soft keyboard for whichever view has
        // focus, if it has a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
            if (this.getCurrentFocus() != null)
                if (this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }
        return super.onTouchEvent(event);
    }


    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
        // Dialog-fragment creation, showing and dismissing all go through the helper built in
        // onCreate.
        return dialogFragmentHelper.onCreateDialogFramgent(id, args);
    }

    public void showDialogFragment(int id, Bundle args) {
        dialogFragmentHelper.showDialogFragment(id, args);
    }

    public void showDialogFragment(int id) {
        dialogFragmentHelper.showDialogFragment(id);
    }

    public void dismissDialogFragment(int id) {
        dialogFragmentHelper.dismissDialogFragment(id);
    }

    /**
     * Returns this activity typed as the base class, for callers that only hold a subclass or
     * context.
     */
    public BaseFragmentActivity getBaseActivity() {
        return this;
    }




}
