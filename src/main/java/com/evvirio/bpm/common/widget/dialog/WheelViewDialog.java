/*
 * Confirmation dialog whose body is a scroll wheel of strings. The wheel is built once in the
 * constructor and handed to the inherited builder, and setWheelItems fills it. The positive button
 * passes the wheel's selected item to its listener in place of the button id.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.evvirio.bpm.app.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class WheelViewDialog extends ConfirmDialog {

    private final LoopView mWheelView;

    public WheelViewDialog(@NonNull Context context) {
        super(context);
        mWheelView = new LoopView(context);
        mWheelView.setNotLoop();
        mWheelView.setDividerColor(ContextCompat.getColor(context, R.color.color_red));
        mWheelView.setTextSize(20);
        // The view is set before any getDialog call, so every dialog built by the inherited
        // builder contains the wheel.
        builder.setView(mWheelView);
    }

    @Override
    public void setWheelItems(String[] itemArr) {
        List<String> items = new ArrayList<>();
        // itemArr must not be null. WrapDialogFragment only calls this with a non-empty array.
        for (String str : itemArr) {
            items.add(str);
        }
        mWheelView.setItems(items);
    }


    @Override
    public void setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {

        // reports the selected wheel index instead of the button id
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (listener != null) {
                    listener.onClick(dialog, mWheelView.getSelectedItem());
                }
            }
        };
        // The wrapper reads the wheel when the button is clicked, so the listener sees the item
        // selected at that moment.
        super.setPositiveButton(text, l);
    }


}
