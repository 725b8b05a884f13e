/*
 * Item view for the group user list that inflates wf_group_user_item into itself and binds ivUser,
 * tvUser and ivCheck. build calls onFinishInflate directly because code construction never
 * triggers it. alreadyInflated_ makes any later call skip inflation, so the children are added
 * once.
 */
package com.evvirio.bpm.workflow.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupUserAdapterViewHolder_ extends GroupUserAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * This flag is set on the first onFinishInflate and is never cleared.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GroupUserAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    /**
     * The returned view is already inflated, with all three fields bound.
     */
    public static GroupUserAdapterViewHolder build(Context context) {
        GroupUserAdapterViewHolder_ instance = new GroupUserAdapterViewHolder_(context);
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
        // This registers on this view's own notifier and then restores the previous notifier,
        // leaving the shared one unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any field is null if its id is absent from wf_group_user_item.
        ivUser = (ImageView) hasViews.findViewById(R.id.ivUser);
        tvUser = (TextView) hasViews.findViewById(R.id.tvUser);
        ivCheck = (ImageView) hasViews.findViewById(R.id.ivCheck);
    }

}
