/*
 * Wraps LiveBosMainActivity, the screen with a drawer, a NavigatorTab, user, weather and location
 * texts, and a RollPagerView with a next button. onCreate registers this activity on its own
 * notifier while the base onCreate runs, restores the previous notifier, then sets
 * activity_livebosmain. That call fires onViewChanged, which binds fifteen view fields, attaches
 * the scan, exit and setting handlers and finally calls afterView. The static intent methods
 * return a builder that starts this subclass.
 */
package com.evvirio.bpm.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;
import com.evvirio.bpm.common.widget.NavigatorTab;
import com.evvirio.bpm.common.widget.drawlayout.LBDrawerLayout;
import com.evvirio.bpm.common.widget.inputface.ListenKeyBoardLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets activity_livebosmain as the content view, binds the drawer, tabs, header and guide
 * views and the drawer's scan, exit and setting buttons, then runs afterView.
 */
public final class LiveBosMainActivity_ extends LiveBosMainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_, and any made during super.onCreate, must reach this
        // activity's notifier, so it is made current first and the earlier one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields stay null until this line, so neither the base onCreate nor anything it
        // calls may use them.
        setContentView(R.layout.activity_livebosmain);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the content is set, so a second setContentView rebinds all
        // fields, reattaches the handlers and runs afterView again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        // Either entry point only prepares the Intent; nothing starts until start or
        // startForResult is called on the builder.
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dlDrawer = ((LBDrawerLayout) hasViews.findViewById(R.id.dlDrawer));
        llMenu = ((RecyclerView) hasViews.findViewById(R.id.llMenu));
        llMenuLeft = ((View) hasViews.findViewById(R.id.llMenuLeft));
        rgMain = ((NavigatorTab) hasViews.findViewById(R.id.rgMain));
        lvKeyBoard = ((ListenKeyBoardLayout) hasViews.findViewById(R.id.lvKeyBoard));
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
        tvUid = ((TextView) hasViews.findViewById(R.id.tvUid));
        tvUsername = ((TextView) hasViews.findViewById(R.id.tvUsername));
        txWeather = ((TextView) hasViews.findViewById(R.id.txWeather));
        txLocation = ((TextView) hasViews.findViewById(R.id.txLocation));
        text_top = ((TextView) hasViews.findViewById(R.id.text_top));
        roll_view_pager = ((RollPagerView) hasViews.findViewById(R.id.roll_view_pager));
        btn_next = ((Button) hasViews.findViewById(R.id.btn_next));
        roll_layout = ((View) hasViews.findViewById(R.id.roll_layout));
        commonTx = ((TextView) hasViews.findViewById(R.id.commonTx));
        {
            // Handlers are attached only to views present in the layout, so a layout without
            // btnScan, btnExit or btnSetting still binds, just without that action.
            View view = hasViews.findViewById(R.id.btnScan);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LiveBosMainActivity_.this.clickScan();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnExit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LiveBosMainActivity_.this.clickExit();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnSetting);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LiveBosMainActivity_.this.clickSetting();
                    }
                });
            }
        }
        // afterView runs only after all fields and the three handlers are set up.
        afterView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LiveBosMainActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment is kept so that
            // startForResult can route the result back to it.
            super(fragment.getActivity(), LiveBosMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Example: a builder made from a support fragment takes this branch even though its
            // context is an activity. One made from an Activity takes the second branch. One made
            // from a service or application context takes the third, which starts the screen while
            // requestCode goes unused.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }
    }
}
