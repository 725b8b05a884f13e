/*
 * Extends AddGroupContactsFragment with the argument handling and view binding its fields rely on.
 * In onCreate, the display, groupId, groupName and haveUids bundle entries are copied into the
 * parent's fields. onCreateView inflates im_add_group when the parent returns no view.
 * onViewCreated fires a notifier that looks up each widget by id and then calls afterViews.
 * FragmentBuilder_ writes the same four keys into an arguments bundle and returns a new instance
 * carrying it, so fragments made through builder() have their fields filled at creation; widget
 * fields are null again after onDestroyView.
 */
package com.evvirio.bpm.im.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBSearch;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddGroupContactsFragment_
        extends AddGroupContactsFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; renaming one side silently breaks the handoff.
     */
    public final static String DISPLAY_ARG = "display";
    public final static String GROUP_ID_ARG = "groupId";
    public final static String GROUP_NAME_ARG = "groupName";
    public final static String HAVE_UIDS_ARG = "haveUids";
    /**
     * Per-instance notifier; onViewCreated fires it, which runs onViewChanged on this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used by findViewById; null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one so the registration in init_ lands
        // on it, then restores the previous notifier after super.onCreate so other components see
        // the shared state unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's root view, so a lookup before onCreateView or after
        // onDestroyView returns null instead of throwing.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; otherwise the layout is inflated without
        // attaching (false), since the fragment manager adds it to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.im_add_group, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the destroyed hierarchy is not held while the fragment
        // instance lives on, for example on the back stack.
        contentView_ = null;
        contentLayout = null;
        tvEdit = null;
        contactsRecycle = null;
        titleRecycle = null;
        groupRecycle = null;
        memberRecycle = null;
        search_close_btn = null;
        lbsearch = null;
        mToolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the argument fields are already set when any parent
        // creation code reads them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so the widgets are bound and afterViews runs only once
        // the root exists and findViewById can see it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static com.evvirio.bpm.im.ui.AddGroupContactsFragment_ .FragmentBuilder_ builder() {
        return new com.evvirio.bpm.im.ui.AddGroupContactsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and a view of another class makes
        // the cast throw ClassCastException.
        contentLayout = hasViews.findViewById(R.id.contentLayout);
        tvEdit = (EditText) hasViews.findViewById(R.id.tvEdit);
        contactsRecycle = (RecyclerView) hasViews.findViewById(R.id.contactsRecycle);
        titleRecycle = (RecyclerView) hasViews.findViewById(R.id.titleRecycle);
        groupRecycle = (RecyclerView) hasViews.findViewById(R.id.groupRecycle);
        memberRecycle = (RecyclerView) hasViews.findViewById(R.id.clj_member_list);
        search_close_btn = (ImageView) hasViews.findViewById(R.id.search_close_btn);
        lbsearch = (LBSearch) hasViews.findViewById(R.id.lbsearch);
        mToolbar = (Toolbar) hasViews.findViewById(R.id.mToolbar);
        // Called last, after every widget field has been assigned.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or for any absent key, the field keeps its declared default value.
        if (args_!= null) {
            if (args_.containsKey(DISPLAY_ARG)) {
                display = args_.getBoolean(DISPLAY_ARG);
            }
            if (args_.containsKey(GROUP_ID_ARG)) {
                groupId = args_.getString(GROUP_ID_ARG);
            }
            if (args_.containsKey(GROUP_NAME_ARG)) {
                groupName = args_.getString(GROUP_NAME_ARG);
            }
            if (args_.containsKey(HAVE_UIDS_ARG)) {
                haveUids = args_.getString(HAVE_UIDS_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AddGroupContactsFragment> {


        @Override
        public AddGroupContactsFragment build() {
            // The new instance receives the builder's args bundle, so every setter call must come
            // before build to be injected.
            AddGroupContactsFragment_ fragment_ = new AddGroupContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ display(boolean display) {
            // Each setter overwrites any earlier value for its key and returns the builder for
            // chaining.
            args.putBoolean(DISPLAY_ARG, display);
            return this;
        }

        public FragmentBuilder_ groupId(String groupId) {
            args.putString(GROUP_ID_ARG, groupId);
            return this;
        }

        public FragmentBuilder_ groupName(String groupName) {
            args.putString(GROUP_NAME_ARG, groupName);
            return this;
        }

        public FragmentBuilder_ haveUids(String haveUids) {
            args.putString(HAVE_UIDS_ARG, haveUids);
            return this;
        }

    }

}
