/*
 * Subclass that wires CommuInviteeListFragment into the Android fragment lifecycle. onCreate
 * copies bundle arguments into the annotated fields and registers for view notifications.
 * onCreateView keeps the root view for findViewById lookups. onViewCreated then binds lvList and
 * lbsearch and runs afterViews. FragmentBuilder_ writes the same argument keys into a bundle and
 * builds this subclass with it.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.model.OptionItem;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommuInviteeListFragment_
		extends CommuInviteeListFragment
		implements HasViews, OnViewChangedListener {

	public final static String URL_ARG = "url";

	public final static String TITLE_ARG = "title";

	public final static String SELECT_ITEMS_ARG = "values";

	/**
	 * Shares the key "url" with URL_ARG, so the builder's url() and queryUrl() write one bundle
	 * entry and the later call wins.
	 */
	public final static String QUERY_URL_ARG = "url";

	public final static String USER_LIST_ARG = "userList";

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fragment-specific notifier is installed while init_ registers listeners, so
		// registration lands here; the previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before the view exists or after onDestroyView, so view lookups in that
		// window yield null.
		if (contentView_ == null) return null;
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Inflated without attaching; the fragment manager adds the returned view to the
			// container.
			contentView_ = inflater.inflate(R.layout.event_optsearch, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view and widget references stops the fragment holding the destroyed view
		// hierarchy.
		contentView_ = null;
		lvList = null;
		lbsearch = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged only now, once findViewById can reach the inflated views.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static CommuInviteeListFragment_.FragmentBuilder_ builder() {
		return new CommuInviteeListFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		lvList = ((LBListView) hasViews.findViewById(R.id.lvList));
		lbsearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
		// Runs on each view creation, so a recreated view gets a new adapter and listeners and
		// reloads the initial list.
		afterViews();
	}

	private void injectFragmentArguments_() {
		Bundle args = getArguments();
		// Only keys present in the bundle are copied; an absent key leaves its field unchanged.
		if (args != null) {
			if (args.containsKey(URL_ARG)) {
				url = args.getString(URL_ARG);
			}
			if (args.containsKey(TITLE_ARG)) {
				title = args.getString(TITLE_ARG);
			}
			if (args.containsKey(SELECT_ITEMS_ARG)) {
				selectItems = args.getParcelableArrayList(SELECT_ITEMS_ARG);
			}
			if (args.containsKey(QUERY_URL_ARG)) {
				queryUrl = args.getString(QUERY_URL_ARG);
			}
			if (args.containsKey(USER_LIST_ARG)) {
				userList = ((ChooseUserList.UserList) args.getParcelable(USER_LIST_ARG));
			}
		}
	}

	public static class FragmentBuilder_ extends FragmentBuilder<CommuInviteeListFragment_.FragmentBuilder_, CommuInviteeListFragment> {

		@Override
		public CommuInviteeListFragment build() {
			CommuInviteeListFragment_ fragment_ = new CommuInviteeListFragment_();
			// The bundle holds whatever the chain of setters stored before build.
			fragment_.setArguments(args);
			return fragment_;
		}

		public CommuInviteeListFragment_.FragmentBuilder_ url(String url) {
			args.putString(URL_ARG, url);
			return this;
		}

		public CommuInviteeListFragment_.FragmentBuilder_ title(String title) {
			args.putString(TITLE_ARG, title);
			return this;
		}

		public CommuInviteeListFragment_.FragmentBuilder_ selectItems(ArrayList<OptionItem> selectItems) {
			args.putParcelableArrayList(SELECT_ITEMS_ARG, selectItems);
			return this;
		}

		public CommuInviteeListFragment_.FragmentBuilder_ queryUrl(String queryUrl) {
			args.putString(QUERY_URL_ARG, queryUrl);
			return this;
		}

		public CommuInviteeListFragment_.FragmentBuilder_ userList(ChooseUserList.UserList userList) {
			args.putParcelable(USER_LIST_ARG, userList);
			return this;
		}
	}

}
