/*
 * The inputs of ApproveModeFragment travel through the arguments Bundle. FragmentBuilder_ writes
 * them under the keys below, and injectFragmentArguments_ reads them back into the parent's fields
 * during onCreate. Once a view exists, onViewCreated fires this instance's notifier, and
 * onViewChanged binds listView and calls afterViews. onDestroyView nulls the root and listView, so
 * each new view is bound afresh.
 */
package com.evvirio.bpm.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvirio.bpm.workflow.model.ApproveMode;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates wf_approve_mode when the parent supplies no view, injects the approve
 * modes, selected value and multi flag and binds the list before afterViews runs.
 */
public final class ApproveModeFragment_ extends ApproveModeFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder setters and by injectFragmentArguments_, so both sides
     * must use the same constant or the field keeps its default.
     */
    public static final String APPROVE_MODES_ARG = "approveModes";
    public static final String SELECT_ARG = "select";
    public static final String MULTI_ARG = "multi";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s static registration land on this fragment's notifier. The
        // previous notifier is restored only after the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent already sees approveModes,
        // select and multi inside its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the stored root, so this returns null before onCreateView and after
        // onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.wf_approve_mode, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.listView));
        // afterViews runs once per view creation, and only after listView has been looked up.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing Bundle or key leaves the field untouched. A key stored with a null value still
        // overwrites the field with null.
        if (args_ != null) {
            if (args_.containsKey(APPROVE_MODES_ARG)) {
                approveModes = args_.getParcelableArrayList(APPROVE_MODES_ARG);
            }
            if (args_.containsKey(SELECT_ARG)) {
                select = args_.getString(SELECT_ARG);
            }
            if (args_.containsKey(MULTI_ARG)) {
                multi = args_.getBoolean(MULTI_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ApproveModeFragment> {

        @Override
        public ApproveModeFragment build() {
            // The builder's Bundle becomes the fragment's arguments, and onCreate reads it back
            // later.
            ApproveModeFragment_ fragment_ = new ApproveModeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ approveModes(ArrayList<ApproveMode> approveModes) {
            args.putParcelableArrayList(APPROVE_MODES_ARG, approveModes);
            return this;
        }

        public FragmentBuilder_ select(String select) {
            args.putString(SELECT_ARG, select);
            return this;
        }

        public FragmentBuilder_ multi(boolean multi) {
            args.putBoolean(MULTI_ARG, multi);
            return this;
        }

    }

}
