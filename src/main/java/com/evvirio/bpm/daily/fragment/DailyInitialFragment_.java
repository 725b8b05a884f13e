/*
 * Wraps DailyInitialFragment so the pager and tab views are bound and afterView runs once the view
 * exists. onCreate swaps in this fragment's notifier while init_ registers the listener.
 * onCreateView stores the root in contentView_. onViewCreated fires the notifier, so onViewChanged
 * looks up mViewPager and mTabLayout through findViewById. No arguments are read; builder() only
 * forwards whatever bundle the caller sets.
 */
package com.evvirio.bpm.daily.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.CustomViewPager;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_daily when the parent supplies no view, binds the pager and tabs, then
 * runs afterView.
 */
public final class DailyInitialFragment_ extends DailyInitialFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so listeners registered later do
        // not attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Resolves against contentView_ only, so it returns null until onCreateView has run.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_daily, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the root so the destroyed views are not held by the fragment; onViewChanged
        // binds both again on the next view creation.
        mViewPager = null;
        mTabLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        mViewPager = ((CustomViewPager) hasViews.findViewById(R.id.mViewpager));
        // Either field becomes null if its id is missing from bpm_daily, and afterView runs
        // regardless.
        mTabLayout = ((TabLayout) hasViews.findViewById(R.id.mTabLayout));
        afterView();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, DailyInitialFragment> {

        @Override
        public DailyInitialFragment build() {
            DailyInitialFragment_ fragment_ = new DailyInitialFragment_();
            // args is the builder's bundle, passed on as the caller filled it; with no setter
            // calls it carries nothing.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
