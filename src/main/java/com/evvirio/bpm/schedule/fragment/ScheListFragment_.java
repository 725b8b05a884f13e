/*
 * Wires view binding into the fragment lifecycle: onCreate registers the fragment as a listener on
 * its own notifier, onCreateView keeps the root in contentView_, onViewCreated fires the notifier,
 * and onViewChanged then looks up each view by id through findViewById and calls afterViews. The
 * order matters because afterViews can only use the fields once onViewChanged has filled them, and
 * that happens after the base onViewCreated. onDestroyView undoes the binding so no destroyed view
 * stays reachable from the fragment. Instances are made through builder(), which carries the
 * arguments.
 */
package com.evvirio.bpm.schedule.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_schelist when the parent supplies no view, binds the calendar, lists
 * and buttons, then runs afterViews.
 */
public final class ScheListFragment_ extends ScheListFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands on it rather than
        // on whatever notifier was active; the previous one is restored afterwards so other
        // components keep theirs.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup made outside
        // that window yields null fields.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_schelist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing contentView_ and every bound field lets the old view hierarchy be collected
        // while the fragment instance itself lives on, e.g. on the back stack.
        contentView_ = null;
        mRecyclerView = null;
        totalRecycle = null;
        fab = null;
        app_bar = null;
        mCalendarView = null;
        collapsing_toolbar = null;
        innerLayout = null;
        textview_title = null;
        tLeft = null;
        tRight = null;
        tv_time = null;
        linearLayout1 = null;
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
        // An id absent from the inflated layout leaves its field null; a view of another type
        // throws ClassCastException here.
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        totalRecycle = ((RecyclerView) hasViews.findViewById(R.id.totalRecycle));
        fab = ((FloatingActionButton) hasViews.findViewById(R.id.fab));
        app_bar = ((AppBarLayout) hasViews.findViewById(R.id.appbar));
        mCalendarView = ((MaterialCalendarView) hasViews.findViewById(R.id.signCalenderView));
        collapsing_toolbar = ((CollapsingToolbarLayout) hasViews.findViewById(R.id.collapsing_toolbar));
        innerLayout = hasViews.findViewById(R.id.innerLayout);
        textview_title = ((TextView) hasViews.findViewById(R.id.textview_title));
        tLeft = ((ImageView) hasViews.findViewById(R.id.tLeft));
        tRight = ((ImageView) hasViews.findViewById(R.id.tRight));
        tv_time = ((TextView) hasViews.findViewById(R.id.tv_time));
        linearLayout1 = hasViews.findViewById(R.id.linearLayout1);
        // Called last so afterViews can rely on every field above already being assigned.
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ScheListFragment> {

        @Override
        public ScheListFragment build() {
            ScheListFragment_ fragment_ = new ScheListFragment_();
            // args is the Bundle filled by the inherited builder methods; setting it before
            // returning means the fragment finds its arguments from onCreate on.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
