/*
 * Row view for a notification. The constructor registers the instance on its own notifier, and
 * onFinishInflate inflates notify_zhihui_item into it exactly once. The inflation fires the
 * notifier, so onViewChanged fills the icon, title, content, time and row fields. The same path
 * runs whether the holder is created in code through build or inflated from XML.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates notify_zhihui_item and binds its views; create instances through build.
 */
public final class InformAdapterViewHolder_ extends InformAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * Guards against inflating twice: once from build and once more if the framework also calls
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creates the holder in code and inflates it right away, so its view fields are set before
     * show() is called.
     */
    public static InformAdapterViewHolder build(Context context) {
        InformAdapterViewHolder_ instance = new InformAdapterViewHolder_(context);
        // Views created in code never get onFinishInflate from the framework, so build calls it to
        // inflate and bind immediately.
        instance.onFinishInflate();
        return instance;
    }

    public InformAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Inflates notify_zhihui_item only on the first call; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this as the root, so the layout's views become children of the holder.
            inflate(getContext(), R.layout.notify_zhihui_item, this);
            // Binding happens right after inflation, before super.onFinishInflate, so the fields
            // are ready for the parent's own handling.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The global notifier is swapped only around the registration, so this holder listens on
        // its own notifier and leaves any other binding in progress untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivNews = (ImageView) hasViews.findViewById(R.id.ivNews);
        tvTitle = (TextView) hasViews.findViewById(R.id.tvTitle);
        tvContent = (TextView) hasViews.findViewById(R.id.tvContent);
        tvTime = (TextView) hasViews.findViewById(R.id.tvTime);
        // rlItem is kept as a plain View. Any id missing from the layout leaves its field null.
        rlItem = hasViews.findViewById(R.id.rlItem);
    }
}
