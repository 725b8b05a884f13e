/*
 * Subclass that puts the bpm_newsrecycler_item layout inside NewsChildRecyclerHolder and assigns
 * its seven view fields. Construction only registers this instance as a listener. The views are
 * looked up in onViewChanged, which runs when onFinishInflate first inflates the layout and
 * notifies. Create it with build, or through inflation from XML, before calling show, because the
 * fields are null until then.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsChildRecyclerHolder_
  extends NewsChildRecyclerHolder
  implements HasViews, OnViewChangedListener
{

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NewsChildRecyclerHolder_(Context context) {
    super(context);
    init_();
  }

  public static NewsChildRecyclerHolder build(Context context) {
    NewsChildRecyclerHolder_ instance = new NewsChildRecyclerHolder_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    // Only the first call inflates, so repeated onFinishInflate calls do not add the layout twice.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.bpm_newsrecycler_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Registration targets the current static notifier, so this instance's notifier is made
    // current just for that call.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
    tvDate = ((TextView) hasViews.findViewById(R.id.tvDate));
    tvComment = ((TextView) hasViews.findViewById(R.id.tvComment));
    tvAtta = ((TextView) hasViews.findViewById(R.id.tvAtta));
    tvTag = ((TextView)hasViews.findViewById(R.id.tvTag));
    tvTag2 = ((TextView)hasViews.findViewById(R.id.tvTag2));
    recyclerview = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
  }

}
