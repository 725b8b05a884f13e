/*
 * Logs a returning user in with a stored ticket. It shows the app name, user name and photo, and
 * can first send the user to the gesture unlock screen. Each onResume clears the cookie and starts
 * with a machine bind through LoginServer. The steps then chain through LoginEvent statuses:
 * BINDMACHINE_OK triggers autoLogin, and AUTO_OK goes through the IM checks to the main screen.
 * Failures, cancellations and unknown statuses end in showLogin. showLogin deletes the ticket,
 * clears the cookie and opens the normal login screen.
 */
package com.evvirio.bpm.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvirio.bpm.app.ActivityUtil;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.event.LoginEvent;
import com.evvirio.bpm.common.widget.CustomAlertDialog;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.login.push.PushServer;
import com.evvirio.bpm.login.server.LoginServer;
import com.evvirio.bpm.login.server.LoginTicketDao;
import com.evvirio.bpm.setting.UnLockAcitivity_;
import com.facebook.drawee.view.SimpleDraweeView;

import org.apache.commons.lang.StringUtils;

public class TicketLoginActivity extends BaseFragmentActivity {
    private TextView txtTitle;
    private TextView txtUserName;
    private SimpleDraweeView imageView;
    private TextView tv_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, as window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login_ticket);
        txtTitle = (TextView) findViewById(R.id.title);
        txtTitle.getPaint().setFakeBoldText(true);
        imageView = (SimpleDraweeView) findViewById(R.id.userimg);
        txtUserName = (TextView) findViewById(R.id.username);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        txtUserName.getPaint().setFakeBoldText(true);

        // With gesture passwords on, a set stopShowLock value is consumed by resetting it to
        // false, which skips the unlock screen once. Otherwise the unlock screen starts with
        // CLEAR_TOP.
        if (useGesturePass()) {
            if(dataShare.stopShowLock().get()) {
                dataShare.stopShowLock().put(false);
            }else {
                UnLockAcitivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            }
        }

        // Uses the bundled default_photo drawable when the session photo URL cannot be loaded.
        ImageConfig.getInitalize().setImageWithErrorImage(imageView, AppSession.getInstance().getPhotoUrl(), R.drawable.default_photo);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the cookie and reruns the bind each time the screen returns to the foreground.
        // The login chain therefore always restarts from the device check without an earlier
        // session cookie.
        AppSession.getInstance().setCookieString("");
        // defaultString turns a null app name or user name into an empty string before it is
        // shown.
        txtTitle.setText(StringUtils.defaultString(AppSession.getInstance().getAppName()));
        txtUserName.setText(StringUtils.defaultString(AppSession.getInstance().getUser().getUserName()));
        initLogin();
    }

    @Override
    public void onEventMainThread(EventData event) {
        if (event.getOp().equals("nologin")) {
            // ignored on this screen
        } else if (event.getOp().equals("network_error")) {
            // Retry calls autoLogin directly and skips the bind step. Cancel drops the ticket and
            // opens login. The server message is shown only when it is non-empty.
            CustomAlertDialog builder = new CustomAlertDialog(this);
            builder.setTitle("网络异常");
            String msg = (String) event.get("message");
            if (StringUtils.isNotEmpty(msg)) {
                builder.setMessage(msg);
            }
            builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    autoLogin();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showLogin();
                }
            });
            builder.show();
        } else {
            // Any other operation goes to the base activity's handler.
            super.onEventMainThread(event);
        }
    }

    public void onEventMainThread(LoginEvent event) {
        switch (event.getStatus()) {
            case LoginEvent.AUTO_OK:
                // When a third-party IM is flagged, imInit decides how to continue. Otherwise the
                // flag is set to false and the main screen opens directly.
                if (AppSession.getInstance().getCurrentIm().isThirdTM()) {
                    imInit();
                } else {
                    AppSession.getInstance().getCurrentIm().setThirdTM(false);
                    sucessLogin();
                }
                break;
            case LoginEvent.AUTO_FAILED:
                showLogin();
                break;
            case LoginEvent.BINDMACHINE_FAIL:
                 // Bind failure shows the server's message. Retry reruns the bind; cancel logs out
                 // before falling back to the login screen.
                 CustomAlertDialog builder = new CustomAlertDialog(this);
                builder.setTitle("本设备暂时无法登录");
                builder.setMessage(event.getMessage());
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initLogin();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginServer.getInstance().doLogout();
                        showLogin();
                    }
                });
                builder.show();
                break;
            case LoginEvent.BINDMACHINE_OK:
                this.autoLogin();
                break;
             // Any status not listed above, including unrelated ones, ends on the login screen.
             default:
             	showLogin();
             	break;
        }
    }

    private void initLogin() {
        validateDevice();

    }

    private void validateDevice() {
        LoginServer.getInstance().bindMachine();
    }

    private void autoLogin() {
        // A false return sends the user to login at once. With true, the outcome is left to the
        // AUTO_OK or AUTO_FAILED events.
        boolean hasTicket = LoginServer.getInstance().autoLogin();
        if (!hasTicket) {
            showLogin();
        }
    }

    private void sucessLogin() {
        // Push is started before the main screen opens, and this screen finishes so back does not
        // return to it.
        PushServer.getInstance().initPusth();
        ActivityUtil.showMain(this);
        this.finish();
    }

    private void imInit() {
        String IM_WITCH = AppSession.getInstance().getCurrentIm().getIM_WITCH();
        AppSession.getInstance().getCurrentIm().getIM_USER();

        // "RONG" is read from the session's IM setting, while the XMPP branch checks
        // ImUtils.imType(). Only the XMPP branch leaves the third-party flag unchanged, and it
        // posts the "XMPPInit" event after the main screen has been started.
        if ("RONG".equals(IM_WITCH)) {
            AppSession.getInstance().getCurrentIm().setThirdTM(false);
            sucessLogin();
        } else if ("XMPP".equals(ImUtils.imType())) {
            sucessLogin();
            EventHelper.post(new EventData("XMPPInit"));
        } else {
            AppSession.getInstance().getCurrentIm().setThirdTM(false);
            sucessLogin();
        }
    }

    private void showLogin() {
        LoginTicketDao ld = new LoginTicketDao();
        // Removes the stored ticket for the current server URL and user id before the cookie is
        // cleared and login opens.
        ld.deleteTicket(this, AppSession.getInstance().getServerUrl(), AppSession.getInstance().getUser().getUid());
        // 清除Cookie
        AppSession.getInstance().setCookieString("");

        ActivityUtil.showBPMLogin(this);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through exit(), whose result is returned as whether the key event was
            // consumed.
            return exit();
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
