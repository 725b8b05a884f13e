/*
 * Row view for the list in LrAdapter, built through build() and redrawn on each getView. The
 * constructor registers the row on its own notifier. The first onFinishInflate inflates
 * bpm_lr_item into the row itself and fires that notifier, which fills the five view fields and
 * then calls afterViews.
 */
package com.evvirio.bpm.lore.adapter.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates bpm_lr_item once, binds the row's views, then runs afterViews.
 */
public final class LrAdapterViewHolder_ extends LrAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so later calls skip inflating and binding but still reach
     * the superclass method.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LrAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views made in code get no onFinishInflate from the framework, so build() calls it to
     * inflate and bind.
     */
    public static LrAdapterViewHolder build(Context context) {
        LrAdapterViewHolder_ instance = new LrAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflates the layout only on the first call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // With this view as the root, the layout's children are added straight into the row,
            // and the fields can only be found after this line.
            inflate(getContext(), R.layout.bpm_lr_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this row's notifier is made
        // current just for the call and the previous one is restored, leaving outer code as it
        // was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivComm = ((SimpleDraweeView) hasViews.findViewById(R.id.ivComm));
        tv_column = ((TextView) hasViews.findViewById(R.id.tv_column));
        tvDate = ((TextView) hasViews.findViewById(R.id.tvDate));
        llMenuBottom = ((LinearLayout) hasViews.findViewById(R.id.llMenuBottom));
        ibArrow = ((TextView) hasViews.findViewById(R.id.ibArrow));
        afterViews();
    }
}
