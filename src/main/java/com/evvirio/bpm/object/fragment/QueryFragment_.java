/*
 * Completes QueryFragment at run time. Arguments set through the builder are copied into the
 * parent's formObject and closeDirect fields during onCreate. The layout is inflated only if the
 * parent returns no view, and the form and the query button are looked up and handed to the
 * parent's afterView once the view exists. The order matters: the fields are filled before
 * super.onCreate, so the parent already sees them there, and afterView runs only after the view
 * lookups.
 */
package com.evvirio.bpm.object.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_query when the parent supplies no view, injects the query form
 * and closeDirect arguments and binds the views before afterView runs.
 */
public final class QueryFragment_ extends QueryFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These keys link the builder setters to injectFragmentArguments_; a key renamed on one side
     * only leaves the field unset.
     */
    public static final String FORM_OBJECT_ARG = "formObject";
    public static final String CLOSE_DIRECT_ARG = "closeDirect";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs while this fragment's notifier is installed, so the registration inside it
        // lands on onViewChangedNotifier_.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the parent takes precedence; fragment_query is only the fallback.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.fragment_query, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The bound widgets are cleared together with the view, so nothing holds widgets of a
        // destroyed view until the next onViewChanged.
        formLayout = null;
        btnQuery = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This reaches onViewChanged below, because init_ registered this fragment with
        // onViewChangedNotifier_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups go through the findViewById override, so they search only contentView_; a
        // layout without the id leaves the field null.
        formLayout = ((FormLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.form));
        btnQuery = ((Button) hasViews.findViewById(com.evvirio.bpm.app.R.id.btnQuery));
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves the field as the parent initialised it.
            if (args_.containsKey(FORM_OBJECT_ARG)) {
                formObject = ((FormObject) args_.getParcelable(FORM_OBJECT_ARG));
            }
            if (args_.containsKey(CLOSE_DIRECT_ARG)) {
                closeDirect = args_.getBoolean(CLOSE_DIRECT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, QueryFragment> {

        @Override
        public QueryFragment build() {
            QueryFragment_ fragment_ = new QueryFragment_();
            // The builder's bundle becomes the fragment's arguments, which the framework keeps
            // across recreation, so the same values are injected again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ formObject(FormObject formObject) {
            args.putParcelable(FORM_OBJECT_ARG, formObject);
            return this;
        }

        public FragmentBuilder_ closeDirect(boolean closeDirect) {
            args.putBoolean(CLOSE_DIRECT_ARG, closeDirect);
            return this;
        }

    }

}
