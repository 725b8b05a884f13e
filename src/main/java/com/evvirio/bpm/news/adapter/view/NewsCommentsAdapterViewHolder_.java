/*
 * Subclass that inflates news_comment_item into NewsCommentsAdapterViewHolder and binds its fields
 * by id. The steps run in order: the constructor registers this instance through init_, then build
 * triggers onFinishInflate. The single guarded inflate is followed by notifyViewChanged, and
 * onViewChanged then assigns the fields. show relies on those fields, so it must run after this
 * sequence.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsCommentsAdapterViewHolder_
  extends NewsCommentsAdapterViewHolder
  implements HasViews, OnViewChangedListener
{

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NewsCommentsAdapterViewHolder_(Context context) {
    super(context);
    init_();
  }

  public static NewsCommentsAdapterViewHolder build(Context context) {
    NewsCommentsAdapterViewHolder_ instance = new NewsCommentsAdapterViewHolder_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    // alreadyInflated_ keeps the layout from being inflated a second time if onFinishInflate is
    // called again.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.news_comment_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The current static notifier is swapped out only while this instance registers, then put
    // back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    linearLayout1 = hasViews.findViewById(R.id.linearLayout1);
    news_img = ((SimpleDraweeView) hasViews.findViewById(R.id.news_img));
    tvUser = ((TextView) hasViews.findViewById(R.id.tvUser));
    tvDate = ((TextView) hasViews.findViewById(R.id.tvDate));
    tvMore = ((TextView) hasViews.findViewById(R.id.tvMore));
    // tvDelete is kept as a plain View because only its visibility and click listener are used.
    tvDelete = hasViews.findViewById(R.id.tvDelete);
    btnPraise = (Button) hasViews.findViewById(R.id.btnPraise);
  }

}
