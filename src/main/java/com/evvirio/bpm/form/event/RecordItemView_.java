/*
 * Subclass of RecordItemView that inflates the record_item layout into itself and binds its view
 * fields. Construction registers the view with its own notifier. Inflation happens once, either
 * through build or when a layout inflater calls onFinishInflate. It then fires that notifier,
 * which calls onViewChanged to look up each child view. Code that creates rows should use build,
 * so the fields are set before setModel is called.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordItemView_ extends RecordItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecordItemView_(Context context) {
        super(context);
        init_();
    }

    public RecordItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RecordItemView build(Context context) {
        RecordItemView_ instance = new RecordItemView_(context);
        // A view made in code gets no onFinishInflate from an inflater, so build calls it to
        // inflate and bind before handing the view out.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.record_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering and then restores the previous one,
        // so the registration lands on this instance and the surrounding notifier is left as it
        // was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RecordItemView build(Context context, AttributeSet attrs) {
        RecordItemView_ instance = new RecordItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type; an id absent from the layout leaves that field
        // null.
        tvCodeCol = ((TextView) hasViews.findViewById(R.id.tvCodeCol));
        tvDisplayCol = ((TextView) hasViews.findViewById(R.id.tvDisplayCol));
        tvAdditionalCol = ((TextView) hasViews.findViewById(R.id.tvAdditionalCol));
        ivPhoto = ((SimpleDraweeView) hasViews.findViewById(R.id.ivPhoto));
        recordContainer = ((ViewGroup) hasViews.findViewById(R.id.recordContainer));
        tvTpl = ((AutofitTextView) hasViews.findViewById(R.id.tvRecordTpl));
    }
}
