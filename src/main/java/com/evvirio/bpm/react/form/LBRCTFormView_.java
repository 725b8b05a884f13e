/*
 * Builds LBRCTFormView in code. The constructor registers this view on its own notifier. build
 * then calls onFinishInflate, which inflates activity_form into the view and fires the notifier.
 * onViewChanged then binds the title bar and the form layout.
 */
package com.evvirio.bpm.react.form;

import android.content.Context;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.form.view.FormLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LBRCTFormView_ extends LBRCTFormView implements
        HasViews, OnViewChangedListener {
    /**
     * Keeps activity_form from being inflated twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the view in code and inflates activity_form right away, so the title bar and form
     * are bound before setForm is called.
     */
    public static LBRCTFormView build(Context context) {
        LBRCTFormView_ instance = new LBRCTFormView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public LBRCTFormView_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates activity_form only on the first call; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_form, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped only around registration, so this view's listener goes onto its
        // own notifier, which onFinishInflate fires after inflating.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This only binds the two fields; no after-views method is called here.
        mNavigatorTitle = (LBNavigatorTitle) hasViews.findViewById(R.id.winhead);
        formLayout = (FormLayout) hasViews.findViewById(R.id.form);
    }
}
