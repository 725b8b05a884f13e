/*
 * Builds the whole title bar in code as a RelativeLayout: a left button, three right buttons
 * chained leftward from the right edge, and a centred title. Every button starts gone and appears
 * only once one of the setters gives it a text or an icon. Colours are fixed at construction from
 * the theme or the stored custom settings. Each setter that takes a click wraps it in an
 * OnClickListener, and a null click removes the listener.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of the app's screens (the view with id winhead): a left button, the title and up
 * to three right buttons, each a text or an icon with its click callback.
 */
public class LBNavigatorTitle extends RelativeLayout {

    public interface MenuLeftClick {
        void onMenuLeftClick(View view);
    }

    public interface MenuRightClick {
        void onMenuRightClick(View view);
    }

    public interface MenuRightClick2 {
        void onMenuRightClick2(View view);
    }

    public interface MenuRightClick3 {
        void onMenuRightClick3(View view);
    }

    public interface TitleClick {
        void onTitleClick(View view);
    }

    private TextView leftBtn;
    private TextView titleView;
    private TextView rightBtn;
    private TextView rightBtn2;
    private TextView rightBtn3;
    /**
     * Text colour of all buttons; button() reads it, so it must be set before the first button is
     * made.
     */
    private int tintColor;

    public LBNavigatorTitle(Context context) {
        this(context, null);
    }

