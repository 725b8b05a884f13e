/*
 * Concrete fragment that fills HypotObjFragment's annotated fields. In onCreate it copies the
 * arguments bundle into formObject, actionUrl, column and id, and in onCreateView it inflates
 * form_hypotobj when the base returns no view. After onViewCreated it looks up the five views and
 * calls afterViews, so the arguments are in place before any view code runs. Instances are made
 * through builder(), whose setters write the same keys that the injection reads.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.DataListColumn;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HypotObjFragment_
		extends HypotObjFragment
		implements HasViews, OnViewChangedListener {


	/**
	 * Root view from onCreateView; findViewById searches only inside it and returns null before
	 * creation and after onDestroyView.
	 */
	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public static final String FORM_OBJECT_ARG = "formObject";
	public static final String ACTION_URL_ARG = "actionUrl";
	public static final String COLUMN_ARG = "column";
	public static final String ID_ARG = "id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes the registration in init_ land on this instance's notifier, and the
		// previous global notifier is put back after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.form_hypotobj, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// The base cleanup runs first, then the view fields are cleared so no stale views are kept
		// past the view's life.
		super.onDestroyView();
		contentView_ = null;
		
		formLayout = null;
		ivDelete = null;
		tvEdit = null;
		lyButton = null;
		lyExtButton = null;

	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	/**
	 * Binds the views by id and only then calls afterViews, so afterViews sees these fields set,
	 * or null where the layout lacks an id.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		formLayout = (FormLayout) hasViews.findViewById(R.id.form);
		ivDelete = (ImageView) hasViews.findViewById(R.id.ivDelete);
		tvEdit = (Button) hasViews.findViewById(R.id.tvEdit);
		lyButton = (ViewGroup) hasViews.findViewById(R.id.lyButton);
		lyExtButton = (LinearLayout) hasViews.findViewById(R.id.lyExtButtons);
		afterViews();
	}

	/**
	 * A missing bundle or key leaves the field as it was, which is null on a new instance.
	 */
	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			if (args_.containsKey("formObject")) {
				formObject = ((FormObject) args_.getParcelable("formObject"));
			}
			if (args_.containsKey("actionUrl")) {
				actionUrl = ((String) args_.getString("actionUrl"));
			}
			if (args_.containsKey("column")) {
				column = ((DataListColumn) args_.getParcelable("column"));
			}
			if (args_.containsKey("id")) {
				id = ((String) args_.getString("id"));
			}
		}
	}

	/**
	 * The setters fill args, and build() attaches them to a new HypotObjFragment_ so that
	 * injectFragmentArguments_ finds them in onCreate.
	 */
	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, HypotObjFragment> {

		@Override
		public HypotObjFragment build() {
			HypotObjFragment_ fragment_ = new HypotObjFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ formObject(FormObject formObject) {
			args.putParcelable("formObject", formObject);
			return this;
		}
		public FragmentBuilder_ actionUrl(String actionUrl) {
			args.putString("actionUrl", actionUrl);
			return this;
		}
		public FragmentBuilder_ column(DataListColumn column) {
			args.putParcelable("column", column);
			return this;
		}
		public FragmentBuilder_ id(String id) {
			args.putString("id", id);
			return this;
		}
	}

}
