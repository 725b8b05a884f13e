/*
 * Start-workflow screen wrapper that, unlike the other screens, takes no extras: onCreate only
 * registers the view listener, runs the base onCreate and then sets its layout. That content view
 * fires onViewChanged, which binds the list, the search box and the header, wires the left button
 * and runs afterViews. IntentBuilder_ has no setters, so it always starts the screen with a bare
 * intent.
 */
package com.evvirio.bpm.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets activity_personchoice as the content view, binds the list, search box and
 * title, wires the left button and then runs afterViews.
 */
public final class WorkFlowStartActivity_ extends WorkFlowStartActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier lets init_ register this activity on its own notifier. The
        // previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_personchoice);
    }

    /**
     * There are no extras to read, so setIntent is left to the base class.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so afterViews runs again on every call.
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
        // The view with id pull_refresh_list is cast to LBListView, and a different view type
        // under that id throws ClassCastException.
        lvList = ((LBListView) hasViews.findViewById(R.id.pull_refresh_list));
        etSearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
        // The winhead view is bound as a plain View.
        tvTitle = ((View) hasViews.findViewById(R.id.winhead));
        {
            View view = hasViews.findViewById(R.id.left);
            // This is skipped when the layout has no left view. Otherwise a click calls
            // clickOpenMenu on the base class.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        WorkFlowStartActivity_.this.clickOpenMenu();
                    }
                });
            }
        }
        // This is called after all three fields and the listener are set.
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WorkFlowStartActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WorkFlowStartActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The order is fragment, then Activity, then any other Context, and only the last
            // drops the request code.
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
