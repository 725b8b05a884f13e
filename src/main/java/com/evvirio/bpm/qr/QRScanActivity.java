/*
 * Opens the barcode scanner as soon as it is created, sends the scanned text to QRServer, and
 * shows the result. The scanner answers through onActivityResult. The server's reply arrives later
 * as an event in onEventMainThread, which removes the waiting dialog and then opens the matching
 * object view or shows a message. A cancelled scan and each handled reply finish the activity.
 */
package com.evvirio.bpm.qr;

import android.content.Intent;
import android.os.Bundle;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.AppItemType;
import com.evvirio.bpm.qr.server.QRServer;
import com.evvirio.bpm.scan.zbar.ScanActivity;
import com.evvirio.bpm.webview.ObjectViewManager;

/**
 * 二维码扫描
 */
public class QRScanActivity extends BaseFragmentActivity {
    /**
     * Created in onCreate before the scan starts, so it exists when the scan result arrives.
     */
    private QRServer mQrServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQrServer = new QRServer();

        Intent intent = new Intent(this, ScanActivity.class);
        // SCANNIN_GREQUEST_CODE comes from the base class; onActivityResult matches on it to tell
        // the scan from other results.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The scanner's decoded text is read from the "scan_result" extra; dialog 1 is the
                // waiting dialog that onEventMainThread removes.
                String scanResult = data.getExtras().getString("scan_result");
                showDialog(1);
                mQrServer.getQrData(scanResult);
            } else {
                // Any non-OK result, such as backing out of the scanner, closes this activity as
                // well.
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // The dialog is removed for every event, even for ones this activity then ignores.
        removeDialog(1);
        String op = event.getOp();
        if (op.equals("qrcode_ok")) {
            qrcodeOK(event);
        } else if (op.equals("qrcode_fail")) {
            showError((String) event.get("message"));
        } else if (!op.equals("network_error")) {
            // Other events were already passed to the base handler above and leave the activity
            // open.
            return;
        }
        // Only the scan's replies close the activity. Its failed request is posted as network_error,
        // so any network_error closes it too.
        finish();
    }

    /**
     * Chooses what to show from the type of the "result" value. An AppItem whose type names an
     * AppItemType opens in the object viewer. An AppItem with an unmatched type shows its type
     * name in a message, and a String is shown as it is. Anything else, null included, gets the
     * generic not-implemented message.
     */
    private void qrcodeOK(EventData event) {
        Object result = event.get("result");
        if (result instanceof AppItem) {
            AppItem item = (AppItem) result;
            // Enum valueOf throws for an unknown name instead of returning null, so that throw is
            // caught and leads to the else branch.
            boolean known;
            try {
                known = AppItemType.valueOf(item.getType()) != null;
            } catch (IllegalArgumentException e) {
                known = false;
            }
            if (known) {
                ObjectViewManager.getInstance().showObject(this, item);
            } else {
                showMessage(item.getType() + "尚未实现该功能!");
            }
        } else if (result instanceof String) {
            showMessage((String) result);
        } else {
            showMessage("尚未实现该功能!");
        }
    }

}
