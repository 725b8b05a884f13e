/*
 * Subclass of FeedListAdapterViewHolder that inflates feedlist_item into itself, looks up each
 * annotated view and connects the three button clicks to the parent's handlers. Rows are built
 * through build(), which calls onFinishInflate() so that the view fields exist before show() runs.
 * The constructor registers this object with onViewChangedNotifier_. Inflation then triggers
 * notifyViewChanged, which reaches onViewChanged. alreadyInflated_ stops a second
 * onFinishInflate() from inflating the layout again.
 */
package com.evvirio.bpm.feed.adapter.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedListAdapterViewHolder_
    extends FeedListAdapterViewHolder
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedListAdapterViewHolder_(Context context) {
        super(context);
        init_();
    }

    public static FeedListAdapterViewHolder build(Context context) {
        // After construction the view fields are still null; they are filled only by the
        // onFinishInflate() call below.
        FeedListAdapterViewHolder_ instance = new FeedListAdapterViewHolder_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated with this object as root, so its views become children of
            // this LinearLayout.
            inflate(getContext(), R.layout.feedlist_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier slot is switched to this instance's notifier just long enough to
        // register this object, then restored, so registration lands on onViewChangedNotifier_ and
        // leaves the previous notifier in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout has no view with that id.
        clj_html_web = (WebView) hasViews.findViewById(R.id.clj_html_web);
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
        tvUsername = ((TextView) hasViews.findViewById(R.id.tvUsername));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvTime));
        tvContent = ((TextView) hasViews.findViewById(R.id.tvContent));
        ivImage = ((SimpleDraweeView) hasViews.findViewById(R.id.ivImage));
        rlNoShare = hasViews.findViewById(R.id.rlNoShare);
        rlOtherFeed = hasViews.findViewById(R.id.rlOtherFeed);
        tvUsername_other = ((TextView) hasViews.findViewById(R.id.tvUsername_other));
        ivImage_other = ((SimpleDraweeView) hasViews.findViewById(R.id.ivImage_other));
        btnComment = ((Button) hasViews.findViewById(R.id.btnComment));
        btnForward = ((Button) hasViews.findViewById(R.id.btnForward));
        btnDelete = ((Button) hasViews.findViewById(R.id.btnDelete));
        llFeedComments = ((LinearLayoutCompat) hasViews.findViewById(R.id.llFeedComments));
        // Click listeners are attached only to buttons that were found, and each one forwards to
        // the parent's handler.
        if (btnForward != null) {
            btnForward.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FeedListAdapterViewHolder_.this.clickForward();
                }
            });
        }
        if (btnDelete != null) {
            btnDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FeedListAdapterViewHolder_.this.clickShowDelete();
                }
            });
        }
        if (btnComment != null) {
            btnComment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The clicked button is passed on as clickComment's View argument.
                    FeedListAdapterViewHolder_.this.clickComment(view);
                }
            });
        }
    }

}
