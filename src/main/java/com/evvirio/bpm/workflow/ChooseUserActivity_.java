/*
 * User-choice screen wrapper that reads the swipe button dimension and the model and target
 * extras, inflates activity_choose_user, binds ten views and hands over to afterViews. Resources
 * and extras are read inside init_, before the base onCreate runs, so the base class already sees
 * swiptSize, model and target there. The content view set at the end of onCreate makes the
 * notifier call onViewChanged, which binds the fields and then calls afterViews. IntentBuilder_
 * writes the two extras under the keys that injectExtras_ reads.
 */
package com.evvirio.bpm.workflow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.object.view.ScrollSwipeListView;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the model and target extras and the swipe button size, sets
 * activity_choose_user as the content view, binds the views and then runs afterViews.
 */
public final class ChooseUserActivity_ extends ChooseUserActivity implements HasViews, OnViewChangedListener {

    /**
     * The builder setters and injectExtras_ share these keys.
     */
    public static final String MODEL_EXTRA = "model";
    public static final String TARGET_EXTRA = "target";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this activity on its own notifier, and the previous
        // notifier is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This fires onViewChanged after the notifier is restored, so binding and afterViews
        // follow the base onCreate.
        setContentView(R.layout.activity_choose_user);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimension returns the size in pixels for the current screen density, as a float that
        // may be fractional.
        swiptSize = resources_.getDimension(R.dimen.swipt_button);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the ten views are rebound and afterViews runs again on each
        // call.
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
        // Only keys present in the new intent overwrite model or target.
        injectExtras_();
    }

    private void injectExtras_() {
        // A null bundle leaves both fields unchanged. A value of the wrong type makes its cast
        // throw ClassCastException.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MODEL_EXTRA)) {
                model = (ChooseUserList) extras_.get(MODEL_EXTRA);
            }
            if (extras_.containsKey(TARGET_EXTRA)) {
                target = (String) extras_.get(TARGET_EXTRA);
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
        // Any id missing from the layout leaves its field null when afterViews runs.
        lyChooseUser = ((View) hasViews.findViewById(R.id.lyChooseUser));
        lyApproveMode = ((View) hasViews.findViewById(R.id.lyApproveMode));
        lyGroupUser = ((View) hasViews.findViewById(R.id.lyGroupUser));
        lyUser = ((View) hasViews.findViewById(R.id.lyUser));
        tvApproveMode = ((TextView) hasViews.findViewById(R.id.tvApproveMode));
        // Both swipe lists are cast to ScrollSwipeListView, while the search result list is a
        // plain ListView.
        lvGroupUser = ((ScrollSwipeListView) hasViews.findViewById(R.id.lvGroupUser));
        lbsearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
        lvSearchGroupUser = ((ListView) hasViews.findViewById(R.id.lvSearchGroupUser));
        tvApproveDesc = ((View) hasViews.findViewById(R.id.tvApproveDesc));
        lvUser = ((ScrollSwipeListView) hasViews.findViewById(R.id.lvUser));
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseUserActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseUserActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The result goes to the fragment, otherwise to an Activity through ActivityCompat. A
            // non-Activity Context starts the intent with no request code.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ model(ChooseUserList model) {
            return super.extra(MODEL_EXTRA, model);
        }

        public IntentBuilder_ target(String target) {
            return super.extra(TARGET_EXTRA, target);
        }
    }
}
