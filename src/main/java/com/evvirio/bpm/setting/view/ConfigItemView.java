/*
 * A settings row made of a title plus an optional description, chevron or switch, all taken from
 * the config_item layout. Construction only inflates the layout and finds the title; each show
 * method reveals its own part when called. Apart from showDesc(String), each show method replaces
 * the row's click listener, so the last such call decides what a tap does.
 */
package com.evvirio.bpm.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.kyleduo.switchbutton.SwitchButton;

public class ConfigItemView extends LinearLayout {

    private TextView mTvTitle;
    private TextView mTvDesc;

    private SwitchButton mSbButton;

    public ConfigItemView(Context context) {
        super(context);
        init(context);
    }

    public ConfigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConfigItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 10dp converted to pixels for the current screen; at density 2.0 that is 20px on the left
        // and on the right.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setClickable(true);
        setBackgroundResource(R.drawable.bg_notify_item);
        setGravity(Gravity.CENTER_VERTICAL);

        inflate(context, R.layout.config_item, this);
        this.mTvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    public void setText(String title) {
        this.mTvTitle.setText(title);
    }

    public void setText(int title) {
        this.mTvTitle.setText(title);
    }

    public void showSwitch(boolean value, CompoundButton.OnCheckedChangeListener listener) {
        this.mSbButton = (SwitchButton) findViewById(R.id.sbButton);
        mSbButton.setVisibility(View.VISIBLE);
        // Sets the starting state without firing the listener, so showing the row does not look
        // like a user change.
        mSbButton.setCheckedNoEvent(value);
        mSbButton.setOnCheckedChangeListener(listener);

        // A tap anywhere on the row flips the switch, and the flip reaches the listener through
        // the normal checked-change path.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbButton.toggle();
            }
        });
    }

    public void showDesc(String value, OnClickListener listener){
        this.mTvDesc = (TextView) findViewById(R.id.tvDesc);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(value);
        setOnClickListener(listener);
    }

    /**
     * Unlike the overload above, this leaves whatever click listener the row already has.
     */
    public void showDesc(String value){
        this.mTvDesc = (TextView) findViewById(R.id.tvDesc);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvDesc.setText(value);
    }

    public void showNext(OnClickListener listener){
        findViewById(R.id.ivNext).setVisibility(View.VISIBLE);
        setOnClickListener(listener);
    }

    public void showNone(OnClickListener listener){
        setOnClickListener(listener);
    }
}
