/*
 * Wires CallListActivity to its extras and views with the androidannotations runtime. onCreate
 * installs this activity's notifier, registers as listener and copies the title extra, runs the
 * parent's onCreate, restores the previous notifier and sets bpm_group_member as content. Every
 * setContentView variant fires the notifier, which calls onViewChanged to find the list views and
 * run afterViews. IntentBuilder_ builds the launching intent carrying the title extra.
 */
package com.evvirio.bpm.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import com.evvirio.bpm.im.widget.LBRecycleView;
import com.evvirio.bpm.im.widget.PullToRefreshLayout;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the title extra, sets bpm_group_member as the content view, binds the list views and then runs afterViews.
 */
public final class CallListActivity_ extends CallListActivity implements HasViews, OnViewChangedListener {

    /**
     * Key of the title extra, shared by injectExtras_ and IntentBuilder_.title.
     */
    public static final String TITLE_EXTRA = "title";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to the notifier installed here, so this
        // activity listens to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent's onCreate, so afterViews runs once the parent has finished its own
        // setup.
        setContentView(R.layout.bpm_group_member);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after every content change, so the view fields follow the newest layout.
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
        // Re-reads the extras so a new intent can replace title.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Only a present key overwrites title, so an intent without it keeps the field's
            // current value.
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = (String) extras_.get(TITLE_EXTRA);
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
        // Each id must exist in the current layout; a missing one leaves its field null.
        pullLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.pullLayout));
        lbRecycleView = ((LBRecycleView) hasViews.findViewById(R.id.mRecyclerView));
        loadView = ((View) hasViews.findViewById(R.id.loadmore_view));
        // Runs after the fields are bound, so afterViews can use them.
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CallListActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CallListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment starts it so the result returns to the fragment, an activity starts it
            // for a result, and any other context just starts it with no result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ title(String title) {
            // Stores title under TITLE_EXTRA for injectExtras_ to read.
            return super.extra(TITLE_EXTRA, title);
        }
    }
}
