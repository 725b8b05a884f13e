/*
 * Sets up the full-size image screen. A caller builds the Intent with the two image URL extras
 * through intent(...). onCreate then copies those extras into smallImage and bigImage before the
 * parent's onCreate runs. During that call this activity's notifier is the current one, so
 * listeners registered then attach to it. Setting the content view fires onViewChanged, which
 * looks up the image views and the progress ring, wires the back button to clickOpenMenu and calls
 * afterViews last, so afterViews always finds the extras and the views in place.
 */
package com.evvirio.bpm.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.CircleProgress;
import me.relex.photodraweeview.PhotoDraweeView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the image extras, sets activity_showsrcimage as the content view, binds the
 * views and the back click, then runs afterViews.
 */
public final class ShowSrcImageActivity_ extends ShowSrcImageActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the builder's setters and injectExtras_; if only one side changes, the
     * field keeps its default.
     */
    public static final String SMALL_IMAGE_EXTRA = "smallImageUrl";
    public static final String BIG_IMAGE_EXTRA = "bigImageUrl";

    /**
     * Holds the listeners registered during onCreate and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registration in init_ and any
        // made during super.onCreate land on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate so the parent has finished its own setup; this overload
        // notifies, which binds the views and runs afterViews.
        setContentView(R.layout.activity_showsrcimage);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the view is set, so setting a view a second time rebinds
        // all fields and runs afterViews again.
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
        // Re-reads the extras from the new intent; a key absent from it leaves the earlier value
        // in place rather than clearing it.
        injectExtras_();
    }

    private void injectExtras_() {
        // getExtras() returns null when the intent carries no extras, and both fields then keep
        // their defaults.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(SMALL_IMAGE_EXTRA)) {
                // The cast throws ClassCastException if the extra was stored as something other
                // than a String; a stored null is kept as null.
                smallImage = (String) extras_.get(SMALL_IMAGE_EXTRA);
            }
            if (extras_.containsKey(BIG_IMAGE_EXTRA)) {
                bigImage = (String) extras_.get(BIG_IMAGE_EXTRA);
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
        // A field is null if the layout lacks its id; a cast fails only if the id names a
        // different view type.
        ivSrc = ((SimpleDraweeView) hasViews.findViewById(R.id.ivSrc));
        pvPhoto = ((PhotoDraweeView) hasViews.findViewById(R.id.pvPhoto));
        cpProgress = ((CircleProgress) hasViews.findViewById(R.id.cpProgress));
        {
            View view = hasViews.findViewById(R.id.ibLeft);
            // The back click is bound only when the layout contains ibLeft.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ShowSrcImageActivity_.this.clickOpenMenu();
                    }
                });
            }
        }
        // Runs only after every field and the click listener are set.
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * Non-null only when the fragment constructor was used; it chooses the start path in
         * startForResult.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShowSrcImageActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ShowSrcImageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment start returns the result to that fragment, and an Activity context
            // returns it to that activity. Any other context, such as an application context,
            // starts the screen with no result, so requestCode is then unused.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        public IntentBuilder_ smallImage(String smallImage) {
            // Stored under the same key that injectExtras_ reads.
            return super.extra(SMALL_IMAGE_EXTRA, smallImage);
        }

        public IntentBuilder_ bigImage(String bigImage) {
            return super.extra(BIG_IMAGE_EXTRA, bigImage);
        }
    }
}
