/*
 * Wraps FeedCommentActivity so its extras, views and click handlers are in place before afterView
 * runs. onCreate installs this activity's notifier, registers the listener and copies the feed id,
 * type, pre-message and title extras into fields. It then runs the base onCreate before setting
 * activity_feed_comment as the content view. Every setContentView overload fires the notifier, and
 * onViewChanged binds the message box, keyboard layout, face pager and buttons, wires four clicks
 * and ends in afterView. setIntent re-reads the extras. IntentBuilder_ writes the keys the
 * injector reads and chooses how to start the activity.
 */
package com.evvirio.bpm.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;
import com.evvirio.bpm.common.widget.inputface.ListenKeyBoardLayout;
import com.viewpagerindicator.CirclePageIndicator;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras, sets activity_feed_comment as the content view, binds the views
 * and clicks, then runs afterView.
 */
public final class FeedCommentActivity_ extends FeedCommentActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are written by IntentBuilder_ and read back in injectExtras_; changing one side
     * alone leaves the matching field unset.
     */
    public static final String FEED_ID_EXTRA = "feedId";
    public static final String TYPE_EXTRA = "type";
    public static final String PRE_MESSAGE_EXTRA = "preMessage";
    public static final String TITLE_EXTRA = "title";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the base class already sees feedId, type,
        // preMessage and title. Views are not bound until the setContentView call below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view triggers onViewChanged, so views are bound and afterView runs
        // at the end of onCreate, after the base onCreate has returned.
        setContentView(R.layout.activity_feed_comment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change rebinds all fields and re-attaches the listeners,
        // so a second setContentView call runs afterView again.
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
        // Only fields whose keys are present in the new intent are overwritten; the rest keep
        // their earlier values.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(FEED_ID_EXTRA)) {
                // The cast requires a Long. feedId(long) stores one, but a value of another type
                // under this key, such as an Integer, throws ClassCastException.
                feedId = (Long) extras_.get(FEED_ID_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = (Integer) extras_.get(TYPE_EXTRA);
            }
            if (extras_.containsKey(PRE_MESSAGE_EXTRA)) {
                preMessage = (String) extras_.get(PRE_MESSAGE_EXTRA);
            }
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
        etMessage = ((EditText) hasViews.findViewById(R.id.etMessage));
        lvKeyBoard = ((ListenKeyBoardLayout) hasViews.findViewById(R.id.lvKeyBoard));
        // llFace is kept as a plain View, with no cast.
        llFace = (hasViews.findViewById(R.id.llFace));
        vpFace = ((ViewPager) hasViews.findViewById(R.id.vpFace));
        cpiFace = ((CirclePageIndicator) hasViews.findViewById(R.id.cpiFace));
        btnKeyBoard = ((ToggleButton) hasViews.findViewById(R.id.btnKeyBoard));
        ibPersons = ((ImageButton) hasViews.findViewById(R.id.ibPersons));
        {
            View view = hasViews.findViewById(R.id.tvCancel);
            // A view missing from the layout is skipped without error, and its click simply does
            // nothing.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedCommentActivity_.this.clickCancel();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvSend);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedCommentActivity_.this.clickSend();
                    }
                });
            }
        }
        {
            // ibPersons is bound as a field above and also wired here, so the same button opens
            // the face panel through clickShowFace.
            View view = hasViews.findViewById(R.id.ibPersons);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedCommentActivity_.this.clickShowFace();
                    }
                });
            }
        }
        {
            // etMessage gets a click listener in addition to its field binding, so clickMessage
            // runs on each tap of the text box.
            View view = hasViews.findViewById(R.id.etMessage);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedCommentActivity_.this.clickMessage();
                    }
                });
            }
        }
        // afterView runs last, after all fields and listeners are set. Any field whose id was
        // absent is null by then.
        afterView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * Set only by the fragment constructor; startForResult uses it so the result goes back to
         * that fragment.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FeedCommentActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // fragment.getActivity() becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), FeedCommentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment starts the activity itself and receives the result. An Activity context
            // goes through ActivityCompat with the builder's options. Any other context starts the
            // activity without a request code, so no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        /**
         * The long is boxed to a Long, which matches the (Long) cast in injectExtras_.
         */
        public IntentBuilder_ feedId(long feedId) {
            return super.extra(FEED_ID_EXTRA, feedId);
        }

        /**
         * Read back as an Integer by the (Integer) cast in injectExtras_.
         */
        public IntentBuilder_ type(int type) {
            return super.extra(TYPE_EXTRA, type);
        }

        public IntentBuilder_ preMessage(String preMessage) {
            return super.extra(PRE_MESSAGE_EXTRA, preMessage);
        }

        public IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }
    }
}
