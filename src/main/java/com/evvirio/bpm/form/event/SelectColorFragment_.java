/*
 * Wires SelectColorFragment into the fragment lifecycle. During onCreate, while a private notifier
 * is current, it registers itself and copies the bundle arguments into value and title.
 * onCreateView keeps whatever root is returned. onViewCreated then fires the notifier, whose
 * callback looks up mTop, root and mBottom and calls afterViews. findViewById searches only the
 * kept root. onDestroyView drops that root and the three views, so each later view creation binds
 * them again and runs afterViews again.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovel.android.colorpicker.GradientView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates event_color when the parent supplies no view, injects the values, title
 * arguments and binds the views before afterViews runs. ViewActivity makes it by class name.
 */
public final class SelectColorFragment_ extends SelectColorFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Keys the caller must use in the arguments Bundle; both are read with getString, so they are
     * expected to hold strings.
     */
    public static final String VALUE_ARG = "values";
    public static final String TITLE_ARG = "title";


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one, so init_
        // registers this object on onViewChangedNotifier_. Because init_ runs before
        // super.onCreate, the parent's onCreate already sees the injected value and title. Putting
        // the previous notifier back afterwards leaves the shared slot as it was.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside that
        // window get null views.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.event_color, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these releases the destroyed view hierarchy; onViewChanged sets them again when
        // a new view is created.
        contentView_ = null;
        mTop = null;
        root = null;
        mBottom = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so the view fields are still null inside it and
        // are set only by the time afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTop = ((GradientView) hasViews.findViewById(com.evvirio.bpm.app.R.id.top));
        root = ((View) hasViews.findViewById(com.evvirio.bpm.app.R.id.root));
        mBottom = ((GradientView) hasViews.findViewById(com.evvirio.bpm.app.R.id.bottom));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // An absent key leaves the parent's current field value unchanged.
            if (args_.containsKey(VALUE_ARG)) {
                value = args_.getString(VALUE_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

}