    public LBNavigatorTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours set from React Native (LBRCTTheme) replace the theme's while customNavBar is on.
        LBNavigatorTitleConfig config = new LBNavigatorTitleConfig(context);
        // The stored settings are read only here, so a change applies to title bars built
        // afterwards, not to this one.
        boolean custom = config.customNavBar().get();
        TypedArray a = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
        // A stored colour wins only if customNavBar is on and the colour is not 0; e.g. with
        // customNavBar off, a stored navBarColor is ignored and the theme's colorPrimary is used,
        // or the fixed blue if the theme has none.
        setBackgroundColor(custom && config.navBarColor().get() != 0 ? config.navBarColor().get()
                : a.getColor(0, Color.rgb(0x1E, 0x88, 0xE5)));
        a.recycle();
        // Must come before the first button() call below, which copies this colour into each
        // button.
        tintColor = custom && config.navBarTintColor().get() != 0 ? config.navBarTintColor().get() : Color.WHITE;
        // 12 dp of side padding for every button, in whole pixels.
        int padding = dp(12);
        leftBtn = button(padding);
        // WorkFlowStartActivity binds its cancel action with @Click(R.id.left).
        leftBtn.setId(com.evvirio.bpm.app.R.id.left);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftBtn, lp);

        rightBtn = button(padding);
        // A generated id so that rightBtn2 can anchor itself LEFT_OF this button.
        rightBtn.setId(View.generateViewId());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightBtn, lp);

        rightBtn2 = button(padding);
        rightBtn2.setId(View.generateViewId());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(LEFT_OF, rightBtn.getId());
        // alignWithParent lets the button fall back to the parent's edge when its anchor is gone,
        // instead of losing its place.
        lp.alignWithParent = true;
        addView(rightBtn2, lp);

        // No id is set, since no other view anchors to this button.
        rightBtn3 = button(padding);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(LEFT_OF, rightBtn2.getId());
        lp.alignWithParent = true;
        addView(rightBtn3, lp);

        // Added last, so it is drawn above the buttons where they overlap.
        titleView = new TextView(context);
        titleView.setTextColor(custom && config.navBarFontColor().get() != 0 ? config.navBarFontColor().get() : Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView button(int padding) {
        TextView button = new TextView(getContext());
        button.setTextColor(tintColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, 0, padding, 0);
        button.setVisibility(GONE);
        return button;
    }

    private void showText(TextView button, CharSequence text) {
        // Clears any earlier icon, so a button switched from icon to text shows only the text.
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        button.setText(text);
        button.setVisibility(VISIBLE);
    }

    private void showDrawable(TextView button, int drawable) {
        button.setText(null);
        // The icon is set as the left compound drawable, with its text cleared.
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        button.setVisibility(VISIBLE);
    }

    /**
     * Changes only the text; a drop-down mark and its click stay (WorkFlowFragment renames its
     * title on each category switch).
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        setTitle(getResources().getString(title));
    }

    /**
     * A title with a drop-down mark that reports clicks on it.
     */
    public void setTitle(String title, int drawable, final TitleClick click) {
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        // A null click removes any earlier listener from the title.
        titleView.setOnClickListener(click == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onTitleClick(v);
            }
        });
    }

    public void setTitle(int title, int drawable, TitleClick click) {
        setTitle(getResources().getString(title), drawable, click);
    }

    /**
     * Leaves any click set earlier on this button in place.
     */
    public void setLeftBtnDrawable(int drawable) {
        showDrawable(leftBtn, drawable);
    }

    public void setLeftBtnDrawable(int drawable, MenuLeftClick click) {
        showDrawable(leftBtn, drawable);
        setLeftClick(click);
    }

    /**
     * Leaves any click set earlier on this button in place.
     */
    public void setLeftBtnText(int text) {
        showText(leftBtn, getResources().getString(text));
    }

    public void setLeftBtnText(int text, MenuLeftClick click) {
        setLeftBtnText(getResources().getString(text), click);
    }

    public void setLeftBtnText(String text, MenuLeftClick click) {
        showText(leftBtn, text);
        setLeftClick(click);
    }

    private void setLeftClick(final MenuLeftClick click) {
        // A null click removes the listener; the button still shows.
        leftBtn.setOnClickListener(click == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onMenuLeftClick(v);
            }
        });
    }

    /**
     * Leaves any click set earlier on this button in place.
     */
    public void setRightBtnText(int text) {
        showText(rightBtn, getResources().getString(text));
    }

    public void setRightBtnText(int text, MenuRightClick click) {
        setRightBtnText(getResources().getString(text), click);
    }

    public void setRightBtnText(String text, MenuRightClick click) {
        showText(rightBtn, text);
        setRightClick(click);
    }

    public void setRightBtnDrawable(int drawable) {
        showDrawable(rightBtn, drawable);
    }

    public void setRightBtnDrawable(int drawable, MenuRightClick click) {
        showDrawable(rightBtn, drawable);
        setRightClick(click);
    }

    private void setRightClick(final MenuRightClick click) {
        rightBtn.setOnClickListener(click == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onMenuRightClick(v);
            }
        });
    }

    public void setRightBtnText2(int text, MenuRightClick2 click) {
        showText(rightBtn2, getResources().getString(text));
        setRightClick2(click);
    }

    public void setRightBtnDrawable2(int drawable, MenuRightClick2 click) {
        showDrawable(rightBtn2, drawable);
        setRightClick2(click);
    }

    private void setRightClick2(final MenuRightClick2 click) {
        rightBtn2.setOnClickListener(click == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onMenuRightClick2(v);
            }
        });
    }

    public void setRightBtnText3(String text, final MenuRightClick3 click) {
        showText(rightBtn3, text);
        rightBtn3.setOnClickListener(click == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onMenuRightClick3(v);
            }
        });
    }

    public void hiddenRightBtn() {
        // A gone button takes no space, so rightBtn2 and rightBtn3 move toward the right edge.
        rightBtn.setVisibility(GONE);
    }

    public void showRightBtn() {
        rightBtn.setVisibility(VISIBLE);
    }

    public void showRightBtn2() {
        rightBtn2.setVisibility(VISIBLE);
    }

    public void showRightBtn3() {
        rightBtn3.setVisibility(VISIBLE);
    }

    public void hiddenRightBtn3() {
        rightBtn3.setVisibility(GONE);
    }
}
