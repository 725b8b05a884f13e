/*
 * Covers login under Robolectric against the test server. writeData seeds a config with no
 * captcha, a forget-password button, push enabled and a version entry, plus one user and a
 * one-item nav; some tests rewrite config.json or users.json mid-test to change what the server
 * answers. The tests walk through the server-address step, wrong addresses, password and captcha
 * login, a refused device, ticket login at start-up and an expired session. Each checks both the
 * screens the app starts and the requests the server recorded.
 */
package com.evvirio.bpm.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.login.push.PushServer;
import com.evvirio.bpm.login.server.AppDao;
import com.evvirio.bpm.login.server.LoginTicketDao;
import com.evvirio.bpm.service.PushRegsiteService;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        // needValCode false keeps the captcha field hidden, showForgetPassword shows btn_forget,
        // and the push block is what makes a login go on to push registration.
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, showForgetPassword:true,"
                + " pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:'', isMultiScheme:false,"
                + " push:{push_enabled:true, push_provider:'xiaomi', appid:'2882303761517', api_key:'5601754'},"
                + " latestVersion:{version:'1.0.0', name:'app.apk'}}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'portal', describe:'Home', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
    }

    @Test
    public void serverAddressIsAskedForAndSaved() {
        BPMLoginActitvity login = openLogin();
        // The address must end up both in AppSession and in the saved server config, after exactly
        // one getServerInfo request.
        setServer(login);
        assertEquals(server.getUrl(), AppSession.getInstance().getServerUrl());
        assertEquals(server.getUrl(), AppDao.readServerConfig(app).getUrl());
        assertEquals(1, server.getRequests("BPMServlet/AppService?action=getServerInfo").size());
        assertTrue(login.findViewById(R.id.btn_forget).isShown());
        assertFalse(login.findViewById(R.id.valCode).isShown());
    }

    @Test
    public void wrongServerAddressGivesTheFailureMessage() {
        // Port 1 on the loopback address refuses the connection. The failure toast must appear
        // while the manual-entry screen stays open.
        ManualActivity_ manual = typeServer(openLogin(), "127.0.0.1:1");
        waitForToast("连接超时，无法访问");
        assertFalse(manual.isFinishing());
    }

    @Test
    public void passwordLoginRegistersTicketAndPushThenOpensMain() {
        loggedIn();
        Map<String, String> sent = server.getRequests("login.do").get(0);
        assertEquals("alice", sent.get("userId"));
        // The password must not travel as the plain text stored for the user.
        assertNotEquals("secret", sent.get("pass"));
        assertEquals(1, server.getDeviceIds().size());
        assertEquals(1, server.getRequests("plugins/app/regTicket.jsp").size());
        // The push client hands its registration to the app's receiver, which starts the service
        // that registers the token with the server.
        final Intent[] started = new Intent[1];
        // Drains every started service on each poll and keeps only the PushRegsiteService intent;
        // any other service is skipped.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    if (PushRegsiteService.class.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        Intent service = started[0];
        assertEquals("xiaomi", service.getStringExtra("pushProvider"));
        // Robolectric only records started services, so the test creates and runs this one by hand
        // with the captured intent.
        Robolectric.buildService(PushRegsiteService.class, service).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getPushTokens().size() == 1;
            }
        });
        // The token the server received must equal the regId extra the service was started with.
        assertEquals(service.getStringExtra("regId"), server.getPushTokens().get(0));
    }

    @Test
    public void captchaIsAskedForWhenTheServerWantsOne() throws IOException {
        // Rewritten before the login screen opens, so the server info it fetches already asks for
        // a captcha.
        write(data, "config.json", "{appName:'Workflow', needValCode:true, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        final BPMLoginActitvity login = openLogin();
        setServer(login);
        assertTrue(login.findViewById(R.id.valCode).isShown());
        assertFalse(login.findViewById(R.id.btn_forget).isShown());
        // Waits until the server has issued a captcha, then checks that the code field is laid
        // out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getLastCaptcha() != null;
            }
        });
        assertTrue(login.findViewById(R.id.valCode).getHeight() > 0);
        // The first attempt, with no code entered, must be refused with a toast. The second uses
        // the server's last captcha and must open the main screen.
        logIn(login, "secret");
        waitForToast("请输入验证码!");
        ((EditText) login.findViewById(R.id.valCode)).setText(server.getLastCaptcha());
        logIn(login, "secret");
        waitForStart(login, MAIN);
    }

    @Test
    public void refusedDeviceIsLoggedOutAgain() throws IOException {
        final BPMLoginActitvity login = openLogin();
        setServer(login);
        // The user data is rewritten after the server step but before login, listing this device's
        // id as refused. The login must then be undone with exactly one logout.do, start no screen
        // and register no ticket.
        String device = DeviceUtils.getDeviceId(app);
        write(data, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret',"
                + " photoCode:'7', refusedDevices:['" + device + "']}]");
        logIn(login, "secret");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("logout.do").size() == 1;
            }
        });
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(server.getRequests("plugins/app/regTicket.jsp").isEmpty());
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() {
        BPMLoginActitvity login = openLogin();
        setServer(login);
        // An empty password is refused on the device with a toast, and no login.do is sent.
        logIn(login, "");
        waitForToast("请输入密码");
        assertEquals(0, server.getRequests("login.do").size());

        // A wrong password reaches the server once. The password field is then cleared, no screen
        // starts and no login ticket is stored.
        logIn(login, "guess");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("login.do").size() == 1;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((EditText) login.findViewById(R.id.login_passwd)).getText().length() == 0;
            }
        });
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(new LoginTicketDao().getLoginTicketInfo());
    }

    @Test
    public void storedTicketLogsInFromTheStart() {
        // After a successful login, starting the app again must route to TicketLoginActivity,
        // whose cancel label uses the app's string. That screen must open the main screen after
        // exactly one loginTicket request.
        loggedIn();
        Intent next = startApp();
        assertEquals(TicketLoginActivity.class.getName(), next.getComponent().getClassName());
        TicketLoginActivity ticket = Robolectric.buildActivity(TicketLoginActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.cancel), ((TextView) ticket.findViewById(R.id.tv_cancel)).getText().toString());
        waitForStart(ticket, MAIN);
        assertEquals(1, server.getRequests("loginTicket").size());
    }

    @Test
    public void expiredSessionLeadsBackToTicketLogin() {
        loggedIn();
        // With every session expired, a freshly built manual screen is followed by initPusth. The
        // test waits for the screen to finish and expects it to start TicketLoginActivity next.
        server.expireAllSessions();
        final ManualActivity_ screen = Robolectric.buildActivity(ManualActivity_.class).setup().get();
        PushServer.getInstance().initPusth();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TicketLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
