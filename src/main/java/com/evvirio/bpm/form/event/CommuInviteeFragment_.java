/*
 * Drives CommuInviteeFragment through its lifecycle. onCreate copies the title, users and
 * selected-item arguments into superclass fields. onCreateView keeps the superclass's view or
 * inflates activity_personchoice. onViewCreated fires the instance notifier, and onViewChanged
 * binds the header, search box and list, then calls afterViews. The arguments are in place before
 * any view exists, and afterViews repeats for each rebuilt view.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates activity_personchoice when the parent supplies no view, injects the
 * title, users and values arguments and binds the views before afterViews runs. ViewActivity makes
 * it by class name.
 */
public final class CommuInviteeFragment_ extends CommuInviteeFragment
        implements HasViews, OnViewChangedListener {

    public static final String TITLE_ARG = "title";
    public static final String USERS_ARG = "users";
    /**
     * The key is "values" while the field is selectItems. Callers must put the selection under
     * "values" for it to arrive.
     */
    public static final String SELECT_ITEMS_ARG = "values";

    /**
     * The fragment's view root. findViewById searches only here, so it yields null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap holds across init_ and super.onCreate, so registrations made in either go to
        // this fragment's notifier. The prior global notifier is restored after.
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
        if (contentView_ == null) {
            // Inflated only when the superclass returned no view. attachToRoot is false because
            // the fragment manager does the attaching.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.activity_personchoice, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        tvTitle = null;
        etSearch = null;
        // All three view fields are cleared together, matching the three bound in onViewChanged,
        // so none outlives the destroyed view.
        lvList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // tvTitle takes the view whose id is winhead.
        tvTitle = hasViews.findViewById(com.evvirio.bpm.app.R.id.winhead);
        etSearch = ((LBSearch) hasViews.findViewById(com.evvirio.bpm.app.R.id.lbsearch));
        lvList = ((LBListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.pull_refresh_list));
        // afterViews runs after all three lookups, so it sees every view bound.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(USERS_ARG)) {
                users = args_.getParcelableArrayList(USERS_ARG);
            }
            if (args_.containsKey(SELECT_ITEMS_ARG)) {
                // Users and selections are both parcelable ArrayLists. An absent key leaves that
                // list at its earlier value, as does a null bundle.
                selectItems = args_.getParcelableArrayList(SELECT_ITEMS_ARG);
            }
        }
    }

}
