/*
 * Subclass that binds LibraryDetailFragment's arguments and views and builds instances. onCreate
 * copies the bundle's url, model, view and token entries into the fields and registers for view
 * notification. onCreateView inflates the layout, onViewCreated looks up each view by id and then
 * calls afterViews, and onDestroyView clears those references. FragmentBuilder_ writes the same
 * four keys into the arguments bundle that injectFragmentArguments_ reads.
 */
package com.evvirio.bpm.lore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.model.mould.BpmNews;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryDetailFragment_ extends LibraryDetailFragment
        implements HasViews, OnViewChangedListener {

    public static final String URL_ARG = "url";
    public static final String MODEL_ARG = "model";
    public static final String IS_VIEW_ARG = "view";
    public static final String TOKEN_ARG = "token";
    /**
     * Holds the listener registered during onCreate and notifies it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * The fragment's own notifier is installed only around init_ and super.onCreate, so the
     * registration in init_ lands in it; the previous notifier is put back afterwards. Arguments
     * are therefore injected before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, when no content view is held.
     */
    @Override
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    /**
     * The layout is inflated only if the superclass returned no view; it is not attached to
     * container here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bpm_news_detail, container, false);
        }
        return contentView_;
    }

    /**
     * Drops each view reference once the view is gone, so the fragment holds no detached views;
     * afterViews runs again when a new view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        commonLinear = null;
        newsWebView = null;
        btnComment = null;
        btnCommentNumber = null;
        btnFollow = null;
        btnPraise = null;
        btnBack = null;
        sendBtn = null;
        tvEdit = null;
        common_checkBox = null;
        pbWaiting = null;
    }

    /**
     * Registers this fragment with the notifier onCreate installed, then reads the arguments.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    /**
     * Triggers onViewChanged, which binds the views and calls afterViews, each time a view is
     * created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All views are looked up before afterViews runs, since it uses every one of them.
        commonLinear = hasViews.findViewById(R.id.commonLinear);
        newsWebView = (WebView) hasViews.findViewById(R.id.newsWebView);
        btnComment = (Button) hasViews.findViewById(R.id.btnComment);
        btnCommentNumber = (TextView) hasViews.findViewById(R.id.btnCommentNumber);
        btnFollow = (TextView) hasViews.findViewById(R.id.btnFollow);
        btnPraise = (TextView) hasViews.findViewById(R.id.btnPraise);
        btnBack = (Button) hasViews.findViewById(R.id.btnBack);
        sendBtn = (Button) hasViews.findViewById(R.id.sendBtn);
        tvEdit = (EditText) hasViews.findViewById(R.id.tvEdit);
        common_checkBox = (CheckBox) hasViews.findViewById(R.id.common_checkBox);
        pbWaiting = hasViews.findViewById(R.id.pbWaiting);
        afterViews();
    }

    /**
     * Only keys present in the bundle overwrite a field; with no bundle or a missing key the field
     * keeps its default, null or false.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(MODEL_ARG)) {
                model = args_.getParcelable(MODEL_ARG);
            }
            if (args_.containsKey(IS_VIEW_ARG)) {
                isView = args_.getBoolean(IS_VIEW_ARG);
            }
            if (args_.containsKey(TOKEN_ARG)) {
                token = args_.getString(TOKEN_ARG);
            }
        }
    }

    /**
     * build creates a LibraryDetailFragment_ and gives it the collected arguments; each setter
     * returns the builder so calls can be chained.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LibraryDetailFragment> {

        @Override
        public LibraryDetailFragment build() {
            LibraryDetailFragment_ fragment_ = new LibraryDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString("url", url);
            return this;
        }

        public FragmentBuilder_ model(BpmNews model) {
            args.putParcelable("model", model);
            return this;
        }

        public FragmentBuilder_ isView(boolean isView) {
            args.putBoolean("view", isView);
            return this;
        }

        public FragmentBuilder_ token(String token) {
            args.putString("token", token);
            return this;
        }
    }
}
