/*
 * Connects NotifyDetailFragment to the fragment lifecycle. onCreate registers the fragment on a
 * private notifier and copies the messageType and notifyType arguments into their fields.
 * onCreateView keeps the root view, and onViewCreated fires the notifier, so onViewChanged binds
 * the tab layout and the pager and then calls afterViews. Both injected fields are therefore set
 * long before afterViews reads them.
 */
package com.evvirio.bpm.notify.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.CustomViewPager;
import com.evvirio.bpm.notify.NotifyType;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_notify_detail when the parent supplies no view, injects the
 * notifyType and messageType arguments and binds the tabs and pager before afterViews runs.
 */
public final class NotifyDetailFragment_ extends NotifyDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These key names also match the Intent extras NotifyFragment sends when it opens this screen
     * through ViewActivity_.
     */
    public static final String MESSAGE_TYPE_ARG = "messageType";
    public static final String NOTIFY_TYPE_ARG = "notifyType";

    /**
     * Root view used by findViewById; it is null outside onCreateView to onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only while init_ registers and the superclass creates
        // itself; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        // The superclass's view wins; only a null result inflates bpm_notify_detail, unattached to
        // the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_notify_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the root, tabs and pager frees the old hierarchy while the fragment is kept.
        contentView_ = null;
        tabLayout = null;
        mViewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists, so onViewChanged can find tabLayout and vp.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
        mViewPager = ((CustomViewPager) hasViews.findViewById(R.id.vp));
        // Runs after both views are bound, but a missing id still leaves its field null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each key is read on its own: a Bundle with only messageType leaves notifyType unchanged,
        // and a missing Bundle leaves both unchanged.
        if (args_ != null) {
            if (args_.containsKey(MESSAGE_TYPE_ARG)) {
                messageType = args_.getString(MESSAGE_TYPE_ARG);
            }
            if (args_.containsKey(NOTIFY_TYPE_ARG)) {
                notifyType = ((NotifyType) args_.getParcelable(NOTIFY_TYPE_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NotifyDetailFragment> {

        @Override
        public NotifyDetailFragment build() {
            NotifyDetailFragment_ fragment_ = new NotifyDetailFragment_();
            // The builder's single args Bundle goes to the fragment, so reusing one builder makes
            // fragments share arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ messageType(String messageType) {
            args.putString(MESSAGE_TYPE_ARG, messageType);
            return this;
        }

        public FragmentBuilder_ notifyType(NotifyType notifyType) {
            args.putParcelable(NOTIFY_TYPE_ARG, notifyType);
            return this;
        }
    }
}
