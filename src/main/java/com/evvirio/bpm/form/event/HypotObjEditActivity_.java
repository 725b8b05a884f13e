/*
 * Links HypotObjEditActivity to AndroidAnnotations. Before the superclass onCreate, it registers
 * on its own notifier and copies the formObject, responseForm and type extras into superclass
 * fields; after restoring the global notifier it sets form_hypotobj_edit, and each setContentView
 * override fires onViewChanged to bind the form layout and call afterViews. setIntent repeats the
 * extra copy for a replaced intent. IntentBuilder_ writes the three extras under the same keys and
 * starts the activity from a fragment, an Activity or another context.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras, sets form_hypotobj_edit as the content view, binds its views and then runs afterViews.
 */
public final class HypotObjEditActivity_ extends HypotObjEditActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by the IntentBuilder_ setters and injectExtras_; both sides must use these
     * constants.
     */
    public static final String FORM_OBJECT_EXTRA = "formObject";
    public static final String RESPONSE_FORM_EXTRA = "responseForm";
    public static final String TYPE_EXTRA = "type";

    /**
     * Instance notifier with this activity as its listener; the setContentView overrides notify
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current routes the registration inside init_ to it; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires binding through the override even though the global notifier is already restored.
        setContentView(R.layout.form_hypotobj_edit);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is attached so findViewById can locate the form.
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
        // A replaced intent refreshes the fields; keys absent from it leave earlier values
        // untouched.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A null extras bundle leaves all three fields at their current values.
        if (extras_ != null) {
            if (extras_.containsKey(FORM_OBJECT_EXTRA)) {
                formObject = (FormObject) extras_.get(FORM_OBJECT_EXTRA);
            }
            if (extras_.containsKey(RESPONSE_FORM_EXTRA)) {
                // Extras come back boxed; the Boolean and Integer casts match what the boolean and
                // int setters store, e.g. type(2) stores Integer 2, which is read back here.
                responseForm = (Boolean) extras_.get(RESPONSE_FORM_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = (Integer) extras_.get(TYPE_EXTRA);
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
        formLayout = ((FormLayout) hasViews.findViewById(R.id.form));
        // Only the form layout is bound; afterViews follows so it can rely on formLayout when the
        // id exists in the layout.
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HypotObjEditActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // getActivity() is read here, so the fragment must be attached when the builder is
            // created.
            super(fragment.getActivity(), HypotObjEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Fragment first, then an Activity context; any other context starts the activity
            // without the request code because it cannot receive a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ formObject(FormObject formObject) {
            return super.extra(FORM_OBJECT_EXTRA, formObject);
        }

        public IntentBuilder_ responseForm(boolean responseForm) {
            // Primitive parameters mean these keys always hold a concrete value, never null, once
            // set.
            return super.extra(RESPONSE_FORM_EXTRA, responseForm);
        }

        public IntentBuilder_ type(int type) {
            return super.extra(TYPE_EXTRA, type);
        }
    }
}
