/*
 * WorkflowStepFragment receives a task text and a FormObject through its arguments.
 * FragmentBuilder_ places them there, and injectFragmentArguments_ copies them into the parent's
 * fields during onCreate, before the parent's onCreate. Once the view exists, onViewChanged binds
 * the task TextView, the form layout and the button container, then calls afterViews.
 * onDestroyView clears the root and all three bound fields.
 */
package com.evvirio.bpm.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_workflow_step when the parent supplies no view, injects the
 * task text and form arguments and binds the views before afterViews runs.
 */
public final class WorkflowStepFragment_ extends WorkflowStepFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are read by injectFragmentArguments_ and written by the builder setters, so both
     * must use the same constants.
     */
    public static final String TASK_DESCRIBE_ARG = "taskDescribe";
    public static final String FORM_OBJECT_ARG = "formObject";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current for init_ and the parent's onCreate, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // taskDescribe and formObject are already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null comes back before onCreateView or after onDestroyView, because no root is held
        // then.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching, since the fragment manager adds the returned view.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.fragment_workflow_step, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All three bound views are released with the root and rebound on the next view creation.
        tvTask = null;
        formLayout = null;
        lyExtButtons = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier only after the parent's onViewCreated, so the fields are unbound
        // during that call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTask = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.tvTask));
        // formLayout is looked up by the id form, not by a name matching the field.
        formLayout = ((FormLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.form));
        lyExtButtons = ((LinearLayout) hasViews.findViewById(com.evvirio.bpm.app.R.id.lyExtButtons));
        // afterViews runs after all three lookups, once per view creation.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without a Bundle or a key the field keeps its value. A stored null overwrites it with
        // null.
        if (args_ != null) {
            if (args_.containsKey(TASK_DESCRIBE_ARG)) {
                taskDescribe = args_.getString(TASK_DESCRIBE_ARG);
            }
            if (args_.containsKey(FORM_OBJECT_ARG)) {
                // Read back as a single Parcelable and cast to FormObject, matching putParcelable
                // in the builder.
                formObject = ((FormObject) args_.getParcelable(FORM_OBJECT_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, WorkflowStepFragment> {

        @Override
        public WorkflowStepFragment build() {
            // Returns the subclass, so argument injection and view binding above take effect.
            WorkflowStepFragment_ fragment_ = new WorkflowStepFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ taskDescribe(String taskDescribe) {
            args.putString(TASK_DESCRIBE_ARG, taskDescribe);
            return this;
        }

        public FragmentBuilder_ formObject(FormObject formObject) {
            args.putParcelable(FORM_OBJECT_ARG, formObject);
            return this;
        }

    }

}
