/*
 * Completes ReportFragment at run time. The builder's objectName and title arguments are copied
 * into the parent's fields before super.onCreate runs. fragment_report is inflated when the parent
 * supplies no view. Once the view exists, the fl container and the pbWaiting view are bound and
 * the parent's afterViews is called, so afterViews can rely on both the arguments and the views.
 */
package com.evvirio.bpm.object.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_report when the parent supplies no view, injects the object name
 * and title arguments and binds the views before afterViews runs.
 */
public final class ReportFragment_ extends ReportFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The builder's setters and injectFragmentArguments_ must use the same keys, or the field is
     * never set.
     */
    public static final String OBJECT_NAME_ARG = "objectName";
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration inside init_ goes to onViewChangedNotifier_ because it is the installed
        // notifier during this call.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_report is used only when the parent's onCreateView returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.fragment_report, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Views are released with the hierarchy and bound again when the next view is created.
        frameLayout = null;
        pbWaiting = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fl id is bound to the RelativeLayout field frameLayout; the cast fails if the layout
        // declares another view type under that id.
        frameLayout = ((RelativeLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.fl));
        pbWaiting = ((View) hasViews.findViewById(com.evvirio.bpm.app.R.id.pbWaiting));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each value is set only when its key is present, so a bundle without a title keeps
            // the parent's initial value.
            if (args_.containsKey(OBJECT_NAME_ARG)) {
                objectName = args_.getString(OBJECT_NAME_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ReportFragment> {

        @Override
        public ReportFragment build() {
            ReportFragment_ fragment_ = new ReportFragment_();
            // Instances built this way carry their arguments through recreation, and onCreate
            // injects them again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ objectName(String objectName) {
            args.putString(OBJECT_NAME_ARG, objectName);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
