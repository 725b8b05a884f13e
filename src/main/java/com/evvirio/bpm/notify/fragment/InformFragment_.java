/*
 * Connects InformFragment to the fragment lifecycle. onCreate registers the fragment on a private
 * notifier and copies the notifyType argument into its field. onCreateView keeps the root view,
 * and onViewCreated fires the notifier, so onViewChanged binds the list, hooks ibLeft to
 * clickSendMessage and calls afterViews. The nested builder stores arguments in the Bundle given
 * to setArguments, which is where injectFragmentArguments_ reads them back.
 */
package com.evvirio.bpm.notify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.notify.NotifyType;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates notify_zhihui when the parent supplies no view, injects the notifyType
 * argument, binds the list and the ibLeft click before afterViews runs.
 */
public final class InformFragment_ extends InformFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument key written by the builder's notifyType method and read by
     * injectFragmentArguments_.
     */
    public static final String NOTIFY_TYPE_ARG = "notifyType";

    /**
     * Root view held from onCreateView to onDestroyView; findViewById searches only inside it and
     * returns null outside that span.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ goes to it, and restores
        // the previous one after super.onCreate returns.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so notifyType is already injected when the superclass's
        // onCreate executes.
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
        // A non-null view from the superclass is kept; only a null result inflates notify_zhihui,
        // unattached, because the fragment manager adds it to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.notify_zhihui, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views lets the old hierarchy be collected while the
        // fragment instance stays alive.
        contentView_ = null;
        tvNodata = null;
        pulllist = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, so every lookup in onViewChanged searches a
        // non-null contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvNodata = ((TextView) hasViews.findViewById(R.id.tvNodata));
        pulllist = ((ListView) hasViews.findViewById(R.id.pull_refresh_list));
        {
            View view = hasViews.findViewById(R.id.ibLeft);
            // Without ibLeft no click is hooked, but the other fields are still bound and
            // afterViews still runs.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        InformFragment_.this.clickSendMessage();
                    }
                });
            }
        }
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no notifyType key, the field keeps whatever value it already had.
        if (args_ != null) {
            if (args_.containsKey(NOTIFY_TYPE_ARG)) {
                notifyType = ((NotifyType) args_.getParcelable(NOTIFY_TYPE_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, InformFragment> {

        @Override
        public InformFragment build() {
            InformFragment_ fragment_ = new InformFragment_();
            // Every build hands over the builder's one args Bundle, so two fragments built from
            // the same builder share their arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ notifyType(NotifyType notifyType) {
            args.putParcelable(NOTIFY_TYPE_ARG, notifyType);
            return this;
        }
    }
}
