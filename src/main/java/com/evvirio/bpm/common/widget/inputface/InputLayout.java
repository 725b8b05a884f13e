/*
 * A message input bar that lets the user switch between the soft keyboard and a paged face panel.
 * A toggle button picks the mode, and tapping the text field switches back to the keyboard. When a
 * face is chosen in a FaceFragment, the inputface event arrives here and its text code is inserted
 * at the cursor, drawn as the face image. The view receives events only while it is attached to a
 * window, and initData must be called with a FragmentManager before the face pager has any pages.
 */
package com.evvirio.bpm.common.widget.inputface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 对话框的布局
 */
public class InputLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private EditText mEtMessage;
    private ViewPager mVpFace;
    private CirclePageIndicator mCpiFace;
    private ToggleButton mBtnKeyBorad;
    private Button mBtnSend;
    private LinearLayout mLlFace;
    private SparseArray<String> mFaceArray;
    private OnKeyBoardChange mListen;

    public InputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputLayout(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers on attach and unregisters on detach, so only a view that is on screen handles
        // face events.
        EventHelper.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    private void init() {
        //添加布局
        inflate(getContext(), R.layout.inputlayout, this);
        //得到控件
        mEtMessage = (EditText)findViewById(R.id.etMessage);
        mVpFace = (ViewPager)findViewById(R.id.vpFace);
        mCpiFace = (CirclePageIndicator)findViewById(R.id.cpiFace);
        mBtnKeyBorad = (ToggleButton)findViewById(R.id.btnKeyBoard);
        mBtnSend = (Button)findViewById(R.id.btnSend);
        mLlFace = (LinearLayout)findViewById(R.id.llFace);
        mFaceArray = FaceConfig.getInstance().getFaceArray();

        mBtnKeyBorad.setOnCheckedChangeListener(this);
        mEtMessage.setOnClickListener(this);
    }

    public void initData(FragmentManager fm) {
        //准备表情的fragment
        mVpFace.setAdapter(new FaceFragmentAdapter(fm));
        mCpiFace.setViewPager(mVpFace);
        mCpiFace.setSnap(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isShowFace) {
        if(isShowFace) {
            mLlFace.setVisibility(View.VISIBLE);
            hideKeyBorad();
        } else {
            mLlFace.setVisibility(View.GONE);
            showKeyBorad();
        }

        if(mListen != null) {
            mListen.onChange(isShowFace);
        }
    }

    private void showKeyBorad() {
        //显示键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtMessage, 0);
    }

    private void hideKeyBorad() {
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtMessage.getWindowToken(), 0);
    }

    public void onEventMainThread(EventData event) {
        // Handles the event posted by FaceFragment, whose facevalue is the drawable resource id of
        // the chosen face.
        if(event.getOp().equals("inputface")) {
            Editable edit = mEtMessage.getEditableText();

            int key = (Integer)event.get("facevalue");
            // The span covers the face's text code, so the field draws the image while
            // getInputText returns the code, for example "[-_-]".
            SpannableString ss = new SpannableString(FaceConfig.getInstance().getFace(key));

            Drawable drawable = getResources().getDrawable(key);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The bounds are set before the text is inserted, at the same two-thirds scale that
            // ConvertFaceFormHtml uses.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.5), (int) (drawable.getIntrinsicHeight() / 1.5));

            // The face goes in at the start of the selection, before any selected text, which
            // stays in place.
            int starIndex = mEtMessage.getSelectionStart();
            edit.insert(starIndex, ss);
        }
    }

    public void show(String preText, String hitText) {
        setVisibility(View.VISIBLE);
        // Resets to keyboard mode. CompoundButton fires onCheckedChanged only when the state
        // really changes, so this hides the face panel only if it was open.
        mBtnKeyBorad.setChecked(false);
        // preText is parsed as HTML, so face gif images in it become drawables through
        // ConvertFaceFormHtml.
        mEtMessage.setText(Html.fromHtml(preText, new ConvertFaceFormHtml(), null));
        mEtMessage.setHint(hitText);
        mEtMessage.requestFocus();

        // The length is measured on the parsed text, so the cursor lands at its end and not at the
        // end of the raw HTML.
        int end = mEtMessage.getText().toString().length();
        mEtMessage.setSelection(end);
        showKeyBorad();
    }

    public void hide() {
        setVisibility(View.GONE);
        hideKeyBorad();
    }

    /**
     * Unlike show, this sets the text as is, with no HTML parsing and no face images.
     */
    public void setText(String preText) {
        mEtMessage.setText(preText);
    }

    public void setHitText(String hitText) {
        mEtMessage.setHint(hitText);
    }

    @Override
    public void onClick(View v) {
        // 点击输入框时关闭表情面板，切回键盘
        mBtnKeyBorad.setChecked(false);
    }

    public boolean isHide() {
        // True for both INVISIBLE and GONE.
        return getVisibility() != View.VISIBLE ? true : false;
    }

    public Button getSendBtn(){
        return mBtnSend;
    }
    public interface OnKeyBoardChange {
        public void onChange(boolean isShowFace);
    }

    public void setOnKeyBoardChange(OnKeyBoardChange listen) {
        mListen = listen;
    }

    public String getInputText(){
        return mEtMessage.getText().toString();
    }
}
