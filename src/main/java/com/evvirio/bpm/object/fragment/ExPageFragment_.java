/*
 * Wraps ExPageFragment so that the AndroidAnnotations view-change notification and builder work
 * for it. onCreate installs this fragment's notifier while the parent is created, onCreateView
 * keeps the parent's view, findViewById searches only that view, and onViewCreated fires the
 * notifier. Instances are meant to come from builder().
 */
package com.evvirio.bpm.object.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass generated for an @EFragment without layout: it keeps the view of the parent class.
 */
public final class ExPageFragment_ extends ExPageFragment implements HasViews {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is static inside OnViewChangedNotifier; installing this one for the
        // length of onCreate ties any listener registered during creation to this fragment, and
        // restoring the previous one afterwards leaves other components as they were.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, and then every lookup
        // returns null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed view hierarchy be collected while the fragment
        // itself lives on.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ExPageFragment> {

        @Override
        public ExPageFragment build() {
            // The builder always creates the subclass, so the wiring above is present even though
            // the return type is ExPageFragment.
            ExPageFragment_ fragment_ = new ExPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
