/*
 * Wraps DataListActivity. Extras and the swipe size are read before super.onCreate, and
 * form_datalist is then set as the content. Every setContentView overload fires the notifier, so
 * onViewChanged binds the list, body frame and operator bar, then runs afterViews. Launch intents
 * come from intent(), whose builder writes the column, url, formUrl and formObject extras under
 * the same keys injectExtras_ reads back.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.FrameLayout;
import com.evvirio.bpm.form.model.DataListColumn;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.object.view.ObjectListView;
import com.evvirio.bpm.object.view.OperatorPopBar;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras and the swipt_button size, sets form_datalist as the content view, binds its views and then runs afterViews.
 */
public final class DataListActivity_ extends DataListActivity implements HasViews, OnViewChangedListener {

    public static final String COLUMN_EXTRA = "column";
    public static final String URL_EXTRA = "url";
    public static final String FORM_URL_EXTRA = "formUrl";
    public static final String FORM_OBJECT_EXTRA = "formObject";

    /**
     * Private to this activity. All three setContentView overloads fire it, so afterViews runs
     * once per content change, not only once per creation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ precedes super.onCreate, so the extras and swiptSize are already set while the
        // superclass's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the global notifier is restored. This still binds, because setContentView
        // fires the instance notifier directly.
        setContentView(R.layout.form_datalist);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimension returns the dimen scaled to pixels as a float.
        swiptSize = resources_.getDimension(R.dimen.swipt_button);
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
        // Re-reading the extras keeps the fields in step with the replacing intent. Keys the new
        // intent lacks keep their old values.
        injectExtras_();
    }

    private void injectExtras_() {
        // An intent with no extras gives a null bundle here, and every field then stays as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(COLUMN_EXTRA)) {
                // The value is fetched untyped and cast. A value of another type under this key
                // throws ClassCastException.
                column = (DataListColumn) extras_.get(COLUMN_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = (String) extras_.get(URL_EXTRA);
            }
            if (extras_.containsKey(FORM_URL_EXTRA)) {
                formUrl = (String) extras_.get(FORM_URL_EXTRA);
            }
            if (extras_.containsKey(FORM_OBJECT_EXTRA)) {
                // This cast works only if the caller stored a FormObject under this key, as
                // formObject() in the builder does.
                formObject = (FormObject) extras_.get(FORM_OBJECT_EXTRA);
            }
        }
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Launching through a support fragment lets startForResult hand the result to that fragment.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lvList = ((ObjectListView) hasViews.findViewById(R.id.lvList));
        flBody = ((FrameLayout) hasViews.findViewById(R.id.flBody));
        popBar = ((OperatorPopBar) hasViews.findViewById(R.id.opbController));
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DataListActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment should be attached when
            // the builder is made.
            super(fragment.getActivity(), DataListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // There are three routes. A fragment gets the result in its own onActivityResult. An
            // Activity context gets it through ActivityCompat. Any other context simply starts the
            // activity, with no result and requestCode unused.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ column(DataListColumn column) {
            // Each setter writes under the key injectExtras_ reads, keeping the builder and the
            // receiving fields paired.
            return super.extra(COLUMN_EXTRA, column);
        }

        public IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public IntentBuilder_ formUrl(String formUrl) {
            return super.extra(FORM_URL_EXTRA, formUrl);
        }

        public IntentBuilder_ formObject(FormObject formObject) {
            return super.extra(FORM_OBJECT_EXTRA, formObject);
        }
    }
}
