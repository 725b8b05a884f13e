/*
 * Builds the person-choice row view in code: the constructor registers the instance on its own
 * notifier, onFinishInflate inflates personchoice_item into the instance and fires that notifier,
 * and onViewChanged then fills the five inherited view fields. Registration must come before the
 * first onFinishInflate, or the notifier has no listener and the fields stay null.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates personchoice_item and binds its views; create instances through build.
 */
public final class PersonChoiceAdapterViewHolder_ extends PersonChoiceAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * Set on the first onFinishInflate so the layout is never inflated twice into the same
     * instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * show() is called.
     */
    public static PersonChoiceAdapterViewHolder build(Context context) {
        PersonChoiceAdapterViewHolder_ instance = new PersonChoiceAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public PersonChoiceAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates personchoice_item only on the first call; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.personchoice_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current only while registering, so the listener lands on
        // it, then restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and a view of another type under one of these ids
        // fails the cast.
        ivChoice = (ImageView) hasViews.findViewById(R.id.ivChoice);
        ivHeader = (SimpleDraweeView) hasViews.findViewById(R.id.ivHeader);
        tvUsername = (TextView) hasViews.findViewById(R.id.tvUsername);
        tvUid = (TextView) hasViews.findViewById(R.id.tvUid);
        tvDepart = (TextView) hasViews.findViewById(R.id.tvDepart);
    }
}
