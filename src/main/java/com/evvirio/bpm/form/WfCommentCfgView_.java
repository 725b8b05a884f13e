/*
 * Subclass of WfCommentCfgView that inflates the cell_comment_cfg layout into itself, binds the
 * approve edit field and buttons to the parent's fields, and wires the submit button to
 * onCommSubmit. Construction registers the view as a listener on its own OnViewChangedNotifier.
 * The first onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged
 * to look up the child views. The build factories call onFinishInflate themselves, so a view
 * created in code is ready as soon as it is returned.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WfCommentCfgView_ extends WfCommentCfgView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so later calls skip inflation and notification and only
     * reach super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WfCommentCfgView_(Context context) {
        super(context);
        init_();
    }

    public WfCommentCfgView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static WfCommentCfgView build(Context context) {
        WfCommentCfgView_ instance = new WfCommentCfgView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_comment_cfg, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only for the registration call and then restores the
        // previous one, so the listener lands on onViewChangedNotifier_ without disturbing any
        // notifier active around the constructor.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static WfCommentCfgView build(Context context, AttributeSet attrs) {
        WfCommentCfgView_ instance = new WfCommentCfgView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the children after inflation; an id missing from the layout yields null, which
        // is why the submit listener is attached only when the button was found.
        mApproveEdit = ((EditText) hasViews.findViewById(R.id.tvValue));
        mApproveChoice = ((Button) hasViews.findViewById(R.id.btnApproveChoice));
        mApproveAdd = ((Button) hasViews.findViewById(R.id.btnApproveAdd));
        mApproveDelete = ((Button) hasViews.findViewById(R.id.btnApproveDelete));
        btnCommSubmit = ((Button) hasViews.findViewById(R.id.btnCommSubmit));

        if (btnCommSubmit!= null) {
            btnCommSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WfCommentCfgView_.this.onCommSubmit();
                }
            });
        }

    }

}
