/*
 * Builds DailyListAdapterViewHolder in code: build constructs the row and calls onFinishInflate,
 * which inflates bpm_daily_list_item into it once and then sends a view-changed notice. The
 * constructor registers the instance with its own notifier, so onViewChanged receives that notice
 * and binds each child view by id into the parent's fields. show must not be called before that
 * binding.
 */
package com.evvirio.bpm.daily.adapter.view;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DailyListAdapterViewHolder_ extends DailyListAdapterViewHolder implements
        HasViews, OnViewChangedListener {
    /**
     * Keeps the layout from being inflated a second time when onFinishInflate runs after build has
     * already called it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static DailyListAdapterViewHolder build(Context context) {
        DailyListAdapterViewHolder_ instance = new DailyListAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    public DailyListAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.bpm_daily_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current static notifier, so this instance's notifier is swapped
        // in for the call and the earlier one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view, btnPraise included, is cast to TextView to match the parent's field types.
        tx_date = (TextView) hasViews.findViewById(R.id.tx_date);
        tvContent = (TextView) hasViews.findViewById(R.id.tvContent);
        tv_time = (TextView) hasViews.findViewById(R.id.tv_time);
        tvComment = (TextView) hasViews.findViewById(R.id.tvComment);
        btnPraise = (TextView) hasViews.findViewById(R.id.btnPraise);
        tvAtta = (TextView) hasViews.findViewById(R.id.tvAtta);

    }
}
