/*
 * GroupUserListFragment receives its user lists and title through the arguments Bundle.
 * FragmentBuilder_ puts them there, and injectFragmentArguments_ copies them into the parent's
 * fields in onCreate, before the parent's own onCreate runs. When the view is created, the
 * notifier calls onViewChanged, which binds lbsearch and lvList and then calls afterViews.
 * onDestroyView clears the root and both bound fields.
 */
package com.evvirio.bpm.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates wf_userlist when the parent supplies no view, injects the tree nodes,
 * checked users and title arguments and binds the views before afterViews runs.
 */
public final class GroupUserListFragment_ extends GroupUserListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These keys link the builder setters to the injection step. Both list keys carry ArrayLists
     * of ChooseUserList.User.
     */
    public static final String USER_LIST_ARG = "userList";
    public static final String CHECK_USERS_ARG = "checkUsers";
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes this fragment's notifier current so that init_ registers the listener
        // on it, then puts the earlier notifier back after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate, so userList, checkUsers and title are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when no root view is held, that is before onCreateView or after
        // onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates without attaching, because the fragment manager attaches the returned view
            // to the container.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.wf_userlist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Bound fields are cleared with the root so nothing refers to the old view hierarchy. They
        // are rebound on the next onViewCreated.
        lbsearch = null;
        lvList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the fields are still unbound during that call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // lbsearch is bound as a plain View, so only View methods are available on it without a
        // cast.
        lbsearch = ((View) hasViews.findViewById(com.evvirio.bpm.app.R.id.lbsearch));
        lvList = ((LBListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.lvList));
        // afterViews is reached only after both lookups, and again on every new view.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Absent arguments or absent keys leave the fields as they were. A present key holding
        // null sets the field to null.
        if (args_ != null) {
            if (args_.containsKey(USER_LIST_ARG)) {
                userList = args_.getParcelableArrayList(USER_LIST_ARG);
            }
            if (args_.containsKey(CHECK_USERS_ARG)) {
                checkUsers = args_.getParcelableArrayList(CHECK_USERS_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, GroupUserListFragment> {

        @Override
        public GroupUserListFragment build() {
            // The returned fragment is the subclass, so the lifecycle wiring above is what
            // actually runs.
            GroupUserListFragment_ fragment_ = new GroupUserListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ userList(ArrayList<ChooseUserList.User> userList) {
            args.putParcelableArrayList(USER_LIST_ARG, userList);
            return this;
        }

        public FragmentBuilder_ checkUsers(ArrayList<ChooseUserList.User> checkUsers) {
            args.putParcelableArrayList(CHECK_USERS_ARG, checkUsers);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
