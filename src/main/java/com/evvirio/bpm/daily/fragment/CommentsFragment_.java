/*
 * Wraps CommentsFragment so that its report id, list view and after-views hook are filled in
 * around the fragment lifecycle. onCreate installs this fragment's own notifier, while init_
 * registers the listener and copies the report id out of the arguments. onCreateView keeps the
 * root in contentView_, which findViewById searches. onViewCreated fires the notifier, so
 * onViewChanged binds pull_refresh_list and calls afterView. Instances come from builder(), whose
 * bundle carries the id that injectFragmentArguments_ reads back.
 */
package com.evvirio.bpm.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_news_comments when the parent supplies no view, injects the report id,
 * binds the list, then runs afterView.
 */
public final class CommentsFragment_ extends CommentsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key shared by the builder's reportId setter and injectFragmentArguments_; if the two sides
     * used different keys, reportId would stay unset.
     */
    public static final String REPORT_ID_ARG = "id";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns the old one. The
        // registration in init_ attaches to whichever notifier is current, so it must run between
        // the swap and the restore.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups search only the view kept from onCreateView. Before that call, or after
        // onDestroyView, they return null, so binding outside that window leaves the fields null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_news_comments, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the bound list so the destroyed hierarchy is not kept reachable;
        // the next onCreateView and onViewChanged set both again.
        contentView_ = null;
        pull_refresh_list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding, and with it the after-views method, runs after BaseFragment has set mNavigatorTitle.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no view with this id, the field is null and afterView still runs.
        pull_refresh_list = ((LBListView) hasViews.findViewById(R.id.pull_refresh_list));
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves reportId as the base class set it; a key present with a null
            // value sets it to null.
            if (args.containsKey(REPORT_ID_ARG)) {
                reportId = args.getString(REPORT_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, CommentsFragment> {

        @Override
        public CommentsFragment build() {
            // build returns this subclass so argument injection and view binding run; a plain
            // CommentsFragment would skip both.
            CommentsFragment_ fragment_ = new CommentsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ reportId(String reportId) {
            // Stored under REPORT_ID_ARG, the key injectFragmentArguments_ reads back during
            // onCreate.
            args.putString(REPORT_ID_ARG, reportId);
            return this;
        }

    }

}
