/*
 * Row view for a message session. The constructor registers the instance on its own notifier, and
 * onFinishInflate inflates message_item into it once and fires that notifier. onViewChanged then
 * fills the avatar, title, latest message, time and unread count fields. The same sequence applies
 * whether the holder is built in code through build or inflated from XML.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates message_item and binds its views; create instances through build.
 */
public final class MessageAdapterViewHolder_ extends MessageAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * Prevents a second inflation when onFinishInflate is reached both from build and from the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * show() is called.
     */
    public static MessageAdapterViewHolder build(Context context) {
        MessageAdapterViewHolder_ instance = new MessageAdapterViewHolder_(context);
        // Code-created views get no framework onFinishInflate call, so build triggers inflation
        // and binding itself before returning.
        instance.onFinishInflate();
        return instance;
    }

    public MessageAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates message_item only on the first call; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated with this as the root, so its views become children of the
            // holder.
            inflate(getContext(), R.layout.message_item, this);
            // Fields are bound before super.onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap is limited to the registration, so the holder listens only on its own
        // notifier and restores whatever was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // ivHeader is a Fresco SimpleDraweeView, so the avatar is loaded through that library. A
        // missing id leaves its field null.
        ivHeader = (SimpleDraweeView) hasViews.findViewById(R.id.ivHeader);
        tvTitle = (TextView) hasViews.findViewById(R.id.tvTitle);
        tvNewMessage = (TextView) hasViews.findViewById(R.id.tvNewMessage);
        tvTime = (TextView) hasViews.findViewById(R.id.tvTime);
        // A separate TextView for the unread count, bound alongside the other text fields.
        tvNewMsgCount = (TextView) hasViews.findViewById(R.id.tvNewMsgCount);
    }
}
