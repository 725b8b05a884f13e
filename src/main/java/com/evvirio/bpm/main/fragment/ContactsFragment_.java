/*
 * Extends ContactsFragment to bind its arguments and views. onCreate injects title, and
 * onCreateView uses the parent's view or inflates bpm_nav_contacts. onViewCreated notifies this
 * listener, which looks up the lists, buttons and search widgets in the content view and then
 * calls afterViews. onDestroyView drops every view reference, and FragmentBuilder_ stores title
 * under the key the injector reads.
 */
package com.evvirio.bpm.main.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.im.widget.NewListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_nav_contacts when the parent supplies no view, injects the title argument
 * and binds the contact lists, tab buttons and search box before afterViews runs.
 */
public final class ContactsFragment_ extends ContactsFragment
        implements HasViews, OnViewChangedListener {

    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with the current static notifier, so this instance's
        // notifier is made current for that call and the previous one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups resolve only inside this fragment's own view, so they return null before
        // onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null from the parent means no view was supplied, so the layout is inflated here
        // without attaching to container; the fragment manager attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.bpm_nav_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Left set, these fields would keep the old view hierarchy alive while the fragment sits
        // on the back stack. They are bound again on the next onViewCreated.
        contentView_ = null;
        contactsRecycle = null;
        titleRecycle = null;
        orgLayoutBtn = null;
        groupLayoutBtn = null;
        friendLayoutBtn = null;
        groupRecycle = null;
        expanded_list = null;
        moudleRecycle = null;
        lbsearch = null;
        search_close_btn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires after the view exists, so the lookups in onViewChanged find their views and
        // afterViews runs once per view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById searches this fragment's contentView_, and each cast requires the layout's
        // view with that id to be of the given type.
        contactsRecycle = ((RecyclerView) hasViews.findViewById(com.evvirio.bpm.app.R.id.contactsRecycle));
        titleRecycle = ((RecyclerView) hasViews.findViewById(com.evvirio.bpm.app.R.id.titleRecycle));
        orgLayoutBtn = ((Button) hasViews.findViewById(com.evvirio.bpm.app.R.id.orgLayoutBtn));
        groupLayoutBtn = ((Button) hasViews.findViewById(com.evvirio.bpm.app.R.id.groupLayoutBtn));
        friendLayoutBtn = ((Button) hasViews.findViewById(com.evvirio.bpm.app.R.id.friendLayoutBtn));
        groupRecycle = ((RecyclerView) hasViews.findViewById(com.evvirio.bpm.app.R.id.groupRecycle));
        expanded_list = ((NewListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.expanded_list));
        moudleRecycle = ((LinearLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.moudleRecycle));
        lbsearch = ((LBSearch) hasViews.findViewById(com.evvirio.bpm.app.R.id.lbsearch));
        search_close_btn = ((ImageView) hasViews.findViewById(com.evvirio.bpm.app.R.id.search_close_btn));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ContactsFragment> {

        @Override
        public ContactsFragment build() {
            ContactsFragment_ fragment_ = new ContactsFragment_();
            // The builder's args Bundle becomes the fragment's arguments, which are read back in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
