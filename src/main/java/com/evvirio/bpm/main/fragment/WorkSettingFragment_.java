/*
 * Wraps WorkSettingFragment so that onCreate reads its id argument, and onCreateView inflates the
 * work settings layout when the parent supplies no view. Each new view has its list bound before
 * the parent's afterViews runs. onCreate registers this object with its own notifier,
 * onViewCreated fires it, and onViewChanged binds the list. builder() makes instances with the id
 * already in their arguments.
 */
package com.evvirio.bpm.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_work_set when the parent supplies no view, injects the id argument and
 * binds the list before afterViews runs.
 */
public final class WorkSettingFragment_ extends WorkSettingFragment
        implements HasViews, OnViewChangedListener {

    public static final String ID_ARG = "id";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this one is swapped in first and
        // the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while no view exists, that is before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fragment manager adds the view to container, hence attachToRoot is false.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.bpm_work_set, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the destroyed list is not kept; the next view is bound again in
        // onViewChanged.
        mRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, so afterViews runs for every new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRecyclerView = ((RecyclerView) hasViews.findViewById(com.evvirio.bpm.app.R.id.recyclerview));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(ID_ARG)) {
                // NavWorkFragment passes the item's version under this key, through the builder's
                // generic arg method.
                id = args_.getString(ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, WorkSettingFragment> {

        @Override
        public WorkSettingFragment build() {
            WorkSettingFragment_ fragment_ = new WorkSettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ id(String id) {
            args.putString(ID_ARG, id);
            return this;
        }

    }

}
