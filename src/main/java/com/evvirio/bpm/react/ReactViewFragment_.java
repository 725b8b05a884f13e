/*
 * Adds generated wiring to ReactViewFragment. During onCreate the AppItem is copied from the
 * arguments. After the base class has handled the new view, the React root view is bound and
 * afterViews runs. The listener is registered on this fragment's own notifier, which onViewCreated
 * fires. FragmentBuilder_ creates the fragment and puts the AppItem under the key that
 * injectFragmentArguments_ reads.
 */
package com.evvirio.bpm.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.model.AppItem;
import com.facebook.react.ReactRootView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates lb_react_activity when the parent supplies no view, injects the appitem
 * argument and binds the React root view before afterViews runs.
 */
public final class ReactViewFragment_ extends ReactViewFragment
        implements HasViews, OnViewChangedListener {

    /**
     * FragmentBuilder_.appItem writes under this key and injectFragmentArguments_ reads it.
     */
    public static final String APP_ITEM_ARG = "appitem";

    private View contentView_;

    /**
     * One notifier per fragment, so the root view is looked up in this fragment's own content
     * view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only while init_ registers the listener and super.onCreate
        // runs, then puts the previous one back.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the content view, and returns null whenever no view exists.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // lb_react_activity is inflated only when the base class returns no view, and it is
            // not attached to the container.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.lb_react_activity, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The root view reference is dropped with the view and bound again when a new view is
        // created.
        mReactRootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and afterViews run only after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes react_root_view in the layout is a ReactRootView.
        mReactRootView = ((ReactRootView) hasViews.findViewById(com.evvirio.bpm.app.R.id.react_root_view));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(APP_ITEM_ARG)) {
                // appItem is read only when the key is present; it is the Parcelable stored by the
                // builder.
                appItem = ((AppItem) args_.getParcelable(APP_ITEM_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ReactViewFragment> {

        @Override
        public ReactViewFragment build() {
            ReactViewFragment_ fragment_ = new ReactViewFragment_();
            // Set before the fragment is attached, so onCreate finds the arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ appItem(AppItem appItem) {
            args.putParcelable(APP_ITEM_ARG, appItem);
            return this;
        }

    }

}
