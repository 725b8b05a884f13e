/*
 * List item view that inflates wf_group_user_item into itself and binds ivUser, tvUser and
 * ivCheck, which is the same layout GroupUserAdapterViewHolder_ uses. build calls onFinishInflate
 * directly because code construction never triggers it. alreadyInflated_ keeps a second call, as
 * from XML inflation, from adding the children again.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseResultAdapterViewHolder_ extends ChooseResultAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * This flag is set on the first onFinishInflate and is never cleared.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChooseResultAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    /**
     * The returned view is already inflated, with all three fields bound.
     */
    public static ChooseResultAdapterViewHolder build(Context context) {
        ChooseResultAdapterViewHolder_ instance = new ChooseResultAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen once, but super.onFinishInflate still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.wf_group_user_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This registers on this view's notifier only, and the previous notifier is restored
        // straight after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivUser = (ImageView) hasViews.findViewById(R.id.ivUser);
        tvUser = (TextView) hasViews.findViewById(R.id.tvUser);
        ivCheck = (ImageView) hasViews.findViewById(R.id.ivCheck);
    }

}
