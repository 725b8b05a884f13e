/*
 * Shows a dialog that the user cannot dismiss with back or with an outside touch. It sits near the
 * top of the screen and offers "retry" and "scan" buttons. The buttons call the protected onRetry
 * and onScan hooks, which do nothing here, so a subclass must override them to act and to close
 * the dialog.
 */
package com.evvirio.bpm.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvirio.bpm.app.R;

public class NetFailDialog extends Dialog {

    private Button btnRetry;
    private Button btnScan;

    public NetFailDialog(Context context) {
        super(context, R.style.NetDialgStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fail_dialog_layout);

        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // Offset in pixels from the top, because the gravity is TOP.
        lp.y = 150; // 新位置Y坐标
        int x = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        // The window is narrowed by 140 pixels in total. On a display 1080 pixels wide it becomes
        // 940, centered by CENTER_HORIZONTAL.
        x -= 140;
        lp.width = x; // 宽度
        dialogWindow.setAttributes(lp);

        btnRetry = (Button) findViewById(R.id.fail_dialog_btnRetry);
        btnScan = (Button) findViewById(R.id.fail_dialog_btnScan);

        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRetry(NetFailDialog.this);
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onScan(NetFailDialog.this);
            }
        });

    }

    /**
     * Neither hook dismisses the dialog; that is left to the override.
     */
    protected void onScan(Dialog dialog) {

    }

    protected void onRetry(Dialog dialog) {

    }
}
