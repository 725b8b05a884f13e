/*
 * A welcome screen that turns a scanned code into server configuration. A scan result arriving in
 * onActivityResult shows a progress dialog and asks LoginServer to load the server from the
 * scanned value. The outcome comes back as a LoginEvent in onEventMainThread. That handler hides
 * the dialog and either opens the login screen or shows an error.
 */
package com.evvirio.bpm.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.bpm.app.ActivityUtil;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.event.LoginEvent;
import com.evvirio.bpm.login.server.LoginServer;

import org.apache.commons.lang.StringUtils;

public class SettingActivity extends BaseFragmentActivity {
    public static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * The dialog is shared across methods: processScanResult shows it, onEventMainThread hides it,
     * and onDestroy dismisses it and clears the field.
     */
    private ProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView txtTitle = (TextView) findViewById(R.id.weclome_title);
        txtTitle.getPaint().setFakeBoldText(true);
        TextView txtContent = (TextView) findViewById(R.id.weclome_content);
        String content = getString(R.string.weclome_content);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        txtContent.setText(ssb);
        final Button btnSacn = (Button) findViewById(R.id.weclome_scan);
        btnSacn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Created once here and reused for every scan, so the message is set a single time.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在获取配置...");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan request is handled; a result from any other request is ignored.
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, the returned intent is expected to carry its value under
                // "scan_result". A cancelled scan only shows a toast.
                Bundle extras = data.getExtras();
                String value = extras.getString("scan_result");
                processScanResult(value);
            } else {
                Toast.makeText(this, "你取消了二维码扫描", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
           // The back key is routed through exit(), and its boolean is returned as whether the key
           // event was consumed.
           return exit();
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }



    private void processScanResult(String value) {
        // The dialog is shown before the load starts and stays up until a LoginEvent reaches
        // onEventMainThread.
        dialog.show();
        LoginServer.getInstance().loadServerFromScan(value);
    }

    public void onEventMainThread(LoginEvent event) {
        // The dialog is hidden for every status. Only SCAN_OK and SCAN_FAILED act further; any
        // other status just leaves this screen open.
        dialog.hide();
        switch (event.getStatus()) {
            case LoginEvent.SCAN_OK:
                ActivityUtil.showBPMLogin(SettingActivity.this);
                SettingActivity.this.finish();
                break;
            case LoginEvent.SCAN_FAILED:
                // Falls back to the default message when the event's message is null or empty.
                showError(StringUtils.defaultIfEmpty(event.getMessage(),"获取配置信息失败，请重试!\n"));
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity. The
        // field is cleared afterwards.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();

    }
}
