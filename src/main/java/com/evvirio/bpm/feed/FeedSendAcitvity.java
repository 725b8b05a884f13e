/*
 * Composes and posts a feed entry made of text with inline faces and friend mentions, plus at most
 * one image. A toggle switches between the soft keyboard and a paged face panel. A face choice
 * arrives as an "inputface" event and goes in at the cursor as an image span. A friend is picked
 * on another screen under request 6 and appended as a mention, and a photo comes back under
 * request 4, is cropped under request 5, then lands in the image box. Sending shows progress
 * dialog 1 and calls the feed server, and the result events remove that dialog and, on success,
 * close the screen with RESULT_OK.
 */
package com.evvirio.bpm.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.utils.DialogUtil;
import com.evvirio.bpm.common.widget.AddImageBox;
import com.evvirio.bpm.common.widget.inputface.FaceConfig;
import com.evvirio.bpm.common.widget.inputface.FaceFragmentAdapter;
import com.evvirio.bpm.common.widget.inputface.ListenKeyBoardLayout;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.feed.model.FeedFriend;
import com.evvirio.bpm.feed.server.FeedServer;
import com.evvirio.bpm.feed.view.FeedNameSpan;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(R.layout.feedsend)
public class FeedSendAcitvity extends BaseFragmentActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    @ViewById(R.id.btnKeyBoard)
    public ToggleButton btnKeyBoard;
    @ViewById(R.id.etMessage)
    public EditText etMessage;
    @ViewById(R.id.ibPersons)
    public ImageButton ibPersons;
    @ViewById(R.id.ibAddImage)
    public ImageButton ibAddImage;
    @ViewById(R.id.llImages)
    public AddImageBox addImageBox;

    @ViewById(R.id.llFace)
    public View llFace;
    @ViewById(R.id.lvKeyBoard)
    public ListenKeyBoardLayout lvKeyBoard;
    @ViewById(R.id.vpFace)
    public ViewPager vpFace;
    @ViewById(R.id.cpiFace)
    public CirclePageIndicator cpiFace;

    /**
     * Created in afterView, so it is null until the views are bound; clickSend depends on that
     * order.
     */
    private FeedServer mFeedServer;

    @AfterViews
    public void afterView() {
        mFeedServer = new FeedServer();
        mNavigatorTitle.setLeftBtnText(R.string.cancel);
        mNavigatorTitle.setRightBtnText(R.string.ok);
        mNavigatorTitle.setTitle(R.string.feedsend);
        vpFace.setAdapter(new FaceFragmentAdapter(getSupportFragmentManager()));
        // CirclePageIndicator.setViewPager throws if the pager has no adapter yet, so the adapter
        // has to be set on the line above first.
        cpiFace.setViewPager(vpFace);
        cpiFace.setSnap(true);
        // The activity handles both the toggle and the image box's add click; see onCheckedChanged
        // and onClick.
        btnKeyBoard.setOnCheckedChangeListener(this);
        addImageBox.setOnAddClick(this);
        addImageBox.setImageSize(1);
    }

    @Click(R.id.ibLeft)
    public void clickCancel() {
        String message = etMessage.getText().toString();
        String image = "";
        // Only the first file in the box counts as the feed image; an empty list leaves image as
        // the empty string.
        if (addImageBox.getFileList().size() != 0) {
            image = addImageBox.getFileList().get(0);
        }
        // isBlank treats whitespace-only text as empty, so "   " with no image closes at once
        // without asking; anything else opens dialog 7 to confirm the discard.
        if (StringUtils.isBlank(message) && StringUtils.isBlank(image)) {
            finish();
        } else {
            showDialog(7);
        }
    }

    @Click(R.id.ibRight)
    public void clickSend() {
        String message = etMessage.getText().toString();
        String image = "";
        if (addImageBox.getFileList().size() != 0) {
            image = addImageBox.getFileList().get(0);
        }
        // Same emptiness rule as clickCancel; nothing is sent and a toast asks for content.
        if (StringUtils.isBlank(message) && StringUtils.isBlank(image)) {
            RxToast.error("请输入内容");
        } else {
            // Dialog 1 is the progress dialog from onCreateDialog; it stays up until
            // onEventMainThread removes it on the next event.
            showDialog(1);
            mFeedServer.sendFeed(image, message);
        }
    }

    @Click(R.id.ibPersons)
    public void clickShowFace() {
        // Request code 6 is matched in onActivityResult, which appends the chosen friend as a
        // mention.
        FeedFriendAcitvity_.intent(this).startForResult(6);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means the face panel is showing; this toggle opens the panel and the keyboard in
        // turn, never both.
        if (isChecked) {
            llFace.setVisibility(View.VISIBLE);
            hideKeyBorad();
        } else {
            llFace.setVisibility(View.GONE);
            showKeyBorad();
        }
    }

    private void showKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etMessage, 0);
    }

    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Dialog 1 is removed for every event, including "inputface", so any event ends the
        // progress display.
        removeDialog(1);
        String op = event.getOp();
        if (op.equals("inputface")) {
            inputFace(event);
        } else if (op.equals("addfeed_fail") || op.equals("addfeed_ok")) {
            addFeedFail(event);
        }
    }

    private void addFeedFail(EventData event) {
        // Any op other than "addfeed_fail" counts as success; only the two addfeed ops reach this
        // method.
        boolean isok = event.getOp().equals("addfeed_fail") ? false : true;
        if (isok == true) {
            RxToast.success((String) event.get("message"));
        } else {
            // Returning early keeps the text and image on screen so the user can try again.
            RxToast.error((String) event.get("message"));
            return;
        }
        // RESULT_OK is returned on success and the screen closes; on failure it stays open.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void inputFace(EventData event) {
        Editable edit = etMessage.getEditableText();
        // "facevalue" is a drawable resource id; FaceConfig maps it to the text stored in the
        // message, and the ImageSpan covering all of that text shows the drawable in its place.
        int res = (int) event.get("facevalue");
        SpannableString ss = new SpannableString(FaceConfig.getInstance().getFace(res));
        Drawable drawable = getResources().getDrawable(res);
        ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bounds are two thirds of the intrinsic size, so a 48x48 drawable is drawn at 32x32; the
        // span reads these bounds when it draws, so setting them after setSpan still takes effect.
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.5),
                (int) (drawable.getIntrinsicHeight() / 1.5));
        // Inserted at the cursor; insert replaces nothing, so any selected text stays.
        edit.insert(etMessage.getSelectionStart(), ss);
    }

    @Click(R.id.etMessage)
    public void clickMessage() {
        // Unchecking fires onCheckedChanged, which hides the face panel and shows the keyboard.
        btnKeyBoard.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // If the toggle was checked, unchecking closes the face panel and asks for the keyboard
        // through the listener; hideKeyBorad runs last, so the keyboard ends up hidden either way.
        btnKeyBoard.setChecked(false);
        hideKeyBorad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4 returns a photo at the Uri the image box holds; it goes on to cropping under
        // request 5 with that same Uri.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            //剪裁照片
            stopShowLockActivity();
            Intent i = AndroidUtil.pictureCrop(this, addImageBox.getPhotoUri());
            startActivityForResult(i, 5);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            //加载图片
            Uri uri = addImageBox.getPhotoUri();
            // After cropping, the path of the box's Uri becomes the feed image; a null Uri adds
            // nothing.
            if (uri != null) {
                String path = uri.getPath();
                addImageBox.addImageView(path);
            }
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            FeedFriend.FeedUsersEntity entity = (FeedFriend.FeedUsersEntity) data.getParcelableExtra("friend");
            // The inserted text is "@", the login id and a space, e.g. "@u42 ", while the
            // FeedNameSpan over it is built from "@" plus the display name; the mention is always
            // appended at the end, not at the cursor.
            String id = "@" + entity.getLoginID() + " ";
            String name = "@" + entity.getName();
            SpannableString spannableString = new SpannableString(id);
            spannableString.setSpan(new FeedNameSpan(name, getResources().getColor(R.color.text_color)),
                    0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Editable edit = etMessage.getEditableText();
            edit.insert(edit.toString().length(), spannableString);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        // Ids 1 and 7 match the showDialog calls in clickSend and clickCancel; any other id goes
        // to the base class.
        if (id == 1) {
            dialog = DialogUtil.createCustomProgressDialog(this);
        } else if (id == 7) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tishi)
                    .setMessage(R.string.feedsend_cancel)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming discards the draft and leaves without setting a result.
                    finish();
                }
            });
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }
}
