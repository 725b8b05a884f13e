/*
 * Inflates the message-detail item layout into a MessageDetailAdapterViewHolder and binds its
 * sender and receiver views to the inherited fields. The constructor registers this object as the
 * listener on its own notifier. build then calls onFinishInflate, which inflates the layout once
 * and fires that notifier, and the notifier calls onViewChanged to look up each view by id. The
 * fields are assigned only once that inflation has run.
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

public final class MessageDetailAdapterViewHolder_
    extends MessageDetailAdapterViewHolder
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageDetailAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    public static MessageDetailAdapterViewHolder build(Context context) {
        MessageDetailAdapterViewHolder_ instance = new MessageDetailAdapterViewHolder_(context);
        // Required, because the constructor alone leaves the layout uninflated and the view fields
        // unassigned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.messagedetail_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this object's
        // notifier is swapped in just for that call and the previous one is restored, tying the
        // listener only to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layouts are assigned without a cast, while the image and text views are cast to
        // their concrete types.
        rlSender = hasViews.findViewById(R.id.rlSender);
        rlRecver = hasViews.findViewById(R.id.rlRecver);
        ivSenderHead = ((SimpleDraweeView) hasViews.findViewById(R.id.ivSenderHead));
        ivRecverHead = ((SimpleDraweeView) hasViews.findViewById(R.id.ivRecverHead));
        tvSenderMessage = ((TextView) hasViews.findViewById(R.id.tvSenderMessage));
        tvRecverMessage = ((TextView) hasViews.findViewById(R.id.tvRecverMessage));
        pbSending = ((ImageView) hasViews.findViewById(R.id.pbSending));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvTime));
        tvError = ((TextView) hasViews.findViewById(R.id.tvError));
        tvSenderName = ((TextView) hasViews.findViewById(R.id.tvSenderName));
        tvRecvererName = ((TextView) hasViews.findViewById(R.id.tvRecvererName));
    }

}
