/*
 * Connects EventMultSelectActivity to the AndroidAnnotations view and extra helpers. In onCreate,
 * this instance's OnViewChangedNotifier is made current while init_ and the superclass onCreate
 * run, so the activity registers as its listener and the object, actionUrl and single extras land
 * in superclass fields first. Setting the content view then fires onViewChanged, which looks up
 * lbsearch and lvList and calls afterView, so afterView always runs after the lookups.
 * IntentBuilder_ is the launcher that writes the same three keys, so sender and receiver agree on
 * the strings.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras, sets event_multselectdata as the content view, binds its views and then runs afterView.
 */
public final class EventMultSelectActivity_ extends EventMultSelectActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_; changing a string on only
     * one side leaves the field at its default.
     */
    public static final String OBJECT_EXTRA = "model";
    public static final String ACTION_URL_EXTRA = "actionUrl";
    public static final String SINGLE_EXTRA = "single";

    /**
     * Per-instance notifier whose only listener is this activity; the setContentView overrides use
     * it to start view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is current, so swapping
        // first routes the registration to onViewChangedNotifier_; the previous notifier is put
        // back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Extras are already injected at this point, so the superclass onCreate can read object,
        // actionUrl and single.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which notifies the instance notifier
        // directly, so binding works even though the global notifier was already restored.
        setContentView(R.layout.event_multselectdata);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is attached, because onViewChanged calls findViewById on
        // it.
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
        // Re-reads extras when the intent is replaced; keys missing from the new intent keep their
        // earlier values.
        injectExtras_();
    }

    private void injectExtras_() {
        // A null extras bundle, as for an intent started without extras, leaves every field
        // unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(OBJECT_EXTRA)) {
                // Explicit casts: a value stored under these keys with another type throws
                // ClassCastException here.
                object = (String) extras_.get(OBJECT_EXTRA);
            }
            if (extras_.containsKey(ACTION_URL_EXTRA)) {
                actionUrl = (String) extras_.get(ACTION_URL_EXTRA);
            }
            if (extras_.containsKey(SINGLE_EXTRA)) {
                single = (Boolean) extras_.get(SINGLE_EXTRA);
            }
        }
    }

    /**
     * Entry point for launching, e.g. intent(ctx).actionUrl(u).single(true).startForResult(1) puts
     * two extras and starts with request code 1.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The fragment overload records the fragment, so startForResult delivers the result to that
     * fragment's onActivityResult.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lbSearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
        lvList = ((LBListView) hasViews.findViewById(R.id.lvList));
        // afterView runs after both fields are assigned; a field is null if its id is absent from
        // event_multselectdata.
        afterView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EventMultSelectActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // fragment.getActivity() is read when the builder is created, so the fragment must
            // already be attached at that moment.
            super(fragment.getActivity(), EventMultSelectActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Routes in priority order: the fragment, an Activity context, then any other context,
            // which cannot receive a result and is started without the request code.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ object(String object) {
            // Each setter returns the builder for chaining and stores the value under the key
            // injectExtras_ reads.
            return super.extra(OBJECT_EXTRA, object);
        }

        public IntentBuilder_ actionUrl(String actionUrl) {
            return super.extra(ACTION_URL_EXTRA, actionUrl);
        }

        public IntentBuilder_ single(boolean single) {
            return super.extra(SINGLE_EXTRA, single);
        }
    }
}
