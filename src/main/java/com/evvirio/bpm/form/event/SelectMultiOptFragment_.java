/*
 * Wires SelectMultiOptFragment into the fragment lifecycle. In onCreate, with a private notifier
 * swapped in, it registers itself and copies the selected items, title, url and jsonData arguments
 * into the parent's fields. onCreateView keeps the root view, and onViewCreated fires the
 * notifier. Its callback then looks up lvList and lbsearch before running afterViews.
 * onDestroyView clears the root and both views, so every new view is bound afresh and afterViews
 * runs once per view creation.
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
 * Subclass that inflates event_optsearch when the parent supplies no view, injects the values, title, url, jsonData
 * arguments and binds the views before afterViews runs. ViewActivity makes it by class name.
 */
public final class SelectMultiOptFragment_ extends SelectMultiOptFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Unlike the other keys, the caller must put an ArrayList of parcelables under this one,
     * because it is read with getParcelableArrayList.
     */
    public static final String SELECT_ITEMS_ARG = "values";
    public static final String TITLE_ARG = "title";
    public static final String URL_ARG = "url";
    public static final String JSON_DATA_ARG = "jsonData";


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while onViewChangedNotifier_ is current so the registration lands on it.
        // It must also run before super.onCreate so the parent's onCreate sees the injected
        // fields. The previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the kept root, so this returns null before onCreateView and after
        // onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to
            // container.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.event_optsearch, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Released together with the root so the fragment keeps no destroyed views while it has no
        // view.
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
        // Runs after the parent's onViewCreated, so lvList and lbsearch are still null there and
        // are bound before afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lvList = ((LBListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.lvList));
        lbsearch = ((LBSearch) hasViews.findViewById(com.evvirio.bpm.app.R.id.lbsearch));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is optional; a missing one keeps the parent's default for that field.
            if (args_.containsKey(SELECT_ITEMS_ARG)) {
                selectItems = args_.getParcelableArrayList(SELECT_ITEMS_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(JSON_DATA_ARG)) {
                jsonData = args_.getString(JSON_DATA_ARG);
            }
        }
    }

}
