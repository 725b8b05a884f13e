/*
 * Concrete subclass that inflates the news_child_holder layout into the holder and fills its view
 * fields. The constructor registers this instance with its own notifier. build then calls
 * onFinishInflate, which inflates the layout and notifies the listener, and onViewChanged then
 * looks up each view by id. The fields stay null until that inflation has run, so show must come
 * after build or after inflation by the view system.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsChildAdapterViewHolder_
  extends NewsChildAdapterViewHolder
  implements HasViews, OnViewChangedListener
{

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NewsChildAdapterViewHolder_(Context context) {
    super(context);
    init_();
  }

  public static NewsChildAdapterViewHolder build(Context context) {
    NewsChildAdapterViewHolder_ instance = new NewsChildAdapterViewHolder_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    // Guards against a second inflate when onFinishInflate is reached both from build and from the
    // view system.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.news_child_holder, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Registration goes to whichever notifier is current, so this instance's notifier is swapped
    // in and the previous one is restored right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    linearLayout1 = hasViews.findViewById(R.id.linearLayout1);
    linearLayout2 = hasViews.findViewById(R.id.linearLayout2);
    news_img = ((SimpleDraweeView) hasViews.findViewById(R.id.news_img));
    news_text = ((TextView) hasViews.findViewById(R.id.news_text));
    tvComment = ((TextView) hasViews.findViewById(R.id.tvComment));
    news_date = ((TextView) hasViews.findViewById(R.id.news_date));
    title = ((TextView) hasViews.findViewById(R.id.title));
    tvTag = ((TextView)hasViews.findViewById(R.id.tvTag));
    tvTag_0 = ((TextView)hasViews.findViewById(R.id.tvTag_0));
  }

}
