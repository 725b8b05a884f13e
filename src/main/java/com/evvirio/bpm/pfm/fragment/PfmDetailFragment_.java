/*
 * Adds generated wiring to PfmDetailFragment. During onCreate the pfmInfos list and title are
 * copied from the arguments into the base fields. Once the view exists, onViewChanged looks up the
 * waiting view and web view and calls afterViews. The listener is registered on this fragment's
 * own notifier, which only onViewCreated fires. FragmentBuilder_ writes the arguments under the
 * same keys that injectFragmentArguments_ reads.
 */
package com.evvirio.bpm.pfm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.pfm.model.PfmInfo;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_news_detail when the parent supplies no view, injects the pages
 * and title, binds the views, then runs afterViews.
 */
public final class PfmDetailFragment_ extends PfmDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by FragmentBuilder_ and injectFragmentArguments_. Changing one side
     * alone leaves the field at its default.
     */
    public static final String PFM_INFOS_ARG = "objects";
    public static final String TITLE_ARG = "title";

    private View contentView_;

    /**
     * Each instance has its own notifier, so the views bound in onViewChanged are looked up in
     * this fragment's content view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whatever notifier is current. Swapping this
        // one in first, then restoring the previous one after super.onCreate, keeps the
        // registration on this fragment only.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the base class already sees pfmInfos
        // and title while it is being created.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made through HasViews search only the content view. They return null before
        // onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The bound views are cleared with the destroyed hierarchy so it is not kept alive.
        // onViewChanged binds them again when a new view is created.
        pbWaiting = null;
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding, and with it the after-views method, runs after BaseFragment has set mNavigatorTitle.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pbWaiting = hasViews.findViewById(R.id.pbWaiting);
        webView = ((WebView) hasViews.findViewById(R.id.newsWebView));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(PFM_INFOS_ARG)) {
                // Each field is written only when its key is present; with no arguments at all,
                // both keep their defaults.
                pfmInfos = args.getParcelableArrayList(PFM_INFOS_ARG);
            }
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PfmDetailFragment> {

        @Override
        public PfmDetailFragment build() {
            PfmDetailFragment_ fragment_ = new PfmDetailFragment_();
            // args holds whatever pfmInfos and title put into it. It becomes the fragment's
            // arguments and is read back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ pfmInfos(ArrayList<PfmInfo> pfmInfos) {
            args.putParcelableArrayList(PFM_INFOS_ARG, pfmInfos);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
