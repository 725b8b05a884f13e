/*
 * Sets up the feed detail fragment. builder() puts feedId and topicId in the argument Bundle, and
 * onCreate reads them back into the fields before the parent's onCreate runs. onCreateView keeps
 * any view the parent returns and inflates feed_comment only when there is none; findViewById
 * searches that saved view. After the parent's onViewCreated, onViewChanged binds lvList, vBlank
 * and ilInput and then calls afterView. onDestroyView clears these references, so a recreated view
 * is bound afresh.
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
 * Subclass that inflates feed_comment when the parent supplies no view, injects feedId and topicId,
 * binds the views, then runs afterView.
 */
public final class FeedDetailFragment_ extends FeedDetailFragment
        implements HasViews, OnViewChangedListener {

    public static final String FEED_ID_ARG = "feedId";
    public static final String TOPIC_ID_ARG = "topicId";

    /**
     * Root view returned from onCreateView; findViewById depends on it and answers null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Current only while init_ and super.onCreate run, so this fragment's listener registers
        // on its own notifier.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's own view, never the activity's.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.feed_comment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no views while its view is gone; the next onViewCreated
        // binds new ones.
        contentView_ = null;
        lvList = null;
        vBlank = null;
        ilInput = null;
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
        afterView();
    }

    private void injectFragmentArguments_() {
        // Arguments are null when the fragment was made without the builder, and feedId and
        // topicId then keep their defaults.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(FEED_ID_ARG)) {
                // containsKey guards each read separately; for example, a builder given only
                // feedId(42) sets feedId to 42 and leaves topicId unchanged.
                feedId = args.getLong(FEED_ID_ARG);
            }
            if (args.containsKey(TOPIC_ID_ARG)) {
                topicId = args.getInt(TOPIC_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FeedDetailFragment> {

        @Override
        public FeedDetailFragment build() {
            // Always returns the subclass, since only the subclass does the injection and binding.
            FeedDetailFragment_ fragment_ = new FeedDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * feedId goes in as a long and topicId as an int, the same types that
         * injectFragmentArguments_ reads back.
         */
        public FragmentBuilder_ feedId(long feedId) {
            args.putLong(FEED_ID_ARG, feedId);
            return this;
        }

        public FragmentBuilder_ topicId(int topicId) {
            args.putInt(TOPIC_ID_ARG, topicId);
            return this;
        }

    }

}
