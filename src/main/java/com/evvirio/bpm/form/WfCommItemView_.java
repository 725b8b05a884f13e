/*
 * Concrete WfCommItemView that inflates cell_comm_item into itself and binds its nine view fields.
 * Each constructor registers the view with its own notifier. The first onFinishInflate inflates
 * the layout and notifies, and onViewChanged resolves the fields by id. build calls
 * onFinishInflate directly, so an instance from build can take setData at once.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WfCommItemView_ extends WfCommItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation so that a later onFinishInflate from the framework does not inflate
     * the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WfCommItemView_(Context context) {
        super(context);
        init_();
    }

    public WfCommItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static WfCommItemView build(Context context) {
        WfCommItemView_ instance = new WfCommItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_comm_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration targets this instance's notifier: the current static notifier is replaced,
        // this view is registered, then the previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static WfCommItemView build(Context context, AttributeSet attrs) {
        WfCommItemView_ instance = new WfCommItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
        tvUsername = ((TextView) hasViews.findViewById(R.id.tvUsername));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvTime));
        tvSubject = ((TextView) hasViews.findViewById(R.id.tvSubject));
        tvState = ((TextView) hasViews.findViewById(R.id.tvState));
        ivComm = ((ImageView) hasViews.findViewById(R.id.ivComm));
        detailContainer = ((ViewGroup) hasViews.findViewById(R.id.detailContainer));
        subContainer = ((LinearLayout) hasViews.findViewById(R.id.subContainer));
        tvSubjectMore = ((TextView) hasViews.findViewById(R.id.tvSubjectMore));
    }

}
