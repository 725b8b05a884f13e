/*
 * Binds the date-count signing screen's list, no-data container and calendar to fields of
 * SigningDateCountFragment, then runs afterViews. Before super.onCreate, init_ registers this
 * fragment with its own notifier and copies the "date" argument into mDaySelect. onViewCreated
 * fires the notifier, and onViewChanged looks up each view inside the view held from onCreateView.
 * FragmentBuilder_ writes the date argument and always builds this subclass.
 */
package com.evvirio.bpm.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.evvirio.bpm.app.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_sign_date_count, reads the date from the arguments and binds the views before afterViews runs.
 */
public final class SigningDateCountFragment_ extends SigningDateCountFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key written by FragmentBuilder_.mDaySelect and read back by injectFragmentArguments_.
     */
    public static final String M_DAY_SELECT_ARG = "date";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Reads the arguments before super.onCreate, so mDaySelect is set by the time the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null whenever there is no content view, so lookups before onCreateView or after
        // onDestroyView find nothing.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass provides no view; not attached to container, which the
            // fragment manager fills itself.
            contentView_ = inflater.inflate(R.layout.bpm_sign_date_count, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view bindings after teardown; mDaySelect stays, as it comes from the
        // arguments.
        contentView_ = null;
        mRecyclerView = null;
        tvnodata = null;
        mCalendarView = null;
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
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        tvnodata = ((RelativeLayout) hasViews.findViewById(R.id.tvnodata));
        mCalendarView = ((MaterialCalendarView) hasViews.findViewById(R.id.signCalenderView));
        // The calendar binds to signCalenderView and the list to recyclerview; all three are set
        // before afterViews runs.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without arguments or the "date" key, mDaySelect keeps the value
            // SigningDateCountFragment gives it.
            if (args_.containsKey(M_DAY_SELECT_ARG)) {
                // A null string stored by the builder still passes containsKey, so mDaySelect then
                // becomes null.
                mDaySelect = args_.getString(M_DAY_SELECT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SigningDateCountFragment> {

        @Override
        public SigningDateCountFragment build() {
            // The arguments set here are kept with the fragment, so injectFragmentArguments_ can
            // read the date again whenever onCreate runs.
            SigningDateCountFragment_ fragment_ = new SigningDateCountFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the date under M_DAY_SELECT_ARG and returns the builder so calls can be chained
         * before build.
         */
        public FragmentBuilder_ mDaySelect(String mDaySelect) {
            args.putString(M_DAY_SELECT_ARG, mDaySelect);
            return this;
        }
    }
}
