/*
 * Sets up the feed list fragment. builder() stores the title argument, and onCreate reads it into
 * title before the parent's onCreate runs. onCreateView keeps the parent's view or inflates
 * feedlist when there is none, and findViewById searches only that view. After the parent's
 * onViewCreated, onViewChanged binds the list, the input, the header views and the send button's
 * click to clickOpenFeedSend, then calls afterView. onDestroyView drops every bound reference.
 */
package com.evvirio.bpm.feed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.inputface.InputLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates feedlist when the parent supplies no view, injects the title argument,
 * binds the views and the send click, then runs afterView.
 */
public final class FeedListFragment_ extends FeedListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key shared by the builder's title() and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";

    /**
     * Root view for findViewById; it is null before onCreateView and after onDestroyView, so
     * lookups then return null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ and super.onCreate run, so the
        // listener registers on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.feedlist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and all six bound fields, so none refers to a destroyed view; the next
        // onViewCreated rebinds them.
        contentView_ = null;
        lvList = null;
        vBlank = null;
        ilInput = null;
        headTitle = null;
        tvTitle = null;
        rlParent = null;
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
        lvList = ((LBListView) hasViews.findViewById(R.id.lvList));
        vBlank = hasViews.findViewById(R.id.vBlank);
        ilInput = ((InputLayout) hasViews.findViewById(R.id.ilInput));
        // headTitle, tvTitle and rlParent are assigned without casts, so a view type change in the
        // layout cannot make these lines throw.
        headTitle = hasViews.findViewById(R.id.winhead);
        tvTitle = hasViews.findViewById(R.id.tvTitle);
        rlParent = hasViews.findViewById(R.id.rlParent);
        {
            View view = hasViews.findViewById(R.id.ibFeedSend);
            // The send click is bound only when feedlist contains ibFeedSend.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedListFragment_.this.clickOpenFeedSend();
                    }
                });
            }
        }
        // Runs after all fields and the click listener are set.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or no title key, title keeps its default value.
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FeedListFragment> {

        @Override
        public FeedListFragment build() {
            // Returns the subclass so that injection and binding take place.
            FeedListFragment_ fragment_ = new FeedListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
