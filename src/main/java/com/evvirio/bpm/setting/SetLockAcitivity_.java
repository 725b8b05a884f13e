/*
 * Binds the pattern-setting screen's PatternView and message text to fields of SetLockAcitivity,
 * then calls afterView. onCreate registers this activity with a notifier it owns and then sets
 * activity_setlock. Each setContentView overload fires that notifier, which runs onViewChanged.
 * IntentBuilder_ opens this subclass, choosing how to start for a result from whether it was given
 * a fragment or an Activity.
 */
package com.evvirio.bpm.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import me.zhanghai.android.patternlock.PatternView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets activity_setlock as the content view, binds the pattern view and message, then runs afterView.
 */
public final class SetLockAcitivity_ extends SetLockAcitivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ attaches to it, and
        // restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers the binding, so plLock and tvMessage are null until this point of
        // onCreate.
        setContentView(R.layout.activity_setlock);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every overload means replacing the content rebinds both views and runs
        // afterView once more.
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

    /**
     * The fragment's activity becomes the launch context, and the fragment is kept to receive the
     * result.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        plLock = ((PatternView) hasViews.findViewById(R.id.plLock));
        tvMessage = ((TextView) hasViews.findViewById(R.id.tvMessage));
        // Both fields are set before afterView runs; an id missing from activity_setlock leaves
        // its field null.
        afterView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * Non-null only when built from a fragment, which makes the fragment the receiver of the
         * result.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SetLockAcitivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SetLockAcitivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Results go to the fragment first, then to an Activity context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                // No receiver is available here, so the intent starts without a request code and
                // no result comes back.
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }
    }
}
