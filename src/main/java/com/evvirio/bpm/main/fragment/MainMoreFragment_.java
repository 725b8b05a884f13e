/*
 * Wraps MainMoreFragment so that creating it reads the title argument, and creating its view
 * inflates the nav list layout if the parent supplies none. Each new view then has its refresh
 * layout and list looked up before the parent's afterViews runs. onCreate registers this object
 * with its own view-change notifier, and onViewCreated fires that notifier, whose onViewChanged
 * callback binds the views. onDestroyView drops the views again, so the next view is bound afresh.
 * builder() makes instances with their arguments already set.
 */
package com.evvirio.bpm.main.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_nav_list when the parent supplies no view, injects the title argument and
 * binds the list before afterViews runs.
 */
public final class MainMoreFragment_ extends MainMoreFragment
        implements HasViews, OnViewChangedListener {

    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this fragment's own notifier is
        // swapped in first; the previous one is put back after super.onCreate returns.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside this fragment's view, so it returns null before onCreateView and after
        // onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.bpm_nav_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these means no field points at a destroyed view; the next onViewCreated looks
        // them up again.
        contentView_ = null;
        mRefreshLayout = null;
        mRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, so afterViews runs once for every new view, not once per fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRefreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.refresh_layout));
        mRecyclerView = ((RecyclerView) hasViews.findViewById(com.evvirio.bpm.app.R.id.recyclerview));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                // A missing key leaves title as it was.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MainMoreFragment> {

        @Override
        public MainMoreFragment build() {
            MainMoreFragment_ fragment_ = new MainMoreFragment_();
            // The builder's bundle becomes the arguments, which injectFragmentArguments_ reads
            // back during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
