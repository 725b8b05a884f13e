/*
 * Acts as a pass-through screen: it starts the code reader once, waits for its result, puts the
 * text under a different extra key and finishes, so callers only ever see scan_result or a cancel.
 */
package com.evvirio.bpm.scan.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvirio.bpm.custom.rxtools.view.ActivityScanerCode;

/**
 * 扫一扫: reads a QR or bar code through the app's code reader (ActivityScanerCode, which is
 * handed this intent's data Uri when there is one) and returns its text as RESULT_OK with the
 * String extra "scan_result"; anything else returns RESULT_CANCELED.
 */
public class ScanActivity extends Activity {

    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, such as a rotation, so a second reader is not launched while
        // the first one's result is still pending.
        if (savedInstanceState == null) {
            Intent scan = new Intent(this, ActivityScanerCode.class);
            scan.setData(getIntent().getData());
            startActivityForResult(scan, REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // The reader's text comes from the ScanResult extra; a cancelled reader, a null Intent or
        // a missing extra all lead to RESULT_CANCELED.
        String text = (resultCode == RESULT_OK && data != null) ? data.getStringExtra("ScanResult") : null;
        if (text != null) {
            Intent result = new Intent();
            result.putExtra("scan_result", text);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
