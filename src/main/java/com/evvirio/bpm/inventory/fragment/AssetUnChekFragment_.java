/*
 * Extends AssetUnChekFragment with its view wiring and arguments. onCreate registers this object
 * with its own OnViewChangedNotifier and reads TaskId into taskId, both before the parent's
 * onCreate. onCreateView inflates bpm_asset_card unless the parent returns a view. When the view
 * is created, onViewChanged binds pullLayout and assetCard and then calls afterView.
 * FragmentBuilder_ produces instances with TaskId stored in their arguments.
 */
package com.evvirio.bpm.inventory.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.im.widget.LBCardView;
import com.evvirio.bpm.im.widget.PullToRefreshLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_asset_card, reads TaskId from the arguments and binds the views before afterView runs.
 */
public final class AssetUnChekFragment_ extends AssetUnChekFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Same key for writing in the builder and reading in injectFragmentArguments_.
     */
    public static final String TASK_ID_ARG = "TaskId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the span of init_ and the parent's onCreate, then
        // the earlier one returns, so the registration reaches this fragment's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No content view means null, both before creation and after destruction.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Only reached when the parent's onCreateView produced no view.
            contentView_ = inflater.inflate(R.layout.bpm_asset_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        pullLayout = null;
        // Both references are cleared with the view. onViewChanged binds them again if the view is
        // recreated.
        assetCard = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super so the new view is complete before children are looked up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // pullLayout must be a PullToRefreshLayout in bpm_asset_card, or this cast throws; a
        // missing id leaves it null.
        pullLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.pullLayout));
        assetCard = ((LBCardView) hasViews.findViewById(R.id.assetCards));
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TASK_ID_ARG)) {
                // Only a present key overwrites taskId.
                taskId = args_.getString(TASK_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AssetUnChekFragment> {

        @Override
        public AssetUnChekFragment build() {
            AssetUnChekFragment_ fragment_ = new AssetUnChekFragment_();
            // The fragment takes the builder's arguments before it is handed out, ready for
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ taskId(String taskId) {
            // Later calls overwrite the same key, so the last taskId given wins.
            args.putString(TASK_ID_ARG, taskId);
            return this;
        }
    }
}
