package com.evvirio.bpm.support;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evvirio.bpm.app.R;

import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.login.BPMLoginActitvity;
import com.evvirio.bpm.login.ManualActivity_;
import com.evvirio.bpm.login.StartActivity;
import com.evvirio.bpm.login.server.LoginTicketDao;
import com.evvirio.bpm.login.push.PushServer;
import com.evvirio.bpm.login.server.LoginServer;
import com.evvirio.bpm.smack.XmppConnect;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the server stand-in on a data folder the test fills, the app's
 * start from its launcher activity, and waiting for the app's network answers.
 */
public abstract class AppTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the server data
     * under it never carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in startServer. Subclasses read app and server, and tests may rewrite files in data
     * while the server is already running.
     */
    protected Application app;
    protected File data;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow application reports these permissions as granted, so the app's permission
        // checks pass without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_CONTACTS);
        // The device shows the app's own task on top, as when a person uses it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, StartActivity.class);
        task.baseActivity = task.topActivity;
        // The ActivityManager shadow reports only this one task, with StartActivity as both its
        // top and base activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Order matters here: the folder must exist and be filled by writeData before
        // StandInServer.start is given it. Port 0 is passed, and the real port is read back later
        // with getPort in setServer.
        data = folder.newFolder("server");
        writeData(data);
        server = StandInServer.start(data, 0);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        // This runs even when there is no server, so the next test's new Application never meets
        // singletons that are bound to this one.
        resetProcess();
    }

    /**
     * The app keeps its session, HTTP client and event bus in static singletons, made once a
     * process; each test starts a new application in the same process, so they are dropped here.
     */
    private static void resetProcess() throws Exception {
        // Only these listed classes are reset. A static field in any other class keeps its value
        // across tests.
        for (Class<?> type : new Class<?>[]{AppSession.class, HttpServer.class, XmppConnect.class,
                ImageConfig.class, LoginServer.class, PushServer.class, EventBus.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only non-final reference fields other than String are nulled. Primitives,
                // strings and final fields keep their values.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    // The receiver is null because every field chosen here is static.
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Fills the stand-in's data folder before it starts.
     */
    protected abstract void writeData(File dir) throws IOException;

    /**
     * Writes the text as UTF-8 and replaces any existing file with the same name.
     */
    protected static void write(File dir, String name, String json) throws IOException {
        Files.write(new File(dir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the condition holds, letting the app's network calls answer.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The limit is 15 seconds of wall-clock time, counted from the first check.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs all main-looper work that is due now, so results that network threads
                // posted are delivered before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // A short real sleep gives background threads time to progress, because idling the
                // looper alone does not run them.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test at once; it is not retried.
            throw new AssertionError(e);
        }
        // This is reached only when the deadline passes and the condition never returned true.
        fail("timed out waiting for the app");
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns true once any toast shown so far in the test had exactly this text.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /**
     * The action of the intent that opens the main screen. loggedIn waits for it through
     * waitForStart.
     */
    public static final String MAIN = "com.evvirio.bpm.app.action.main";

    protected ActivityController<BPMLoginActitvity> loginScreen;

    protected BPMLoginActitvity openLogin() {
        // The login activity is built from the intent that StartActivity started, so it gets the
        // same action and extras as a real launch.
        loginScreen = Robolectric.buildActivity(BPMLoginActitvity.class, startApp()).setup();
        return loginScreen.get();
    }

    protected ActivityController<ManualActivity_> manualScreen;

    /**
     * Opens the server setting from the login screen and sends the address typed there.
     */
    protected ManualActivity_ typeServer(BPMLoginActitvity login, String address) {
        login.findViewById(R.id.self_setting_btn).performClick();
        // The button must start ManualActivity_ for a result with request code 120. The same
        // intent must also be the next plain started activity.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(120, started.requestCode);
        // This call also takes the entry off the started-activity queue, so later checks see only
        // the activities started after it.
        assertEquals(started.intent, shadowOf(login).getNextStartedActivity());
        assertEquals(ManualActivity_.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the screen is built here
        // from the captured intent.
        manualScreen = Robolectric.buildActivity(ManualActivity_.class, started.intent).setup();
        ManualActivity_ manual = manualScreen.get();
        ((EditText) manual.findViewById(R.id.edit_ip)).setText(address);
        manual.findViewById(R.id.btn_ip_set).performClick();
        return manual;
    }

    protected void setServer(BPMLoginActitvity login) {
        final ManualActivity_ manual = typeServer(login, "127.0.0.1:" + server.getPort());
        // The manual screen finishes itself once it has accepted the address. Its result is read
        // only after it has finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manual.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
        // Hands the manual screen's result back to the login screen by hand, as the system would
        // when the manual screen ends.
        shadowOf(login).receiveResult(new Intent(login, ManualActivity_.class), Activity.RESULT_OK,
                shadowOf(manual).getResultIntent());
        close(manualScreen);
    }

    protected void waitForStart(final Activity activity, final String action) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in the queue, so loggedIn can still take it afterwards.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && action.equals(next.getAction());
            }
        });
    }

    /**
     * Types user "alice" (tests put her in users.json) with the password and taps login.
     */
    protected void logIn(BPMLoginActitvity login, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText("alice");
        ((EditText) login.findViewById(R.id.login_passwd)).setText(password);
        // The username and password fields must be filled before this click, because the click
        // starts the login request.
        login.findViewById(R.id.bpm_login_btn).performClick();
    }

    /**
     * Logs in from the app's start as alice with password "secret" and returns the intent that
     * opens the main screen.
     */
    protected Intent loggedIn() {
        BPMLoginActitvity login = openLogin();
        setServer(login);
        logIn(login, "secret");
        // Seeing the main intent is not enough on its own. The next wait also holds until a login
        // ticket is stored, so later screens can find it.
        waitForStart(login, MAIN);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new LoginTicketDao().getLoginTicketInfo() != null;
            }
        });
        close(loginScreen);
        // Takes from the queue the same intent that waitForStart only peeked at.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Starts the app from its launcher activity and returns the screen it goes on to.
     */
    protected Intent startApp() {
        // The launcher must start the next screen. That intent is asserted non-null and handed
        // back to openLogin as its launch intent.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Advances the main looper by 1600 ms of virtual time, so any work the launcher posted
        // with a delay up to that long runs and starts its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertNotNull(next);
        close(start);
        return next;
    }

    /**
     * Ends an activity that finished itself, as the system would.
     */
    public static void close(ActivityController<?> controller) {
        // Fails the test if the activity has not finished itself. Only after that are the
        // remaining lifecycle steps run.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
