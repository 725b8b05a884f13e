/*
 * Extends ViewActivity so that onCreate fills type, className, appItem and isAlone from the
 * intent, restores the base state, then sets activity_view; that call's notification runs
 * afterViews. IntentBuilder_ writes the same four keys. appItem travels under "appitem", a
 * different key from MenuActivity_'s "appItem", so each activity must be started through its own
 * builder.
 */
package com.evvirio.bpm.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import com.evvirio.bpm.model.AppItem;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras, sets activity_view as the content view and then runs afterViews.
 */
public final class ViewActivity_ extends ViewActivity implements HasViews, OnViewChangedListener {

    public static final String TYPE_EXTRA = "type";
    public static final String CLASSNAME_EXTRA = "className";
    /**
     * Lower-case key. For type 2, ViewActivity also writes the AppItem it builds into the fragment
     * arguments under this name.
     */
    public static final String APPITEM_EXTRA = "appitem";
    public static final String ISALONE_EXTRA = "isAlone";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers the listener with whichever notifier is current, so this instance's
        // notifier is swapped in first and the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view last triggers onViewChanged, so afterViews sees both the
        // injected extras and any fragment restored by super.onCreate.
        setContentView(R.layout.activity_view);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // Re-reads the four fields from the new intent; the fragment in flBody is not rebuilt.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                // The value is unboxed to int, so the extra must have been stored as an Integer. A
                // missing key keeps 0, which selects the factory path.
                type = (int) extras_.get(TYPE_EXTRA);
            }
            if (extras_.containsKey(CLASSNAME_EXTRA)) {
                className = (String) extras_.get(CLASSNAME_EXTRA);
            }
            if (extras_.containsKey(APPITEM_EXTRA)) {
                appItem = (AppItem) extras_.get(APPITEM_EXTRA);
            }
            if (extras_.containsKey(ISALONE_EXTRA)) {
                // Only a present key can turn isAlone false; otherwise the field initializer's
                // true holds.
                isAlone = (boolean) extras_.get(ISALONE_EXTRA);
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
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ViewActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment caller receives onActivityResult itself, and an activity caller receives
            // it on the activity. A context that is not an activity starts the screen with no
            // result at all.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ type(int type) {
            return super.extra(TYPE_EXTRA, type);
        }

        public IntentBuilder_ className(String className) {
            return super.extra(CLASSNAME_EXTRA, className);
        }

        public IntentBuilder_ appItem(AppItem appItem) {
            return super.extra(APPITEM_EXTRA, appItem);
        }

        /**
         * Omitting this call keeps the default true on the receiving side.
         */
        public IntentBuilder_ isAlone(boolean isAlone) {
            return super.extra(ISALONE_EXTRA, isAlone);
        }
    }
}
