/*
 * Builds a record row whose child views are looked up after its layout is inflated into it. The
 * constructor calls init_, which registers this holder with its own notifier. onFinishInflate
 * inflates object_record into the holder once, then fires that notifier, which calls onViewChanged
 * to fill the inherited fields. build() runs both steps, so a holder created in code is ready to
 * use.
 */
package com.evvirio.bpm.object.adapter.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.form.event.RecordItemView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObjectRecordsAdapterViewHolder_ extends ObjectRecordsAdapterViewHolder
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against a second inflation when onFinishInflate runs again, for example once from
     * build and once more later.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public ObjectRecordsAdapterViewHolder_(Context context, LBListView listView) {
        super(context, listView);
        init_();
    }

    public static ObjectRecordsAdapterViewHolder build(Context context, LBListView listView) {
        ObjectRecordsAdapterViewHolder_ instance =
                new ObjectRecordsAdapterViewHolder_(context, listView);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.object_record, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener attaches to whichever notifier is current, so this
        // holder's notifier is swapped in first and the previous one is restored afterwards for
        // other objects.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and a view of another type throws
        // ClassCastException.
        btnSelect = ((CheckBox) hasViews.findViewById(R.id.btnSelect));
        tvRecordBarFirst = ((TextView) hasViews.findViewById(R.id.tvRecordBarFirst));
        tvRecordBarSecond = ((TextView) hasViews.findViewById(R.id.tvRecordBarSecond));
        tvRecordBarMore = ((TextView) hasViews.findViewById(R.id.tvRecordBarMore));
        recordContent = hasViews.findViewById(R.id.recordContent);
        recordItem = ((RecordItemView) hasViews.findViewById(R.id.recordItem));
    }

}
