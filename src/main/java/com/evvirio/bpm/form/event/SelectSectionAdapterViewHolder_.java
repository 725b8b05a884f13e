/*
 * Builds a list row view in code. The constructor registers the holder on its own notifier.
 * onFinishInflate inflates wf_group_user_item into the holder once and fires that notifier.
 * onViewChanged then binds tvUser, ivUser and ivCheck. Unlike the fragments there is no afterViews
 * step, so these fields are set only once onFinishInflate has run.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectSectionAdapterViewHolder_ extends SelectSectionAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * Stops a second onFinishInflate from adding the layout's children to this view again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * show() is called.
     */
    public static SelectSectionAdapterViewHolder build(Context context) {
        SelectSectionAdapterViewHolder_ instance = new SelectSectionAdapterViewHolder_(context);
        // A holder made from only a Context is not inflated from XML, so the framework would not
        // call onFinishInflate for it.
        instance.onFinishInflate();
        return instance;
    }

    public SelectSectionAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates wf_group_user_item only on the first call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The static View.inflate with this as root attaches the layout's views as children of
            // the holder, so findViewById on the holder finds them.
            inflate(getContext(), R.layout.wf_group_user_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so onViewChangedNotifier_ is swapped
        // in just around the register call and the previous one is put back at once.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvUser = (TextView) hasViews.findViewById(R.id.tvUser);
        ivUser = (ImageView) hasViews.findViewById(R.id.ivUser);
        ivCheck = (ImageView) hasViews.findViewById(R.id.ivCheck);
    }
}
