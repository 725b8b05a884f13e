/*
 * Builds the row view from bpm_assest_list_item and fills the parent's view fields once the layout
 * is in place. build constructs the view, which registers itself as its own view-change listener,
 * then calls onFinishInflate. That call inflates the layout and notifies the listener, which in
 * turn looks up each child by id.
 */
package com.evvirio.bpm.inventory.adapter.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AssetsListAdatperViewHolder_ extends AssetsListAdatperViewHolder
implements HasViews, OnViewChangedListener {

	/**
	 * Guards against inflating twice when onFinishInflate is called again after build.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public AssetsListAdatperViewHolder_(final Context context) {
		super(context);
		init_();
	}

	public static AssetsListAdatperViewHolder build(final Context context) {
		final AssetsListAdatperViewHolder_ instance = new AssetsListAdatperViewHolder_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.bpm_assest_list_item, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The notifier this view owns is made current only while registering, then the previous
		// one is put back so registrations elsewhere are not redirected to it.
		final OnViewChangedNotifier previousNotifier
				= OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Runs after inflation; until then every view field is null, so setData must not be called
		// on an instance that skipped onFinishInflate.
		showImg = (SimpleDraweeView) hasViews.findViewById(R.id.fresco_img);
		fresco_water = (SimpleDraweeView) hasViews.findViewById(R.id.fresco_water);
		tv_column = (TextView) hasViews.findViewById(R.id.tv_column);
		tvDate = (TextView) hasViews.findViewById(R.id.tvDate);
		tvWareHouse = (TextView) hasViews.findViewById(R.id.tvWareHouse);
		checkBox = (CheckBox) hasViews.findViewById(R.id.checkBox);
	}

}
