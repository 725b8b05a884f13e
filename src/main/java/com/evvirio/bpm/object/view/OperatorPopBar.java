/*
 * Runs a bar of operation buttons. init inflates object_operator_bar into the bar, keeps the
 * llViews row, and wires the cancel text to this class's onClick. bindButton adds each operation
 * either as an equal-width button in the row or, for overflow operations, as a button inside an
 * OperatorPopWindow. The first overflow operation also adds a fixed-width "more" icon that opens
 * that popup. removeAllButtons clears the row, the flag and the popup so a new set can be bound.
 * show and hidden animate the bar in and out, and cancel hides it before it notifies the
 * CancelSelect listener.
 */
package com.evvirio.bpm.object.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.ColorFilterStateListDrawable;
import com.evvirio.bpm.common.widget.OperatorPopWindow;

import me.grantland.widget.AutofitTextView;

public class OperatorPopBar extends FrameLayout implements View.OnClickListener {

    /**
     * Called after a tap on the cancel view, once the bar has already been hidden.
     */
    public interface CancelSelect{
        public void cancelClick(View view);
    }

    private LayoutInflater mInflater;
    private LinearLayout mViews;
    private TextView mCancel;
    private OperatorPopWindow mOperatorPopWindow;
    /**
     * True once the "more" icon is in the row, so a second icon is never added. Only
     * removeAllButtons resets it.
     */
    private boolean mHasMoreOperator;
    private CancelSelect mListener;

    public OperatorPopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OperatorPopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OperatorPopBar(Context context) {
        super(context);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.object_operator_bar,this);
        mInflater = LayoutInflater.from(getContext());
        mOperatorPopWindow = new OperatorPopWindow(getContext());
        mViews = (LinearLayout)findViewById(R.id.llViews);
        mCancel = (TextView)findViewById(R.id.tvCancelSelect);
        mCancel.setOnClickListener(this);
    }

    /**
     * Buttons appear in call order. When bMore is true the operation goes to the popup, and only
     * the "more" icon takes a slot in the row, at the position of the first overflow call.
     */
    public void bindButton(boolean bMore,String name, View.OnClickListener listener){
        if (!bMore) {
             AutofitTextView view = (AutofitTextView)mInflater.inflate(R.layout.operator_item,this,false);
             view.setText(name);
             view.setOnClickListener(listener);
             // Width 0 with weight 1 makes the inline buttons share equally the space that the
             // fixed-width icon leaves. For example, three inline buttons each get a third of it.
             LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1);
            mViews.addView(view,lp);
        }else{
            if (!mHasMoreOperator){
               bindMore();
            }
          bindButtonInPopWindow(name,listener);
        }
    }

    /**
     * The popup is dismissed after every tap, even when listener is null.
     */
    private void bindButtonInPopWindow(String name, final View.OnClickListener listener){
        Button btn = (Button)View.inflate(getContext(), R.layout.operator_list_info,null);
        btn.setText(name);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(v);
                }
                mOperatorPopWindow.dismiss();
            }
        });
        mOperatorPopWindow.bindButton(btn);
    }

    private void bindMore(){
        ImageView v = new ImageView(getContext());
        ColorFilterStateListDrawable res = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.menu_more),getResources().getColor(R.color.main_default_color),getResources().getColor(R.color.main_press_color));
        v.setClickable(true);
        v.setImageDrawable(res);
        // The popup from init is replaced here, so each time the icon is added again the overflow
        // list starts empty.
        mOperatorPopWindow = new OperatorPopWindow(getContext());
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOperatorPopWindow.show();
            }
        });
        int padding = getResources().getDimensionPixelSize(R.dimen.menu_more_padding);
        // This width is fixed and not weighted, so the icon keeps its size however many inline
        // buttons there are.
        int sizeWidth = getResources().getDimensionPixelSize(R.dimen.operator_item_height);
        v.setPadding(padding,0,padding,0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizeWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        mViews.addView(v,lp);
        mHasMoreOperator = true;
    }

    public void removeAllButtons(){
        mViews.removeAllViews();
        mHasMoreOperator = false;
        // Clears the popup that is current now, which may be the one from bindMore and not the one
        // from init.
        mOperatorPopWindow.removeChildren();
    }

    public void show(){
        // The in-animation runs only when the bar is not already shown, so repeated calls do not
        // replay it.
        if (!isShown()){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.operator_in);
            startAnimation(animation);
            setVisibility(VISIBLE);
        }
    }

    public void hidden(){
        // Unlike show, this runs the out-animation even when the bar is already gone.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.operator_out);
        startAnimation(animation);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        hidden();
        if (mListener != null){
            mListener.cancelClick(v);
        }
    }

    public void setOnCancelSelect(CancelSelect listener){
        mListener = listener;
    }
}
