/*
 * Wires GroupManagerFragment to its arguments and views with the androidannotations runtime.
 * Before the parent's onCreate it registers as listener on its own notifier and copies chat_id and
 * orgname from the arguments. onCreateView uses the parent's view or inflates bpm_group_member,
 * and onViewCreated fires the notifier so onViewChanged binds the list views and runs afterViews.
 * onDestroyView drops the view references, and FragmentBuilder_ builds the fragment with its
 * arguments.
 */
package com.evvirio.bpm.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.im.widget.LBRecycleView;
import com.evvirio.bpm.im.widget.PullToRefreshLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_group_member, reads chat_id and orgname from the arguments and binds the views before afterViews runs.
 */
public final class GroupManagerFragment_ extends GroupManagerFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by injectFragmentArguments_ and FragmentBuilder_.
     */
    public static final String CHAT_ID_ARG = "chat_id";
    public static final String GROUP_NAME_ARG = "orgname";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ go to this fragment's notifier; the old one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView this returns null, so lookups made then find
        // nothing.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the parent made no view; attachToRoot is false because
        // the fragment's container adds the view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_group_member, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed views be freed while the fragment lives on;
        // they are bound again on the next onViewCreated.
        contentView_ = null;
        lbRecycleView = null;
        pullLayout = null;
        loadView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the fields are bound and afterViews runs with
        // the view in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lbRecycleView = ((LBRecycleView) hasViews.findViewById(R.id.mRecyclerView));
        pullLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.pullLayout));
        loadView = ((View) hasViews.findViewById(R.id.loadmore_view));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // An absent key leaves the field's current value.
            if (args_.containsKey(CHAT_ID_ARG)) {
                chat_id = args_.getString(CHAT_ID_ARG);
            }
            if (args_.containsKey(GROUP_NAME_ARG)) {
                groupName = args_.getString(GROUP_NAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, GroupManagerFragment> {

        @Override
        public GroupManagerFragment build() {
            GroupManagerFragment_ fragment_ = new GroupManagerFragment_();
            // The arguments are set before the fragment is added, so onCreate can read them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ chat_id(String chat_id) {
            args.putString(CHAT_ID_ARG, chat_id);
            return this;
        }

        public FragmentBuilder_ groupName(String groupName) {
            // Stored under the key orgname and read back into groupName.
            args.putString(GROUP_NAME_ARG, groupName);
            return this;
        }
    }
}
