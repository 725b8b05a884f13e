/*
 * Dialog showing a title, a message and a column of buttons added one at a time. Every button
 * dismisses the dialog and then reports its position to its listener. Unlike CustomAlertDialog,
 * the views are looked up in the constructor, so the setters take effect before show.
 */
package com.evvirio.bpm.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

public class LBButtonListDialog extends Dialog {

	private LinearLayoutCompat mllOperators;
	private TextView mTitle;
	private TextView mMessage;

	public LBButtonListDialog(Context context) {
		super(context, R.style.buttonlist_dialog_style);
		setContentView(R.layout.buttonlist);
		setCancelable(false);

		mllOperators = (LinearLayoutCompat) findViewById(R.id.llOperators);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mMessage = (TextView) findViewById(R.id.tvMessage);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setMessage(CharSequence msg) {
		mMessage.setText(msg);
	}

	public void setMessage(int msg) {
		mMessage.setText(msg);
	}

	public void addButton(String text, final DialogInterface.OnClickListener listener) {
		final Button btn = (Button) View.inflate(getContext(), R.layout.operator_list_info, null);
		btn.setBackgroundResource(R.drawable.bg_notify_item);
		btn.setText(text);

		// which is the button's position at the time it was added: the first button is 0, and
		// after clearButton the numbering starts again at 0.
		final int which = mllOperators.getChildCount();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs with this dialog already closed.
				LBButtonListDialog.this.dismiss();
				if (listener != null) listener.onClick(LBButtonListDialog.this, which);
			}
		});
		mllOperators.addView(btn);
	}

	public void clearButton() {
		mllOperators.removeAllViews();
	}

	@Override
	public void show() {
		// A dialog shown with no buttons gets one close button with no listener, because it cannot
		// be cancelled any other way.
		if (mllOperators.getChildCount() == 0) {
			addButton("关闭", null);
		}
		super.show();
	}
}
