/*
 * UserListFragment gets a ChooseUserList.UserList, a query url and a title through its arguments.
 * FragmentBuilder_ stores them, and injectFragmentArguments_ restores them in onCreate before the
 * parent's onCreate. When the view exists, onViewChanged binds lvList and lbsearch and then calls
 * afterViews. onDestroyView drops the root and both bound views.
 */
package com.evvirio.bpm.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates wf_userlist when the parent supplies no view, injects the user list, query
 * url and title arguments and binds the views before afterViews runs.
 */
public final class UserListFragment_ extends UserListFragment
        implements HasViews, OnViewChangedListener {

    public static final String USER_LIST_ARG = "userList";
    /**
     * The key is "url" even though the field and builder method are named queryUrl. Both sides
     * read this constant, so they stay in step.
     */
    public static final String QUERY_URL_ARG = "url";
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap routes init_'s static listener registration onto this fragment's notifier. The
        // prior notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments must be injected before super.onCreate so the parent's onCreate sees userList,
        // queryUrl and title.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Yields null when the root is absent, for example after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent's onCreateView returns null. attachToRoot is false because
            // the fragment manager attaches the view.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.wf_userlist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Both bound views are released together with the root, and they are bound again on the
        // next view creation.
        lvList = null;
        lbsearch = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means the parent's onViewCreated runs before lvList
        // and lbsearch are bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lvList = ((LBListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.lvList));
        lbsearch = ((LBSearch) hasViews.findViewById(com.evvirio.bpm.app.R.id.lbsearch));
        // afterViews follows the lookups on every view creation.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no Bundle or no matching key the field keeps its current value. A stored null
        // replaces it with null.
        if (args_ != null) {
            if (args_.containsKey(USER_LIST_ARG)) {
                // The value is read as a single Parcelable and cast, matching the builder's
                // putParcelable.
                userList = ((ChooseUserList.UserList) args_.getParcelable(USER_LIST_ARG));
            }
            if (args_.containsKey(QUERY_URL_ARG)) {
                queryUrl = args_.getString(QUERY_URL_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, UserListFragment> {

        @Override
        public UserListFragment build() {
            UserListFragment_ fragment_ = new UserListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ userList(ChooseUserList.UserList userList) {
            args.putParcelable(USER_LIST_ARG, userList);
            return this;
        }

        public FragmentBuilder_ queryUrl(String queryUrl) {
            args.putString(QUERY_URL_ARG, queryUrl);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
