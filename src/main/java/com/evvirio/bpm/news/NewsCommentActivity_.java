/*
 * Wires NewsCommentActivity to its layout, intent extras and click handlers through the
 * AndroidAnnotations notifier classes. onCreate registers the activity as a view-change listener
 * and copies the extras into url and oldComment before the superclass's onCreate runs. Every
 * setContentView then fires onViewChanged, which finds etComment, hooks the two title buttons to
 * clickBack and clickOk, and finally calls afterViews. IntentBuilder_ builds the Intent that
 * starts this screen, using the same extra keys that injectExtras_ reads.
 */
package com.evvirio.bpm.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import android.widget.EditText;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the url and BpmComments extras, sets newscomment as the content view, binds
 * the comment box and the title buttons, then runs afterViews.
 */
public final class NewsCommentActivity_ extends NewsCommentActivity implements HasViews, OnViewChangedListener {

    public static final String URL_EXTRA = "url";
    public static final String OLD_COMMENT_EXTRA = "BpmComments";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is current while init_ and super.onCreate run, so
        // registrations in that window land on it. The previous notifier is restored afterwards so
        // other objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone; the setContentView override then fires
        // onViewChanged, so the view fields and afterViews are ready only once this line has run.
        setContentView(R.layout.newscomment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content view change binds the views again and calls afterViews again, so setting
        // the content view twice runs afterViews twice.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again from the new intent. Only keys that are present overwrite url and
        // oldComment, so a missing key keeps the earlier value.
        injectExtras_();
    }

    private void injectExtras_() {
        // With no extras at all, both fields keep whatever value they already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(URL_EXTRA)) {
                // Cast without a check, so a non-String value under this key throws a
                // ClassCastException.
                url = (String) extras_.get(URL_EXTRA);
            }
            if (extras_.containsKey(OLD_COMMENT_EXTRA)) {
                oldComment = (String) extras_.get(OLD_COMMENT_EXTRA);
            }
        }
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // etComment becomes null if the layout has no R.id.etComment, while the two title buttons
        // are guarded and simply get no listener when absent.
        etComment = ((EditText) hasViews.findViewById(R.id.etComment));
        {
            View view = hasViews.findViewById(R.id.title_left_btn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NewsCommentActivity_.this.clickBack();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.title_right_btn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NewsCommentActivity_.this.clickOk();
                    }
                });
            }
        }
        // Runs last, so afterViews can rely on etComment and the button listeners already being
        // set.
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewsCommentActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewsCommentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment routes the result to that fragment's onActivityResult
            // instead of the host activity's.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                // A Context that is not an Activity cannot receive a result, so this branch only
                // starts the screen and requestCode is dropped.
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        /**
         * Stored under BpmComments, the same key injectExtras_ reads into oldComment.
         */
        public IntentBuilder_ oldComment(String oldComment) {
            return super.extra(OLD_COMMENT_EXTRA, oldComment);
        }
    }
}
