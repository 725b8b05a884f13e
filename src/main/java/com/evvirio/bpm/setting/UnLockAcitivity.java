/*
 * Locks the app behind a drawn pattern: each finished pattern is hashed with PatternUtils and
 * compared with the stored hash from dataShare.lock(). A match closes the screen, first opening
 * the ticket login when the current intent asks for it. Each miss uses up one of five tries, and
 * the last miss raises a dialog whose only button logs out. Back and the forget link both raise
 * the same confirm dialog, and both dialog paths end in gotoLoginActivity, which empties the
 * session cookie, shows the login screen and closes this one.
 */
package com.evvirio.bpm.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvirio.bpm.app.ActivityUtil;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.helper.AppSession;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(R.layout.activity_unlock)
public class UnLockAcitivity extends BaseFragmentActivity implements PatternView.OnPatternListener {
    @ViewById(R.id.plLock)
    public PatternView plLock;

    @ViewById(R.id.tvMessage)
    public TextView tvMessage;

    /**
     * Tries left. Only misses lower it, and nothing in this class raises it again. After the first
     * miss it is 4 and the message shows 4; the fifth miss brings it to 0 and opens dialog 9
     * instead.
     */
    private int error = 5;

    @AfterViews
    public void afterView() {
        tvMessage.setText(R.string.unlock);
        plLock.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        String code = PatternUtils.patternToSha1String(pattern);
        // Cleared at once, before the check, so the next attempt starts from an empty grid
        // whatever the outcome.
        plLock.clearPattern();

        // StringUtils.equals accepts null on either side, so an unset stored lock does not throw
        // here.
        if (StringUtils.equals(code, dataShare.lock().get())) {
            if (getIntent() != null && getIntent().getBooleanExtra("ticketLogin", false)) {
                ActivityUtil.showLoginTicket(this);
            }

            finish();
        } else {
            error--;

            if (error > 0) {
                tvMessage.setText(getString(R.string.code_error_num, error));
                tvMessage.setTextColor(0xffcc0000);
            } else {
                // Dialog 9 is built non-cancelable in onCreateDialog, so back or an outside touch
                // cannot close it; its one button leads to login.
                showDialog(9);
            }
        }
    }

    @Click(R.id.tvForget)
    public void forgetLockCode(View v) {
        showDialog(8);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        if (id == 8) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.tishi)
                    .setMessage(R.string.forgetlock_msg)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gotoLoginActivity();
                        }
                    });

            dialog = builder.create();
        } else if (id == 9) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.tishi)
                    .setMessage(R.string.code_error).setCancelable(false)
                    .setNegativeButton(R.string.iknow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gotoLoginActivity();
                        }
                    });

            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    protected void gotoLoginActivity() {
        AppSession.getInstance().setCookieString("");
        ActivityUtil.showBPMLogin(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the lock screen; it asks whether to drop the session and log in
        // again, the same as the forget link.
        showDialog(8);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the first intent, and a later ticketLogin
        // extra would be ignored on unlock.
        setIntent(intent);
    }

    @Override
    public void onForeground() {

    }
}
