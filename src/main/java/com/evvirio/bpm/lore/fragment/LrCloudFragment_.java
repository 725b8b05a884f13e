/*
 * Wraps LrCloudFragment, a list screen with a search field and three toolbar texts. onCreate
 * copies the operator argument into mOperator before the base onCreate runs. onCreateView keeps
 * the content view, and onViewCreated fires the notifier. Its onViewChanged binds seven view
 * fields, attaches click handlers to tv_search, tv_order and tv_dir, and only then calls
 * afterViews. onDestroyView drops every bound reference until the next view is created.
 */
package com.evvirio.bpm.lore.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_lr_cloud when the parent supplies no view, injects the operator, binds
 * the views and the toolbar clicks, then runs afterViews.
 */
public final class LrCloudFragment_ extends LrCloudFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument key written by the builder's mOperator setter and read back in
     * injectFragmentArguments_.
     */
    public static final String M_OPERATOR_ARG = "operator";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The operator is injected before super.onCreate, so the base onCreate can already read
        // mOperator.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so binding works only while
        // the content view is kept.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_lr_cloud, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Every field bound in onViewChanged is cleared here. A field added to the binding must be
        // cleared here as well, or the old view tree stays referenced.
        tv_search = null;
        tv_order = null;
        tv_dir = null;
        etSearch = null;
        lvList = null;
        llContent = null;
        titleRecycle = null;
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
        tv_search = ((TextView) hasViews.findViewById(R.id.tv_search));
        tv_order = ((TextView) hasViews.findViewById(R.id.tv_order));
        tv_dir = ((TextView) hasViews.findViewById(R.id.tv_dir));
        etSearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
        lvList = ((LBListView) hasViews.findViewById(R.id.pull_refresh_list));
        // There is no cast here, so the declared type of llContent must accept a plain View.
        llContent = hasViews.findViewById(R.id.contentLayout);
        titleRecycle = ((RecyclerView) hasViews.findViewById(R.id.titleRecycle));
        {
            // Each handler is attached only when its view exists in the layout; a missing id
            // leaves that action unreachable but does not stop the binding.
            View view = hasViews.findViewById(R.id.tv_search);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LrCloudFragment_.this.clickSearch();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tv_order);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LrCloudFragment_.this.clickOrder();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tv_dir);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LrCloudFragment_.this.clickAddir();
                    }
                });
            }
        }
        // afterViews runs last, after every field is bound and every handler is attached.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Only a present key is copied; without it, mOperator keeps its prior value.
            if (args.containsKey(M_OPERATOR_ARG)) {
                mOperator = args.getString(M_OPERATOR_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, LrCloudFragment> {

        @Override
        public LrCloudFragment build() {
            LrCloudFragment_ fragment_ = new LrCloudFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().mOperator("edit").build() stores {operator=edit} as the arguments,
         * and onCreate later copies "edit" into mOperator.
         */
        public FragmentBuilder_ mOperator(String mOperator) {
            args.putString(M_OPERATOR_ARG, mOperator);
            return this;
        }

    }

}
