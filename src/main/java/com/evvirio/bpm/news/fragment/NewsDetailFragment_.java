/*
 * Wraps NewsDetailFragment so it can be created with a url argument and have its WebView and
 * progress view bound without manual lookups. The builder stores the url in the arguments Bundle,
 * and onCreate copies it into the url field before the parent's onCreate runs. onViewCreated then
 * fires this instance's notifier, so onViewChanged finds the views through findViewById and calls
 * afterViews. onDestroyView clears every view reference so nothing outlives the view tree.
 */
package com.evvirio.bpm.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_news_detail when the parent supplies no view, injects the url
 * argument and binds the WebView before afterViews runs.
 */
public final class NewsDetailFragment_ extends NewsDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's url setter and injectFragmentArguments_, so both sides
     * must keep using this constant.
     */
    public static final String URL_ARG = "url";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed only around init_ and super.onCreate, so the registration in
        // init_ lands on this fragment's own notifier. The previous notifier is put back
        // afterwards so that other components keep theirs.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Views are looked up only inside the view this fragment returned, so the result is null
        // before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Null means the parent class built no view of its own. The layout is then inflated
        // without attaching it, because the fragment manager adds it to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the references lets the old view tree be collected while the fragment instance
        // lives on, for example on the back stack. They are set again on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        newsWebView = null;
        pbWaiting = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so onViewChanged and afterViews see the finished view
        // and a working findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the field null rather than throwing.
        newsWebView = ((WebView) hasViews.findViewById(R.id.newsWebView));
        pbWaiting = hasViews.findViewById(R.id.pbWaiting);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the url key, url keeps whatever value it already had.
        if (args_ != null) {
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NewsDetailFragment> {

        @Override
        public NewsDetailFragment build() {
            NewsDetailFragment_ fragment_ = new NewsDetailFragment_();
            // The builder's Bundle becomes the fragment's arguments, so the framework can recreate
            // the fragment with the same url later.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }
    }
}
