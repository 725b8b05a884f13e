/*
 * Feeds TextareaFragment step by step. Arguments reach title, value and enable in onCreate.
 * onCreateView uses the superclass's view or else inflates form_textarea. onViewCreated fires the
 * instance notifier, and onViewChanged binds the EditText and then calls afterViews. afterViews
 * thus always finds the arguments present, and it repeats for every new view the fragment builds.
 */
package com.evvirio.bpm.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates form_textarea when the parent supplies no view, injects the title,
 * value and enable arguments and binds the text field before afterViews runs. ViewActivity makes
 * it by class name.
 */
public final class TextareaFragment_ extends TextareaFragment
        implements HasViews, OnViewChangedListener {

    public static final String TITLE_ARG = "title";
    public static final String VALUE_ARG = "value";
    public static final String ENABLE_ARG = "enable";

    /**
     * The view tree from onCreateView. findViewById looks only inside it, returning null while it
     * is unset, before creation or after destruction.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ or super.onCreate go to this fragment's notifier,
        // since the global one is swapped for that whole span and only then restored.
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
        // Inflation of form_textarea happens only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot stays false because the fragment manager attaches the returned view to
            // the container.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.form_textarea, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Releasing the field lets the destroyed view tree be collected. The next view creation
        // binds a new EditText.
        tvValue = null;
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
        // tvValue is set before afterViews, so afterViews can read or fill the field.
        tvValue = ((EditText) hasViews.findViewById(com.evvirio.bpm.app.R.id.tvValue));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without a bundle or a given key, the matching field keeps its previous value. A bundle
        // carrying only enable changes enable alone.
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(VALUE_ARG)) {
                value = args_.getString(VALUE_ARG);
            }
            if (args_.containsKey(ENABLE_ARG)) {
                enable = args_.getBoolean(ENABLE_ARG);
            }
        }
    }

}
