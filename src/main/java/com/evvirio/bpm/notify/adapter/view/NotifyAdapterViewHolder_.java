/*
 * Inflates the notification item layout into a NotifyAdapterViewHolder and binds its child views,
 * including the GifTextView and the delete and read controls, to the inherited fields.
 * Construction registers this object on its own notifier. build then triggers a one-time inflation
 * in onFinishInflate, which fires the notifier so that onViewChanged can resolve every view by id.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.view.GifTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotifyAdapterViewHolder_
    extends NotifyAdapterViewHolder
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation so that repeated onFinishInflate calls do not add the layout
     * again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NotifyAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    public static NotifyAdapterViewHolder build(Context context) {
        NotifyAdapterViewHolder_ instance = new NotifyAdapterViewHolder_(context);
        // Without this call the returned row would have no child views and null fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.notify_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored right after registering, so this listener is attached
        // only to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type declared for that id in the layout, or a
        // ClassCastException is thrown here.
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        tvNewMessage = ((GifTextView) hasViews.findViewById(R.id.tvNewMessage));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvTime));
        ibRead = ((ImageButton) hasViews.findViewById(R.id.ibRead));
        tvDelete = ((TextView) hasViews.findViewById(R.id.tvDelete));
        recordContent = hasViews.findViewById(R.id.recordContent);
    }

}
