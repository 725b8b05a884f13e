/*
 * Concrete WfCommGroupView that inflates cell_comm_group into itself and binds the container and
 * cvInvition fields. Each constructor registers this view as a listener on its own notifier. The
 * first onFinishInflate inflates the layout and fires that notifier, whose onViewChanged looks the
 * views up by id. build creates an instance and calls onFinishInflate directly, so the fields are
 * ready when it returns.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WfCommGroupView_ extends WfCommGroupView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate runs both from build and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WfCommGroupView_(Context context) {
        super(context);
        init_();
    }

    public WfCommGroupView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static WfCommGroupView build(Context context) {
        WfCommGroupView_ instance = new WfCommGroupView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_comm_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped in only for registration and then restored, so this view
        // lands on its own notifier and not on whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static WfCommGroupView build(Context context, AttributeSet attrs) {
        WfCommGroupView_ instance = new WfCommGroupView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs, both fields are null, so setData must wait for onFinishInflate.
        container = ((LinearLayoutCompat) hasViews.findViewById(R.id.lyCommGroup));
        cvInvition = ((WfCommItemView) hasViews.findViewById(R.id.cvInvition));
    }

}
