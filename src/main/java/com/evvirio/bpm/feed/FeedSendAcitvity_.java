/*
 * Wraps FeedSendAcitvity so the compose screen's views and clicks are ready before afterView.
 * onCreate registers this activity's listener on its own notifier around the base onCreate, then
 * sets feedsend as the content view. Each setContentView overload fires the notifier, and
 * onViewChanged binds the message box, keyboard toggle, face pager and indicator, image buttons
 * and image box. It then wires the left, right, persons and message clicks and calls afterView. No
 * extras are read; IntentBuilder_ only carries the target class and chooses how to start it.
 */
package com.evvirio.bpm.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;
import com.evvirio.bpm.common.widget.AddImageBox;
import com.evvirio.bpm.common.widget.inputface.ListenKeyBoardLayout;
import com.viewpagerindicator.CirclePageIndicator;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets feedsend as the content view, binds the views and clicks, then runs afterView.
 */
public final class FeedSendAcitvity_ extends FeedSendAcitvity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so the listener registers with this activity's notifier
        // rather than whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers binding and afterView, which therefore run after the base onCreate
        // has completed.
        setContentView(R.layout.feedsend);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all fields and listeners, so a repeated call runs afterView
        // again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnKeyBoard = ((ToggleButton) hasViews.findViewById(R.id.btnKeyBoard));
        etMessage = ((EditText) hasViews.findViewById(R.id.etMessage));
        ibPersons = ((ImageButton) hasViews.findViewById(R.id.ibPersons));
        // ibAddImage is bound but gets no click listener here.
        ibAddImage = ((ImageButton) hasViews.findViewById(R.id.ibAddImage));
        // addImageBox is bound to the view with id llImages.
        addImageBox = ((AddImageBox) hasViews.findViewById(R.id.llImages));
        llFace = (hasViews.findViewById(R.id.llFace));
        lvKeyBoard = ((ListenKeyBoardLayout) hasViews.findViewById(R.id.lvKeyBoard));
        vpFace = ((ViewPager) hasViews.findViewById(R.id.vpFace));
        cpiFace = ((CirclePageIndicator) hasViews.findViewById(R.id.cpiFace));
        {
            // ibLeft taps go to clickCancel and ibRight taps, below, to clickSend.
            View view = hasViews.findViewById(R.id.ibLeft);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedSendAcitvity_.this.clickCancel();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.ibRight);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedSendAcitvity_.this.clickSend();
                    }
                });
            }
        }
        {
            // ibPersons is both a bound field and the button that opens the face panel through
            // clickShowFace.
            View view = hasViews.findViewById(R.id.ibPersons);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedSendAcitvity_.this.clickShowFace();
                    }
                });
            }
        }
        {
            // Taps on the message box call clickMessage, in addition to the field binding above.
            View view = hasViews.findViewById(R.id.etMessage);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedSendAcitvity_.this.clickMessage();
                    }
                });
            }
        }
        // afterView runs last, when every field is bound; any field whose id was absent is null.
        afterView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FeedSendAcitvity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // fragment.getActivity() becomes the context, so the fragment must be attached when
            // this builder is made.
            super(fragment.getActivity(), FeedSendAcitvity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment starts the activity and receives the result. An Activity context passes
            // the request code through ActivityCompat. Any other context starts without a request
            // code, so no result is delivered.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }
    }
}
