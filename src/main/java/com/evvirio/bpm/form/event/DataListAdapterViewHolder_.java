/*
 * Concrete row holder that inflates its layout into itself and fills the annotated fields. Each
 * constructor registers the view with its own OnViewChangedNotifier; onFinishInflate inflates the
 * layout once and fires that notifier, which calls onViewChanged to look up the four child views
 * by id. The build factories call onFinishInflate by hand, because a view created in code is not
 * inflated from XML and so the framework never calls it.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataListAdapterViewHolder_ extends DataListAdapterViewHolder implements HasViews, OnViewChangedListener {

    /**
     * Keeps onFinishInflate from inflating the layout into this view more than once if it is
     * called repeatedly.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataListAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    public DataListAdapterViewHolder_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DataListAdapterViewHolder build(Context context) {
        DataListAdapterViewHolder_ instance = new DataListAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.form_datalist_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call comes after inflation, so the fields are already bound when it runs.
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier in use is static state: it is swapped for this view's own, the view is
        // registered on it, and the previous one is restored, so the registration stays with this
        // view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DataListAdapterViewHolder build(Context context, AttributeSet attrs) {
        DataListAdapterViewHolder_ instance = new DataListAdapterViewHolder_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recordItemView = ((RecordItemView) hasViews.findViewById(R.id.recordItem));
        tvRecordBarEdit = ((TextView) hasViews.findViewById(R.id.tvRecordBarEdit));
        tvRecordBarDel = ((TextView) hasViews.findViewById(R.id.tvRecordBarDel));
        recordContent = ((LinearLayout) hasViews.findViewById(R.id.recordContent));
    }
}
