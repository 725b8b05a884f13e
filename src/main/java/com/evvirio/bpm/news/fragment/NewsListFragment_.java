/*
 * Wraps NewsListFragment so it can be created with an AppItem and a title and have its list and
 * search box bound automatically. The builder puts both values into the arguments Bundle, and
 * onCreate copies them into the appitem and title fields while this instance's notifier is
 * installed. onViewCreated fires that notifier, and onViewChanged binds the views from the
 * returned layout and then calls afterViews. The default layout is activity_personchoice, so
 * pull_refresh_list and lbsearch must exist there.
 */
package com.evvirio.bpm.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.model.AppItem;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates activity_personchoice when the parent supplies no view, injects the
 * appitem and title arguments and binds the list and search box before afterViews runs.
 */
public final class NewsListFragment_ extends NewsListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_, so both sides must
     * keep using these constants.
     */
    public static final String APPITEM_ARG = "appitem";
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is swapped out only for init_ and super.onCreate, so the listener
        // registration goes to this fragment's notifier. The previous one is restored right after.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no view is held, that is before onCreateView and after
        // onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated only when the parent returned no view. attachToRoot is false because the
        // fragment manager attaches the view to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_personchoice, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the view and both widget references so the destroyed views can be collected while
        // the fragment itself is kept.
        super.onDestroyView();
        contentView_ = null;
        lvList = null;
        etSearch = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so binding and afterViews run against the view just
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast is to the library widget type. A missing id leaves the field null.
        lvList = ((LBListView) hasViews.findViewById(R.id.pull_refresh_list));
        etSearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // appitem is read back as a Parcelable, so AppItem must implement Parcelable for the
            // builder's putParcelable to work. Missing keys leave the fields unchanged.
            if (args_.containsKey(APPITEM_ARG)) {
                appitem = ((AppItem) args_.getParcelable(APPITEM_ARG));
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NewsListFragment> {

        @Override
        public NewsListFragment build() {
            NewsListFragment_ fragment_ = new NewsListFragment_();
            // The Bundle filled by appitem and title becomes the fragment's arguments, so the
            // framework can restore both values when it recreates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ appitem(AppItem appitem) {
            args.putParcelable(APPITEM_ARG, appitem);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
