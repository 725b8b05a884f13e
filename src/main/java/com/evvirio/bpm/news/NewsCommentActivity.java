/*
 * Edits a comment on a screen whose layout, views and extras are bound by AndroidAnnotations. The
 * text box starts with the "BpmComments" extra, and OK sends its text to the "url" extra through
 * NewsServer.sendComment while progress dialog 1 is shown. The outcome arrives as an event:
 * newscomment_ok closes the screen with RESULT_OK, and newscomment_fail shows an error and closes
 * it with RESULT_CANCELED, as the cancel button also does.
 */
package com.evvirio.bpm.news;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.news.server.NewsServer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(resName = "newscomment")
public class NewsCommentActivity extends BaseFragmentActivity {

	@Extra("url")
	public String url;

	@Extra("BpmComments")
	public String oldComment;

	private NewsServer mNewsServer;

	@ViewById(resName = "etComment")
	public EditText etComment;

	@AfterViews
	public void afterViews() {
		mNavigatorTitle.setLeftBtnText(R.string.cancel);
		mNavigatorTitle.setRightBtnText(R.string.ok);
		mNavigatorTitle.setTitle(R.string.newscomment);

		mNewsServer = new NewsServer();

		etComment.setText(oldComment);
		// A null or empty old comment skips placing the cursor; otherwise the cursor goes after
		// the last character.
		if(StringUtils.isNotEmpty(oldComment)){
			etComment.setSelection(oldComment.length());
		}
	}


	@Click(resName = "title_left_btn")
	public void clickBack() {
		closeActivity(false);
	}

	private void closeActivity(boolean sure) {
		int result = sure ? RESULT_OK : RESULT_CANCELED;
		setResult(result);

		// The keyboard is hidden only when an input method is present and accepting text, and this
		// happens before the screen finishes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
		}
		finish();
	}

	@Override
	public void onEventMainThread(EventData eventData) {
		super.onEventMainThread(eventData);

		// Dialog 1 is removed for every event received, before the op is checked, including ops
		// this screen ignores.
		removeDialog(1);

		String op = eventData.getOp();
		if (op.equals("newscomment_fail")) {
			showError(getResources().getString(R.string.sendFail));
		} else if (op.equals("newscomment_ok")) {
			showMessage(getResources().getString(R.string.sendSuccess));
			closeActivity(true);
			return;
		} else {
			return;
		}
		// A failure closes the screen with RESULT_CANCELED.
		clickBack();

	}

	@Click(resName = "title_right_btn")
	public void clickOk() {
		showDialog(1);
		mNewsServer.sendComment(url, etComment.getText().toString());
	}
}
