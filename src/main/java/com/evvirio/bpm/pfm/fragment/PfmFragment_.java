/*
 * Adds generated wiring to PfmFragment. During onCreate the title argument is copied into the base
 * field. Once the view exists, the search box and the pull-to-refresh list are looked up and
 * afterViews runs. The listener is registered during onCreate on this fragment's own notifier,
 * which onViewCreated fires. FragmentBuilder_ creates the fragment with its title stored under the
 * key that onCreate reads.
 */
package com.evvirio.bpm.pfm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates activity_personchoice when the parent supplies no view, injects the title,
 * binds the search and list, then runs afterViews.
 */
public final class PfmFragment_ extends PfmFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The same key is used by FragmentBuilder_.title and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";

    private View contentView_;

    /**
     * Each fragment has its own notifier, so the search and list are looked up in this fragment's
     * content view and not another's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so the listener lands on
        // this fragment's notifier. The previous notifier is then restored for any other view
        // being built.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so title is already set when the base class is created.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // This search is limited to the content view, so it yields null whenever no view exists.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_personchoice, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Both bound views are dropped with the view; they are looked up again the next time
        // onViewCreated fires.
        etSearch = null;
        lvList = null;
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
        // Both casts assume the ids lbsearch and pull_refresh_list in the layout are an LBSearch
        // and an LBListView.
        etSearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
        lvList = ((LBListView) hasViews.findViewById(R.id.pull_refresh_list));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // With no title key, title keeps its default.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PfmFragment> {

        @Override
        public PfmFragment build() {
            PfmFragment_ fragment_ = new PfmFragment_();
            // The arguments are set before the fragment is attached, so onCreate can inject them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
