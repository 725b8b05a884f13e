/*
 * Wraps ManualActivity so the manual-setting screen has its views bound before its own setup code
 * runs. onCreate makes this instance's notifier current while registering and while super.onCreate
 * runs, restores the previous one, then sets bpm_manual_setting. That setContentView call fires
 * onViewChanged, which fills the five view fields and calls afterViews. The static intent methods
 * return a builder that opens this subclass rather than ManualActivity itself.
 */
package com.evvirio.bpm.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.facebook.drawee.view.SimpleDraweeView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets bpm_manual_setting as the content view, binds its views and then runs afterViews.
 */
public final class ManualActivity_ extends ManualActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current first, so the registration in init_, and any
        // made during super.onCreate, land on it rather than on whatever notifier was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after super.onCreate, so the view fields are still null while the base
        // onCreate runs; afterViews is reached only through this call.
        setContentView(R.layout.bpm_manual_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so calling any setContentView again
        // rebinds the fields and runs afterViews once more.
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
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        winhead = ((LBNavigatorTitle) hasViews.findViewById(R.id.winhead));
        mdraw = ((SimpleDraweeView) hasViews.findViewById(R.id.mdraw));
        edit_ip = ((EditText) hasViews.findViewById(R.id.edit_ip));
        btn_ip_set = ((View) hasViews.findViewById(R.id.btn_ip_set));
        btn_scan = ((View) hasViews.findViewById(R.id.btn_scan));
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ManualActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ManualActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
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
