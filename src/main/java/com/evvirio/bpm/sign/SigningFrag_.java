/*
 * Binds the signing screen's date, user, count, clock, button and list views to fields of
 * SigningFrag and then runs afterViews. onCreate registers this fragment with its own notifier,
 * onCreateView supplies the bpm_signing layout, and onViewCreated fires the notifier. The lookup
 * in onViewChanged goes through findViewById, which searches only the held view. onDestroyView
 * clears every binding, so the fields are valid only while the view exists.
 */
package com.evvirio.bpm.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextClock;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_signing and binds its views before afterViews runs.
 */
public final class SigningFrag_ extends SigningFrag
        implements HasViews, OnViewChangedListener {

    /**
     * Root from onCreateView and the only place findViewById searches; null before creation and
     * after destruction.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses this instance's notifier just while init_ registers the listener, then restores the
        // previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when there is no view rather than searching, so lookups outside the view's
        // lifetime come back null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes priority; bpm_signing is inflated only when it returns
        // null, unattached because the fragment manager adds it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_signing, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears all six bindings after teardown so the fragment keeps no reference to the
        // destroyed views.
        super.onDestroyView();
        contentView_ = null;
        tx_date = null;
        tx_user = null;
        tx_count = null;
        tx_Clock = null;
        sign_img_btn = null;
        mRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the superclass hook, when contentView_ is already set, so the lookups can
        // resolve.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tx_date = ((TextView) hasViews.findViewById(R.id.tx_date));
        tx_user = ((TextView) hasViews.findViewById(R.id.tx_user));
        tx_count = ((TextView) hasViews.findViewById(R.id.tx_count));
        tx_Clock = ((TextClock) hasViews.findViewById(R.id.tx_Clock));
        sign_img_btn = ((ImageButton) hasViews.findViewById(R.id.sign_img_btn));
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        // Called last so every field is set; the list binds to the recyclerview id, and any id
        // missing from the layout leaves its field null.
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SigningFrag> {

        @Override
        public SigningFrag build() {
            // Builds this subclass so the binding takes place and passes on the builder's args.
            SigningFrag_ fragment_ = new SigningFrag_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
