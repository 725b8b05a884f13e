/*
 * Extends StatisticsActivity with extra injection, view binding and an intent builder. During
 * onCreate it makes its own notifier current, so init_ registers this activity as the view-change
 * listener, and it restores the previous notifier once super.onCreate returns. Every
 * setContentView variant then notifies it, so onViewChanged finds the calendar and three text
 * views and calls afterView each time content is set. Extras are read in init_ before
 * super.onCreate, and again whenever setIntent replaces the intent.
 */
package com.evvirio.bpm.daily;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import android.widget.TextView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the user extra, sets bpm_statistics as the content view, binds the views,
 * then runs afterView.
 */
public final class StatisticsActivity_ extends StatisticsActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by injectExtras_ when reading and IntentBuilder_ when writing.
     */
    public static final String USER_ID_EXTRA = "userid";
    public static final String USER_NAME_EXTRA = "username";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is current, so this swap
        // must happen before init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so StatisticsActivity's onCreate already sees
        // userID and userName.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored after super.onCreate; this activity's registration stays with
        // onViewChangedNotifier_.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, so the view fields are bound and afterView has run by
        // the end of onCreate.
        setContentView(R.layout.bpm_statistics);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super.setContentView, so findViewById in onViewChanged sees the new
        // views.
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps userID and userName in step with a replacement intent. A key missing from the new
        // extras leaves the old value in place.
        injectExtras_();
    }

    private void injectExtras_() {
        // getExtras is null when the intent has no extras, and then nothing changes.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(USER_ID_EXTRA)) {
                // The cast throws ClassCastException if the extra holds a non-String value.
                userID = (String) extras_.get(USER_ID_EXTRA);
            }
            if (extras_.containsKey(USER_NAME_EXTRA)) {
                userName = (String) extras_.get(USER_NAME_EXTRA);
            }
        }
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        widget = ((MaterialCalendarView) hasViews.findViewById(R.id.calendarView));
        tx_red = ((TextView) hasViews.findViewById(R.id.tx_red));
        tx_green = ((TextView) hasViews.findViewById(R.id.tx_green));
        tx_yellow = ((TextView) hasViews.findViewById(R.id.tx_yellow));
        // Runs on every setContentView call, after all four view fields are set.
        afterView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * Set only by the fragment constructor; its presence selects the fragment path in
         * startForResult.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StatisticsActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment must be attached so getActivity returns a Context.
            super(fragment.getActivity(), StatisticsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The fragment path delivers the result to the fragment. An Activity context uses
            // ActivityCompat. Any other context starts the activity without a result, and
            // requestCode is not used.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ userID(String userID) {
            // Stored under USER_ID_EXTRA, which injectExtras_ reads back into userID.
            return super.extra(USER_ID_EXTRA, userID);
        }
    }
}
