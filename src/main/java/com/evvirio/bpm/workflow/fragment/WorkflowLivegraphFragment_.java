/*
 * WorkflowLivegraphFragment receives a url through its arguments. FragmentBuilder_ stores it, and
 * injectFragmentArguments_ copies it into the field in onCreate, before the parent's onCreate.
 * When the view is created, onViewChanged binds the WebView and the waiting view and then calls
 * afterView. onDestroyView clears the root and both bound fields.
 */
package com.evvirio.bpm.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_workflow_livegraph when the parent supplies no view, injects the
 * url argument and binds the views before afterView runs.
 */
public final class WorkflowLivegraphFragment_ extends WorkflowLivegraphFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Used by both the url setter and the injection step.
     */
    public static final String URL_ARG = "url";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this fragment's notifier while it is current. The earlier
        // notifier returns after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // url is set before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null is returned whenever no root view is held.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached because the fragment manager adds the result to the container.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.fragment_workflow_livegraph, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the WebView reference with the root lets the old hierarchy go. A new view gets
        // fresh bindings.
        wbLiveGraph = null;
        pbWaiting = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs first, while wbLiveGraph and pbWaiting are still
        // unbound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wbLiveGraph = ((WebView) hasViews.findViewById(com.evvirio.bpm.app.R.id.wbLiveGraph));
        pbWaiting = ((View) hasViews.findViewById(com.evvirio.bpm.app.R.id.pbWaiting));
        // afterView runs only after both lookups, and again each time the view is recreated.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // No Bundle or no key leaves url unchanged. A stored null sets it to null.
        if (args_ != null) {
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, WorkflowLivegraphFragment> {

        @Override
        public WorkflowLivegraphFragment build() {
            WorkflowLivegraphFragment_ fragment_ = new WorkflowLivegraphFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
