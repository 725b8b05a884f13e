/*
 * Composes a comment or a forward for one feed, sends it through FeedServer, and closes only when
 * the success op arrives on onEventMainThread. Extras from the caller choose the mode, the title
 * and any prefilled text. afterView must run before the other handlers, since it creates the
 * server and wires the face pager and the toggle. The toggle swaps between the soft keyboard and
 * the face panel, and face picks arrive as "inputface" events that become image spans at the
 * cursor. A friend picked in the request-code 6 screen comes back through onActivityResult as a
 * mention span.
 */
package com.evvirio.bpm.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.inputface.FaceConfig;
import com.evvirio.bpm.common.widget.inputface.FaceFragmentAdapter;
import com.evvirio.bpm.common.widget.inputface.ListenKeyBoardLayout;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.feed.helper.FeedHelper;
import com.evvirio.bpm.feed.model.FeedFriend;
import com.evvirio.bpm.feed.server.FeedServer;
import com.evvirio.bpm.feed.view.FeedNameSpan;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(R.layout.activity_feed_comment)
public class FeedCommentActivity extends
        BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewById(R.id.etMessage)
    public EditText etMessage;

    @ViewById(R.id.lvKeyBoard)
    public ListenKeyBoardLayout lvKeyBoard;
    @ViewById(R.id.llFace)
    public View llFace;

    @ViewById(R.id.vpFace)
    public ViewPager vpFace;
    @ViewById(R.id.cpiFace)
    public CirclePageIndicator cpiFace;

    @ViewById(R.id.btnKeyBoard)
    public ToggleButton btnKeyBoard;

    @ViewById(R.id.ibPersons)
    public ImageButton ibPersons;
    @Extra("feedId")
    public long feedId;

    @Extra("type")
    public int type = 1;// 1 评论，2 转发

    @Extra("preMessage")
    public String preMessage;

    @Extra("title")
    public String title;

    private FeedServer mFeedServer;

    @AfterViews
    public void afterView() {
        mFeedServer = new FeedServer();
        mNavigatorTitle.setLeftBtnText(R.string.cancel);
        mNavigatorTitle.setRightBtnText(R.string.ok);
        // An empty or null title falls back to a label chosen by type, so callers may leave it
        // out.
        if (StringUtils.isEmpty(title)) {
            title = (type == 1) ? "评论" : "转发";
        }
        mNavigatorTitle.setTitle(title);
        if (StringUtils.isEmpty(preMessage)) {
            etMessage.setHint(type == 1 ? "写点什么评论吧..." : "写点什么转发吧...");
        } else {
            // The prefilled text is run through convertFace before display, and the cursor is then
            // put at its end so typing continues after it; for example, a 12-character result
            // selects 12 to 12.
            etMessage.setText(FeedHelper.getInstance().convertFace(preMessage));
            int len = etMessage.getText().length();
            etMessage.setSelection(len, len);
        }
        vpFace.setAdapter(new FaceFragmentAdapter(getSupportFragmentManager()));
        cpiFace.setViewPager(vpFace);
        cpiFace.setSnap(true);
        // Later toggle changes drive onCheckedChanged, which swaps the face panel and the
        // keyboard.
        btnKeyBoard.setOnCheckedChangeListener(this);
    }

    @Click(R.id.tvCancel)
    public void clickCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Click(R.id.tvSend)
    public void clickSend() {
        String message = etMessage.getText().toString();
        // isBlank also rejects text that is only whitespace, so nothing is sent and the screen
        // stays open.
        if (StringUtils.isBlank(message)) {
            RxToast.error("请输入内容");
            return;
        }
        // The request is asynchronous, and its result arrives as an op on onEventMainThread, which
        // closes the screen only on success.
        if (type == 1) {
            mFeedServer.addFeedComment(message, feedId);
        } else {
            mFeedServer.forwardFeed(message, feedId);
        }

    }

    @Click(R.id.ibPersons)
    public void clickShowFace() {
        // Request code 6 must match the check in onActivityResult. The picker answers RESULT_OK
        // with a "friend" extra, or RESULT_FIRST_USER on cancel, which is ignored there.
        FeedFriendAcitvity_.intent(this).startForResult(6);
    }

    @Click(R.id.etMessage)
    public void clickMessage() {
        // Unchecking the toggle hides the face panel and brings back the keyboard through
        // onCheckedChanged.
        btnKeyBoard.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch shows one of the face panel and the keyboard and hides the other.
        if (isChecked) {
            llFace.setVisibility(View.VISIBLE);
            hideKeyBorad();
        } else {
            llFace.setVisibility(View.GONE);
            showKeyBorad();
        }
    }

    private void showKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etMessage, 0);
    }

    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        if (op.equals("inputface")) {
            inputFace(event);
        } else if (op.equals("addfeedcomment_ok" + feedId)
                || op.equals("forwardfeed_ok")) {
            addFeedCommentOK(event);
        } else if (op.equals("addfeedcomment_fail") || op.equals("forwardfeed_fail")) {
            showError((String) event.get("message"));
        }
    }

    /**
     * Shared by comment and forward success, and RESULT_OK tells the caller to reload.
     */
    private void addFeedCommentOK(EventData event) {
        showMessage((String) event.get("message"));
        setResult(RESULT_OK);
        finish();
    }

    private void inputFace(EventData event) {
        Editable edit = etMessage.getEditableText();
        // "facevalue" holds a drawable resource id, and the same id looks up the face's text in
        // FaceConfig. That text stays in the content that clickSend sends, while the ImageSpan
        // across its full length shows the image.
        int res = (Integer) event.get("facevalue");
        SpannableString ss = new SpannableString(
                FaceConfig.getInstance().getFace(res));
        Drawable drawable = getResources().getDrawable(res);
        ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0,
                ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bounds can be set after setSpan because the span keeps the drawable object. The size is
        // two thirds of the intrinsic size, so 48 by 48 becomes 32 by 32 after int truncation.
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.5),
                (int) (drawable.getIntrinsicHeight() / 1.5));
        // The face is inserted at the selection start, so it lands at the cursor instead of at the
        // end.
        edit.insert(etMessage.getSelectionStart(), ss);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other result, including the picker's cancel code, leaves the text unchanged.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            FeedFriend.FeedUsersEntity friend = (FeedFriend.FeedUsersEntity) intent
                    .getParcelableExtra("friend");
            // The inserted text is the login id plus a trailing space, which is what clickSend
            // sends, while the span gets the display name and the text color. For example, loginID
            // "u7" and name "Ann" insert "@u7 " with "@Ann" on the span.
            String userid = "@" + friend.getLoginID() + " ";
            String name = "@" + friend.getName();
            SpannableString ss = new SpannableString(userid);
            ss.setSpan(new FeedNameSpan(name, getResources().getColor(
                    R.color.text_color)), 0, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Editable edit = etMessage.getEditableText();
            edit.insert(etMessage.getSelectionStart(), ss);
        }

    }
}
