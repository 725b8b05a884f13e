/*
 * Extends AssetTableFragment with its view wiring and arguments. Before the parent's onCreate
 * runs, TaskId and title are copied from the arguments and this object is registered with its own
 * notifier. onCreateView inflates bpm_assets_table if the parent returns no view. After
 * onViewCreated, onViewChanged finds the two date and creator text views, the column label, the
 * tab layout and the pager, then calls afterView. FragmentBuilder_ builds instances with both
 * arguments set.
 */
package com.evvirio.bpm.inventory.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_assets_table, reads TaskId and title from the arguments and binds the views before afterView runs.
 */
public final class AssetTableFragment_ extends AssetTableFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by the builder and by injectFragmentArguments_, so both must stay the same on
     * each side.
     */
    public static final String TASK_ID_ARG = "TaskId";
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current just for init_ registers the fragment with it.
        // The caller's notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever there is no content view, so lookups fail softly outside the
        // view's lifetime.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fallback layout is used only when the parent's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.bpm_assets_table, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        tvDate = null;
        tvCreater = null;
        tv_column = null;
        assetTab = null;
        // All five view references are released with the view and looked up again for the next
        // one.
        assetPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super guarantees the hierarchy exists for the lookups in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvDate = ((TextView) hasViews.findViewById(R.id.tvDate));
        tvCreater = ((TextView) hasViews.findViewById(R.id.tvCreater));
        tv_column = ((TextView) hasViews.findViewById(R.id.tv_column));
        assetTab = ((TabLayout) hasViews.findViewById(R.id.assetTab));
        // Any id missing from the layout leaves its field null, and afterView still runs.
        assetPager = ((ViewPager) hasViews.findViewById(R.id.assetPager));
        // Runs only after every field above is assigned, so afterView can rely on them being set.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is read on its own, so either argument may be absent and the matching field
            // then stays unchanged.
            if (args_.containsKey(TASK_ID_ARG)) {
                taskId = args_.getString(TASK_ID_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AssetTableFragment> {

        @Override
        public AssetTableFragment build() {
            AssetTableFragment_ fragment_ = new AssetTableFragment_();
            // The arguments are attached before the fragment is returned, so they exist by the
            // time onCreate reads them.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns this builder so taskId and title can be chained before build.
         */
        public FragmentBuilder_ taskId(String taskId) {
            args.putString(TASK_ID_ARG, taskId);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
