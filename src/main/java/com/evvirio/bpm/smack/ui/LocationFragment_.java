/*
 * Builds the location picker with its layout and view bindings. onCreate installs the fragment's
 * own notifier while init_ registers the fragment as listener, then restores the previous one.
 * onCreateView inflates bpm_signing_map unless the superclass supplies a view. onViewCreated fires
 * the notifier, which fills the view fields and then calls afterViews, so afterViews always sees
 * bound views. onDestroyView drops every view reference, and the nested builder creates instances
 * carrying the caller's arguments.
 */
package com.evvirio.bpm.smack.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.sign.widgets.CustomMapView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_signing_map and binds the map, search and list views before afterViews runs.
 */
public final class LocationFragment_ extends LocationFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root of the current view hierarchy; null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups only search this fragment's own view and return null while it has none.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only as a fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_signing_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references so the destroyed hierarchy is not held; the next onCreateView and
        // onViewCreated bind fresh views.
        contentView_ = null;
        mMapView = null;
        edit_map_search = null;
        mRecyclerView = null;
        tvLocation = null;
        tx_camera = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass, so field binding and afterViews happen each time a view is
        // created, including after returning from the back stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null. An id bound to a different view type throws
        // ClassCastException.
        mMapView = ((CustomMapView) hasViews.findViewById(R.id.map));
        edit_map_search = ((EditText) hasViews.findViewById(R.id.edit_map_search));
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        tvLocation = ((Button) hasViews.findViewById(R.id.tvLocation));
        tx_camera = ((TextView) hasViews.findViewById(R.id.tx_camera));
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, LocationFragment> {

        @Override
        public LocationFragment build() {
            LocationFragment_ fragment_ = new LocationFragment_();
            // Arguments collected by the builder reach the fragment as its arguments bundle.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
