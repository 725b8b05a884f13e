/*
 * Concrete row class in which each constructor registers the instance with its own view-change
 * notifier. onFinishInflate inflates event_multfile_item into the row and binds tvFilename, ibDel
 * and progress through onViewChanged. The static build methods create an instance and call
 * onFinishInflate themselves, because no layout inflater does so for a view made in code.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiFileAdatperViewHolder_
		extends MultiFileAdatperViewHolder
		implements HasViews, OnViewChangedListener {

	/**
	 * Guards against inflating twice when onFinishInflate is called both by build and by the
	 * framework after XML inflation.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public MultiFileAdatperViewHolder_(Context context) {
		super(context);
		init_();
	}

	public MultiFileAdatperViewHolder_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public MultiFileAdatperViewHolder_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static MultiFileAdatperViewHolder build(Context context, AttributeSet attrs, int defStyle) {
		MultiFileAdatperViewHolder_ instance = new MultiFileAdatperViewHolder_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// The first call adds the layout's children to this view and notifies onViewChanged to
		// bind the fields; later calls only forward to super.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.event_multfile_item, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier just long enough to register the listener on it, then
		// restores the previous global one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static MultiFileAdatperViewHolder build(Context context, AttributeSet attrs) {
		MultiFileAdatperViewHolder_ instance = new MultiFileAdatperViewHolder_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static MultiFileAdatperViewHolder build(Context context) {
		MultiFileAdatperViewHolder_ instance = new MultiFileAdatperViewHolder_(context);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * The fields stay null until this runs, so setData must not be called before build or
	 * inflation has finished.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		tvFilename = (TextView) hasViews.findViewById(R.id.tvFilename);
		ibDel = (ImageButton) hasViews.findViewById(R.id.ibDel);
		progress = (DonutProgress) hasViews.findViewById(R.id.progress);
	}

}
