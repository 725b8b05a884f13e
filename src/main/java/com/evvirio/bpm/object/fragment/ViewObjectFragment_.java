/*
 * Completes ViewObjectFragment at run time. The builder packs the record id, form, operator list
 * and url into the arguments, and onCreate copies them into the parent's fields before
 * super.onCreate. fragment_object_view is inflated when the parent supplies no view. Once the view
 * exists, the bar and the form are bound and the parent's afterView runs. Arguments therefore
 * reach the parent before its own onCreate, and views before afterView.
 */
package com.evvirio.bpm.object.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.model.form.Operator;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_object_view when the parent supplies no view, injects the record
 * id, form, operators and url arguments and binds the views before afterView runs.
 */
public final class ViewObjectFragment_ extends ViewObjectFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Each constant is both the builder's bundle key and the key read back in
     * injectFragmentArguments_.
     */
    public static final String ID_ARG = "id";
    public static final String FORM_OBJECT_ARG = "formObject";
    public static final String OPERATORS_ARG = "operators";
    public static final String URL_ARG = "url";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Creating the fragment inside the swap makes init_ register with onViewChangedNotifier_,
        // which onViewCreated fires later.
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
        // fragment_object_view is inflated only when the parent supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.fragment_object_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Both bound views go with the destroyed hierarchy and are found again on the next
        // onViewChanged.
        popBar = null;
        formLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, which binds the views and then runs afterView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lyBar id is bound to the field popBar; a layout without it leaves popBar null for
        // afterView.
        popBar = ((LinearLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.lyBar));
        formLayout = ((FormLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.form));
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each field is copied only when its key is present; missing keys leave the parent's
            // initial values.
            if (args_.containsKey(ID_ARG)) {
                id = args_.getString(ID_ARG);
            }
            if (args_.containsKey(FORM_OBJECT_ARG)) {
                formObject = ((FormObject) args_.getParcelable(FORM_OBJECT_ARG));
            }
            if (args_.containsKey(OPERATORS_ARG)) {
                // The list is read with the same typed accessor the builder used to store it.
                operators = args_.getParcelableArrayList(OPERATORS_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ViewObjectFragment> {

        @Override
        public ViewObjectFragment build() {
            ViewObjectFragment_ fragment_ = new ViewObjectFragment_();
            // The subclass is returned so the argument injection and view binding above always
            // take place.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ id(String id) {
            args.putString(ID_ARG, id);
            return this;
        }

        public FragmentBuilder_ formObject(FormObject formObject) {
            args.putParcelable(FORM_OBJECT_ARG, formObject);
            return this;
        }

        /**
         * The parameter is an ArrayList because Bundle.putParcelableArrayList takes one, which
         * also requires the Operator elements to be Parcelable.
         */
        public FragmentBuilder_ operators(ArrayList<Operator> operators) {
            args.putParcelableArrayList(OPERATORS_ARG, operators);
            return this;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
