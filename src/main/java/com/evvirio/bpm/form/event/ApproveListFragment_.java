/*
 * Drives ApproveListFragment through its lifecycle. onCreate reads the swipe button width and the
 * comments, eventsource, key and url arguments into superclass fields. onCreateView supplies the
 * superclass's view or inflates event_approvelist. onViewCreated fires the instance notifier, and
 * onViewChanged binds the ObjectListView and runs afterViews. Since afterViews fires per created
 * view, it runs again whenever the fragment rebuilds its view, each time with arguments and width
 * already set.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.object.view.ObjectListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates event_approvelist when the parent supplies no view, injects the comments,
 * event source, key and url arguments and the swipe button width, and binds the list before
 * afterViews runs. ViewActivity makes it by class name.
 */
public final class ApproveListFragment_ extends ApproveListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The other argument keys are lower case, but this one is spelled BpmComments, and a caller
     * must use exactly that key.
     */
    public static final String COMMENTS_ARG = "BpmComments";
    public static final String EVENTSOURCE_ARG = "eventsource";
    public static final String KEY_ARG = "key";
    public static final String URL_ARG = "url";

    /**
     * The root from onCreateView. findViewById only searches this, so it returns null until
     * onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any listener registered while init_ or super.onCreate runs goes to this fragment's
        // notifier. The earlier global notifier is put back afterwards.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only if the superclass returned null. attachToRoot is false since the fragment
            // manager attaches the view.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.event_approvelist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the list reference lets the destroyed views be collected. The next
        // onViewCreated binds a new one.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read in onCreate, when the fragment is attached, so getActivity() has an activity.
        // getDimension scales the dimen to pixels as a float; for example, 80dp at density 2 gives
        // 160.0.
        swiptRight = getActivity().getResources().getDimension(com.evvirio.bpm.app.R.dimen.swipt_button);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((ObjectListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.list));
        // afterViews runs only after list is bound, so it can fill the list straight away.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A null bundle or an absent key leaves that field unchanged. comments is read as a
        // parcelable ArrayList, so the caller must have stored it as one.
        if (args_ != null) {
            if (args_.containsKey(COMMENTS_ARG)) {
                comments = args_.getParcelableArrayList(COMMENTS_ARG);
            }
            if (args_.containsKey(EVENTSOURCE_ARG)) {
                eventsource = args_.getString(EVENTSOURCE_ARG);
            }
            if (args_.containsKey(KEY_ARG)) {
                key = args_.getString(KEY_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

}
