/*
 * Wraps FeedDetailActivity so the feed and topic ids, the list and the action views are ready
 * before afterView. onCreate registers this activity's listener under its own notifier, injects
 * the extras, runs the base onCreate, then sets activity_feed_detail. That content change fires
 * onViewChanged, which binds lvList, lyForward and lyComment, attaches the back, comment and
 * forward clicks, and calls afterView. setIntent injects the extras again. IntentBuilder_ writes
 * feedId and topicId under the keys injectExtras_ reads and chooses how to launch.
 */
package com.evvirio.bpm.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import com.evvirio.bpm.common.widget.LBListView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras, sets activity_feed_detail as the content view, binds the views
 * and clicks, then runs afterView.
 */
public final class FeedDetailActivity_ extends FeedDetailActivity implements HasViews, OnViewChangedListener {

    public static final String FEED_ID_EXTRA = "feedId";
    /**
     * topicId(int) stores an Integer under this key, which the injector reads back with an
     * (Integer) cast.
     */
    public static final String TOPIC_ID_EXTRA = "topicId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Without this call no view would be set, so onViewChanged, and with it afterView, would
        // never run.
        setContentView(R.layout.activity_feed_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires for every overload, so replacing the content later rebinds all views and runs
        // afterView again.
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
        // Keeps feedId and topicId in step with the newest intent; keys absent from it leave the
        // old values.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent without extras skips injection, leaving both ids as the base class initialised
        // them.
        if (extras_ != null) {
            if (extras_.containsKey(FEED_ID_EXTRA)) {
                feedId = (Long) extras_.get(FEED_ID_EXTRA);
            }
            if (extras_.containsKey(TOPIC_ID_EXTRA)) {
                topicId = (Integer) extras_.get(TOPIC_ID_EXTRA);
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
        lvList = ((LBListView) hasViews.findViewById(R.id.lvList));
        lyForward = (hasViews.findViewById(R.id.lyForward));
        lyComment = (hasViews.findViewById(R.id.lyComment));
        {
            // tvCancel is not stored in a field, only wired to clickBack.
            View view = hasViews.findViewById(R.id.tvCancel);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedDetailActivity_.this.clickBack();
                    }
                });
            }
        }
        {
            // lyComment is both a bound field and the target of clickComment; lyForward below
            // works the same way with clickForward.
            View view = hasViews.findViewById(R.id.lyComment);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedDetailActivity_.this.clickComment();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.lyForward);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedDetailActivity_.this.clickForward();
                    }
                });
            }
        }
        // Runs after all three listeners are attached, so afterView may rely on them.
        afterView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FeedDetailActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FeedDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The fragment path returns the result to the fragment. An Activity context uses
            // ActivityCompat with a request code. Any other context gets a plain start with no
            // result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        /**
         * Stored as a long, read back as a Long in injectExtras_.
         */
        public IntentBuilder_ feedId(long feedId) {
            return super.extra(FEED_ID_EXTRA, feedId);
        }

        public IntentBuilder_ topicId(int topicId) {
            return super.extra(TOPIC_ID_EXTRA, topicId);
        }
    }
}
