/*
 * Builds the row view for one invitee from wf_commu_user_item and fills the avatar, name, next and
 * check fields of CommuUserViewHolder. The constructor registers the holder on its private
 * notifier. The first onFinishInflate inflates the layout into the holder and fires that notifier,
 * and onViewChanged looks up the four children by id.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommuUserViewHolder_ extends CommuUserViewHolder implements
        HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    /**
     * One notifier per holder, so firing it binds only this holder's fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * show() is called.
     */
    public static CommuUserViewHolder build(Context context) {
        CommuUserViewHolder_ instance = new CommuUserViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public CommuUserViewHolder_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates wf_commu_user_item only on the first call; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            // Flipped before inflating, so re-entry cannot add the children twice.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.wf_commu_user_item, this);
            // This is the only place onViewChanged is triggered. Without it, the four image and
            // text fields stay unset.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this view as the listener on its own notifier, then restores the global notifier
     * that was there before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivUser = (ImageView) hasViews.findViewById(R.id.ivUser);
        tvUser = (TextView) hasViews.findViewById(R.id.tvUser);
        // ivNext takes the view whose id is tvNext.
        ivNext = (ImageView) hasViews.findViewById(R.id.tvNext);
        ivCheck = (ImageView) hasViews.findViewById(R.id.ivCheck);
    }
}
