/*
 * Chat screen wrapper that fills uid, username, userid and type from the launching intent,
 * inflates the chat layout, binds its views and click listeners, and then hands control to
 * afterViews. onCreate injects the extras before the base onCreate runs. The content view set at
 * its end makes the notifier call onViewChanged. Uploads also run on BackgroundExecutor, and
 * sending an uploaded file is posted to the main thread, in the same way as joinRoom and
 * showRoomError. IntentBuilder_ writes under the same keys that injectExtras_ reads.
 */
package com.evvirio.bpm.smack.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evvirio.bpm.app.R;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Subclass that reads the extras, sets activity_smack_chat as the content view, binds the list and input views and the send and location buttons, then runs afterViews; joinRoom runs on a background thread and showRoomError on the main thread.
 */
public final class SmackChatActivity_ extends SmackChatActivity implements HasViews, OnViewChangedListener {

    /**
     * IntentBuilder_ and injectExtras_ share these keys, and a value put under any other key is
     * never read into the fields.
     */
    public static final String UID_EXTRA = "UID";
    public static final String USERNAME_EXTRA = "username";
    public static final String USERID_EXTRA = "userid";
    public static final String TYPE_EXTRA = "type";

    /**
     * Holds the listeners registered in init_ and calls onViewChanged each time a content view is
     * set on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * This handler is bound to the main looper, so runnables posted from any thread run on the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration inside init_ land on
        // onViewChangedNotifier_. The previous notifier is restored after super.onCreate so that
        // other registrations are not affected. Extras are injected first, so the four fields are
        // already set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored and fires onViewChanged, so view binding and
        // afterViews happen only once the base onCreate has returned.
        setContentView(R.layout.activity_smack_chat);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so each call rebinds the views, rewires the buttons and runs
        // afterViews again.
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
        // Re-reading the extras only overwrites fields whose key is in the new intent. The other
        // fields keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void injectExtras_() {
        // getExtras is null for an intent without extras, which leaves all four fields unchanged.
        // A value present under a key that is not a String makes the cast throw
        // ClassCastException.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(UID_EXTRA)) {
                uid = (String) extras_.get(UID_EXTRA);
            }
            if (extras_.containsKey(USERNAME_EXTRA)) {
                username = (String) extras_.get(USERNAME_EXTRA);
            }
            if (extras_.containsKey(USERID_EXTRA)) {
                userid = (String) extras_.get(USERID_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = (String) extras_.get(TYPE_EXTRA);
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
        // findViewById returns null when the layout lacks the id, so these fields can be null
        // inside afterViews.
        chatRecycle = ((RecyclerView) hasViews.findViewById(R.id.chatRecycle));
        tvEdit = ((EditText) hasViews.findViewById(R.id.tvEdit));
        {
            View view = hasViews.findViewById(R.id.sendBtn);
            // A button missing from the layout is skipped rather than failing. When present, its
            // click calls the base-class handler.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SmackChatActivity_.this.sendText();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnLocation);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SmackChatActivity_.this.chooseLocation();
                    }
                });
            }
        }
        {
            // The image and file buttons are wired in the same way, to chooseImage and chooseFile.
            View view = hasViews.findViewById(R.id.btnImage);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SmackChatActivity_.this.chooseImage();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnFile);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SmackChatActivity_.this.chooseFile();
                    }
                });
            }
        }
        afterViews();
    }

    @Override
    public void showRoomError(final String error) {
        // This returns at once, and the base showRoomError runs later on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches the base method. Calling showRoomError here
                // would post this runnable again without end.
                SmackChatActivity_.super.showRoomError(error);
            }
        });
    }

    @Override
    public void sendUploaded(final java.io.File file, final String encName, final String encOrigName) {
        // Like showRoomError, this posts the base sendUploaded to the main thread and returns
        // before it runs. The three arguments are captured as finals.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SmackChatActivity_.super.sendUploaded(file, encName, encOrigName);
            }
        });
    }

    @Override
    public void upload(final String path, final boolean image) {
        // The base upload runs on a BackgroundExecutor thread with zero delay, and this method
        // returns before the upload starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SmackChatActivity_.super.upload(path, image);
                } catch (final Throwable e) {
                    // A failure is handed to the default uncaught exception handler instead of
                    // ending silently with the worker.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void joinRoom(final XMPPTCPConnection connection, final Date since) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SmackChatActivity_.super.joinRoom(connection, since);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SmackChatActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // getActivity supplies the Context, so the fragment must be attached when the builder
            // is made.
            super(fragment.getActivity(), SmackChatActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment receives the result itself, and an Activity context gets it through
            // ActivityCompat with the last options. Any other Context cannot receive a result, so
            // the intent is started plainly and requestCode is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                android.support.v4.content.ContextCompat.startActivities(context, new Intent[]{intent}, lastOptions);
            }
        }

        /**
         * Each setter returns the builder, so intent(ctx).uid(a).type(b) puts two extras under
         * UID_EXTRA and TYPE_EXTRA.
         */
        public IntentBuilder_ uid(String uid) {
            return super.extra(UID_EXTRA, uid);
        }

        public IntentBuilder_ username(String username) {
            return super.extra(USERNAME_EXTRA, username);
        }

        public IntentBuilder_ userid(String userid) {
            return super.extra(USERID_EXTRA, userid);
        }

        public IntentBuilder_ type(String type) {
            return super.extra(TYPE_EXTRA, type);
        }
    }
}
