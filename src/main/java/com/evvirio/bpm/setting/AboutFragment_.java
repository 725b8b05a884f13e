/*
 * Binds the about screen's views to the fields of AboutFragment and then runs its AfterViews step.
 * onCreate registers this object with a notifier owned by this instance, and onCreateView supplies
 * the layout. onViewCreated fires the notifier, and onViewChanged then looks up each view through
 * findViewById, which searches only the held content view. onDestroyView clears every binding, so
 * the fields are valid only between onViewCreated and onDestroyView. FragmentBuilder_ always
 * builds this subclass with the arguments it has collected.
 */
package com.evvirio.bpm.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_about when the parent supplies no view and binds the version, introduction
 * and guide views before AfterViews runs.
 */
public final class AboutFragment_ extends AboutFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root returned by onCreateView; it is null before that call and again after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so init_ registers the listener with it,
        // then puts the previous notifier back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null instead of searching when there is no view, so a lookup made before
        // onCreateView or after onDestroyView comes back null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is used when it returns one; bpm_about is inflated only on
        // null, with attachToRoot false because the fragment manager adds the view to container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.bpm_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the bindings after the superclass teardown so the fragment keeps no reference to
        // the destroyed hierarchy until the next onCreateView.
        super.onDestroyView();
        contentView_ = null;
        version = null;
        bottom = null;
        introduction = null;
        introduction2 = null;
        introduction3 = null;
        roll_view_pager = null;
        btn_next = null;
        text_top = null;
        commonTx = null;
        roll_layout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the superclass hook, by which point contentView_ is set, so every
        // lookup in onViewChanged can resolve.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        version = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.version));
        bottom = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.bottom));
        introduction = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.introduction));
        introduction2 = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.introduction2));
        introduction3 = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.introduction3));
        roll_view_pager = ((RollPagerView) hasViews.findViewById(com.evvirio.bpm.app.R.id.roll_view_pager));
        btn_next = ((Button) hasViews.findViewById(com.evvirio.bpm.app.R.id.btn_next));
        text_top = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.text_top));
        commonTx = ((TextView) hasViews.findViewById(com.evvirio.bpm.app.R.id.commonTx));
        roll_layout = ((View) hasViews.findViewById(com.evvirio.bpm.app.R.id.roll_layout));
        // Called last so every field above is assigned first; an id absent from the layout leaves
        // its field null.
        AfterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AboutFragment> {

        @Override
        public AboutFragment build() {
            // Returns this subclass so the view binding takes place; the builder's args become the
            // fragment arguments.
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
