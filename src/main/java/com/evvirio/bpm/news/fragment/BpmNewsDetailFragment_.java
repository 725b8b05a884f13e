/*
 * Binds the layout, views and fragment arguments for BpmNewsDetailFragment and offers a builder
 * for its arguments. onCreate registers this instance as a view-change listener and copies the
 * arguments into the fields. onCreateView inflates fragment_bpm_news_detail if the parent returns
 * no view. onViewCreated then notifies the listener, which looks up each view by id and calls
 * afterViews. onDestroyView drops every view reference after the parent has destroyed the WebView.
 */
package com.evvirio.bpm.news.fragment;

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

public final class BpmNewsDetailFragment_
        extends BpmNewsDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument keys, each equal to the matching FragmentArg name in the parent; for example,
     * IS_VIEW_ARG is "view" for the isView field.
     */
    public static final String TOKEN_ARG = "token";
    public static final String URL_ARG = "url";
    public static final String ID_ARG = "id";
    public static final String IS_VIEW_ARG = "view";
    public static final String ATTA_ARG = "atta";
    public static final String COMM_ARG = "comm";
    public static final String IS_COMMENT_ARG = "isComment";
    public static final String IS_EXISTS_LIKE_ARG = "isExistsLike";
    public static final String LIKE_ARG = "like";
    public static final String IS_ANONYMOUS_COMMENT_ARG = "isAnonymousComment";

    public static final String MODEL_ARG = "model";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registration made there lands on
        // this fragment's notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) return null;
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent is used if present; otherwise the layout is inflated with
        // attachToRoot false, since the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bpm_news_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first because the parent's onDestroyView still needs newsWebView to destroy
        // it.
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

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the view exists, so afterViews sees every view set; it runs
        // again each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id in contentView_ via findViewById; a missing id leaves that
        // field null.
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
     * Only keys that are present overwrite fields, so absent ones keep their defaults (null, 0 or
     * false); model is read as a Parcelable.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(ATTA_ARG)) {
                atta = args_.getString(ATTA_ARG);
            }
            if (args_.containsKey(TOKEN_ARG)) {
                token = args_.getString(TOKEN_ARG);
            }
            if (args_.containsKey(LIKE_ARG)) {
                like = args_.getInt(LIKE_ARG);
            }
            if (args_.containsKey(COMM_ARG)) {
                comm = args_.getInt(COMM_ARG);
            }
            if (args_.containsKey(ID_ARG)) {
                id = args_.getString(ID_ARG);
            }
            if (args_.containsKey(IS_ANONYMOUS_COMMENT_ARG)) {
                isAnonymousComment = args_.getBoolean(IS_ANONYMOUS_COMMENT_ARG);
            }
            if (args_.containsKey(IS_COMMENT_ARG)) {
                isComment = args_.getBoolean(IS_COMMENT_ARG);
            }
            if (args_.containsKey(IS_EXISTS_LIKE_ARG)) {
                isExistsLike = args_.getBoolean(IS_EXISTS_LIKE_ARG);
            }
            if (args_.containsKey(MODEL_ARG)) {
                model = args_.getParcelable(MODEL_ARG);
            }
            if (args_.containsKey(IS_VIEW_ARG)) {
                isView = args_.getBoolean(IS_VIEW_ARG);
            }
        }
    }

    /**
     * Used as builder().url(u).model(m).build(); each setter writes one key into the shared args
     * bundle, and build attaches it to a new fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BpmNewsDetailFragment> {

        @Override
        public BpmNewsDetailFragment build() {
            BpmNewsDetailFragment_ fragment_ = new BpmNewsDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ atta(String atta) {
            args.putString(ATTA_ARG, atta);
            return this;
        }

        public FragmentBuilder_ token(String token) {
            args.putString(TOKEN_ARG, token);
            return this;
        }

        public FragmentBuilder_ like(int like) {
            args.putInt(LIKE_ARG, like);
            return this;
        }

        public FragmentBuilder_ comm(int comm) {
            args.putInt(COMM_ARG, comm);
            return this;
        }

        public FragmentBuilder_ id(String id) {
            args.putString(ID_ARG, id);
            return this;
        }

        public FragmentBuilder_ isAnonymousComment(boolean isAnonymousComment) {
            args.putBoolean(IS_ANONYMOUS_COMMENT_ARG, isAnonymousComment);
            return this;
        }

        public FragmentBuilder_ isComment(boolean isComment) {
            args.putBoolean(IS_COMMENT_ARG, isComment);
            return this;
        }

        public FragmentBuilder_ isExistsLike(boolean isExistsLike) {
            args.putBoolean(IS_EXISTS_LIKE_ARG, isExistsLike);
            return this;
        }

        public FragmentBuilder_ model(BpmNews model) {
            args.putParcelable(MODEL_ARG, model);
            return this;
        }

        public FragmentBuilder_ isView(boolean isView) {
            args.putBoolean(IS_VIEW_ARG, isView);
            return this;
        }
    }
}
