/*
 * Wires the views of PfmAdapterViewHolder. The constructor registers this instance with its own
 * notifier. build then calls onFinishInflate, which inflates workflow_item once and fires that
 * notifier. The notifier calls onViewChanged, which looks up the six child views into the base
 * class fields. Instances therefore need build, or an onFinishInflate call, before show is used.
 */
package com.evvirio.bpm.pfm.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PfmAdapterViewHolder_
    extends PfmAdapterViewHolder
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PfmAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    public static PfmAdapterViewHolder build(Context context) {
        PfmAdapterViewHolder_ instance = new PfmAdapterViewHolder_(context);
        // The view is built in code and not from XML, so nothing else calls onFinishInflate and
        // build has to call it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.workflow_item, this);
            // Firing the notifier after inflation makes sure every child view exists before
            // onViewChanged looks them up.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in only while registering and the previous one is
        // restored afterwards. The listener therefore goes into onViewChangedNotifier_ and other
        // notifiers are left unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvState = (TextView) hasViews.findViewById(R.id.tvState);
        tvTime = (TextView) hasViews.findViewById(R.id.tvTime);
        tvSubject = (TextView) hasViews.findViewById(R.id.tvSubject);
        ivHeader = (SimpleDraweeView) hasViews.findViewById(R.id.ivHeader);
        tvUsername = (TextView) hasViews.findViewById(R.id.tvUsername);
        ivStatus = (ImageView) hasViews.findViewById(R.id.ivStatus);
    }

}
